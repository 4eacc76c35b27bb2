/*
 * Image view that draws a progress ring behind its image. onSizeChanged derives the center, an
 * outer radius and an inner radius one border width smaller. onDraw stacks a stroked track circle,
 * a filled pie wedge swept clockwise from twelve o'clock, and a filled inner disc that hides the
 * wedge's middle, so progress shows only as a band; the image is drawn on top. setProgress and
 * setMaxProgress keep the sweep angle and percent in step.
 */
package com.aldaren.s2quotes.textonphoto.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import unnamed.DisplayUtils;
import com.aldaren.s2quotes.textonphoto.R;
import unnamed.ThemeUtils;

public class CircleBarImageView extends AppCompatImageView {
    private float centerX;
    private float centerY;
    private float outerRadius;
    private float innerRadius;
    private Paint trackPaint;
    private Paint innerPaint;
    private Paint progressPaint;
    private int progress;
    private int maxProgress;
    private RectF arcBounds;
    /**
     * Degrees of the progress wedge, measured clockwise from startAngle.
     */
    private float sweepAngle;
    private float startAngle;
    private float progressPercent;
    private float borderWidth;

    public CircleBarImageView(Context context) {
        this(context, null);
    }

    public CircleBarImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleBarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initPaints must run first, because readAttributes takes its defaults from the paints and
        // fields it sets up.
        initPaints(context);
        readAttributes(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2f;
        centerY = h / 2f;
        // The outer ring spans 80% of half the shorter side: a 200x120 view gets center (100,60)
        // and outerRadius 48, so innerRadius is 48 minus borderWidth.
        outerRadius = Math.min(centerX, centerY) * 80 / 100;
        innerRadius = outerRadius - borderWidth;
        arcBounds.set(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);
    }

    private void initPaints(Context context) {
        progress = 50;
        maxProgress = 100;
        progressPercent = progress * 100f / maxProgress;
        // In Android's clockwise angle system 270 degrees is twelve o'clock, where the wedge
        // starts.
        startAngle = 270f;
        sweepAngle = 0f;
        borderWidth = DisplayUtils.dpToPx(context, 2f);
        arcBounds = new RectF();

        trackPaint = new Paint();
        trackPaint.setColor(0xFF404040);
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(borderWidth);
        trackPaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint();
        progressPaint.setColor(Color.WHITE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(borderWidth);
        // Filled rather than stroked: the pie slice is covered by the inner disc, leaving only the
        // band between the two radii visible.
        progressPaint.setStyle(Paint.Style.FILL);

        innerPaint = new Paint();
        innerPaint.setColor(ThemeUtils.getThemeColor(context));
        innerPaint.setAntiAlias(true);
        innerPaint.setStrokeWidth(borderWidth);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleBarImageView);
            int trackColor = typedArray.getColor(R.styleable.CircleBarImageView_cb_trackColor, trackPaint.getColor());
            int progressColor = typedArray.getColor(R.styleable.CircleBarImageView_cb_progressColor, progressPaint.getColor());
            progress = typedArray.getColor(R.styleable.CircleBarImageView_cb_progress, progress);
            maxProgress = typedArray.getColor(R.styleable.CircleBarImageView_cb_maxProgress, maxProgress);
            borderWidth = typedArray.getDimension(R.styleable.CircleBarImageView_cb_borderWidth, borderWidth);
            // A width from XML replaces the 2dp default on all three paints.
            trackPaint.setStrokeWidth(borderWidth);
            progressPaint.setStrokeWidth(borderWidth);
            innerPaint.setStrokeWidth(borderWidth);
            setProgress(progress);

            trackPaint.setColor(trackColor);
            progressPaint.setColor(progressColor);
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, outerRadius, trackPaint);
        // Drawing order matters: track ring, then progress pie, then the inner disc over the pie's
        // middle, then the image itself.
        canvas.drawArc(arcBounds, startAngle, sweepAngle, true, progressPaint);
        canvas.drawCircle(centerX, centerY, innerRadius, innerPaint);
        super.onDraw(canvas);
    }

    public void setCircleColor(int trackColor, int progressColor) {
        trackPaint.setColor(trackColor);
        innerPaint.setColor(progressColor);
        invalidate();
    }

    public void setBorderWidth(int px) {
        borderWidth = px;
        trackPaint.setStrokeWidth(px);
        progressPaint.setStrokeWidth(px);
        innerPaint.setStrokeWidth(px);
        invalidate();
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // With maxProgress 100 this is (progress - 50) / 100 * 360, so progress 75 gives 90
        // degrees and 50 gives none; maxProgress is halved in integer math before the float step.
        this.sweepAngle = (progress - maxProgress / 2) / 100f * 360;
        // Percent of maxProgress, e.g. 30 of 60 gives 50.
        this.progressPercent = progress * 100f / maxProgress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public float getProgressPercent() {
        return progressPercent;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        // Re-applies the current progress so the angle and percent follow the new maximum.
        setProgress(progress);
    }

    public int getMaxProgress() {
        return maxProgress;
    }
}
