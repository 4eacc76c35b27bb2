package com.aldaren.s2quotes.textonphoto.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

/**
 * The text on the photo: a FloatSelectableTextView drawn with an outline, a shadow whose color can
 * be set alone, and a rounded background with its own color, alpha and corner radius.
 */
public class StrokedTextView extends FloatSelectableTextView {
    private float strokeWidth;
    private int strokeColor = Color.BLACK;
    private int bgrColor = Color.TRANSPARENT;
    private int bgrAlpha = 255;
    private int bgrRadius;
    private int originWidth;
    private GradientDrawable background;

    public StrokedTextView(Context context) {
        this(context, null);
    }

    public StrokedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        background = new GradientDrawable();
        background.setColor(bgrColor);
        setBackground(background);
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    /**
     * Changes the shadow's color and keeps its radius and offsets.
     */
    public void setShadowLayer(int color) {
        setShadowLayer(getShadowRadius(), getShadowDx(), getShadowDy(), color);
    }

    public int getBgrColor() {
        return bgrColor;
    }

    public void setBgrColor(int color) {
        bgrColor = color;
        background.setColor(color);
    }

    public int getBgrAlpha() {
        return bgrAlpha;
    }

    public void setBgrAlpha(int alpha) {
        bgrAlpha = alpha;
        background.setAlpha(alpha);
    }

    public int getBgrRadius() {
        return bgrRadius;
    }

    public void setBgrRadius(int radius) {
        bgrRadius = radius;
        background.setCornerRadius(radius);
    }

    /**
     * The width that the view takes by itself, before a width is set on its layout params.
     */
    public int getOriginWidth() {
        return originWidth;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (getLayoutParams() == null || getLayoutParams().width < 0) {
            originWidth = w;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        SimpleStrokeTextVew.drawStroke(this, canvas, strokeWidth, strokeColor);
        super.onDraw(canvas);
    }
}
