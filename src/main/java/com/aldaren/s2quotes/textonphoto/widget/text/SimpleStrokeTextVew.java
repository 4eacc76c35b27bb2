/*
 * Draws its text in two passes: first an outline drawn by the static drawStroke with a widened
 * stroke paint, then the normal TextView fill on top. Because of this order, only the outer part
 * of the stroke shows around the glyphs. StrokedTextView uses the same helper for its own outline.
 * Each setter invalidates the view so that the next frame uses the new value.
 */
package com.aldaren.s2quotes.textonphoto.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view drawn with an outline under its text: the preview of a style in the style lists.
 */
public class SimpleStrokeTextVew extends TextView {
    /**
     * A width of zero or less turns the outline off.
     */
    private float strokeWidth;
    private int strokeColor;

    public SimpleStrokeTextVew(Context context) {
        super(context);
    }

    public SimpleStrokeTextVew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleStrokeTextVew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline must be drawn before super.onDraw, or it would cover the filled text.
        drawStroke(this, canvas, strokeWidth, strokeColor);
        super.onDraw(canvas);
    }

    /**
     * Draws the outline of the view's text in one color, where the text itself is drawn next.
     */
    static void drawStroke(TextView view, Canvas canvas, float width, int color) {
        Layout layout = view.getLayout();
        if (width <= 0 || layout == null) {
            return;
        }
        TextPaint paint = view.getPaint();
        // The shader is taken off so the outline is a plain colour. It is put back after drawing
        // so the fill pass keeps it.
        Shader shader = paint.getShader();
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        canvas.save();
        // The layout draws from the origin of the text area, so the canvas is shifted past the
        // padding to line up with the fill pass.
        canvas.translate(view.getTotalPaddingLeft(), view.getTotalPaddingTop());
        layout.draw(canvas);
        canvas.restore();
        // The paint is shared with TextView's own drawing, so it must be back in FILL before
        // super.onDraw.
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(shader);
    }
}
