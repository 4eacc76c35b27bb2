/*
 * LinearLayout badge that paints a state-colored circle behind a single icon child. XML attributes
 * set the state, both colors, and the icon with its size and margin. The state, 0 to 2, sets both
 * the icon's drawable level and the fill color: 1 uses the lock color, 2 the unlock color,
 * anything else transparent. onSizeChanged centers the circle on the top-right corner, and onDraw
 * fills it before the children are drawn.
 */
package com.aldaren.s2quotes.textonphoto.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aldaren.s2quotes.textonphoto.R;

import unnamed.DisplayUtils;
import unnamed.LockState;

public class LockShapeView extends LinearLayout {
    private int lockColor;
    private int unlockColor;
    private Paint fillPaint;
    private Path clipPath;
    private ImageView iconView;

    /**
     * Needs API 21, where the four-argument LinearLayout constructor exists; it repeats the setup
     * of the three-argument constructor.
     */
    public LockShapeView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        clipPath = new Path();
        fillPaint = new Paint();
        readAttributes(context, attrs);
    }

    public LockShapeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        clipPath = new Path();
        fillPaint = new Paint();
        readAttributes(context, attrs);
    }

    public LockShapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockShapeView(Context context) {
        this(context, null);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = null;
        try {
            array = context.obtainStyledAttributes(attrs, R.styleable.LockShapeView);
            int lockType = array.getInt(R.styleable.LockShapeView_ls_lockType, LockState.NONE.getValue());
            lockColor = array.getColor(R.styleable.LockShapeView_ls_lockColor, Color.YELLOW);
            unlockColor = array.getColor(R.styleable.LockShapeView_ls_unlockColor, Color.BLUE);

            int iconMargin = array.getDimensionPixelSize(R.styleable.LockShapeView_ls_iconMargin, DisplayUtils.dpToPx(context, 2f));
            int iconSize = array.getDimensionPixelSize(R.styleable.LockShapeView_ls_iconSize, DisplayUtils.dpToPx(context, 18f));
            int iconId = array.getResourceId(R.styleable.LockShapeView_ls_icon, R.drawable.ic_list_lock_outline_24dp);
            // Out-of-range states fall back to 0, which draws no circle.
            if (lockType < 0 || lockType > 2) {
                lockType = 0;
            }

            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
            // A layout skips onDraw unless told otherwise, and onDraw paints the circle.
            setWillNotDraw(false);

            iconView = new ImageView(context);
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The level lets a level-list icon show a different image per state.
            iconView.setImageLevel(lockType);
            iconView.setImageResource(iconId);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            // One margin on all four sides, so by default the child box is 18dp plus 2dp each
            // side, 22dp.
            layoutParams.leftMargin = layoutParams.topMargin = layoutParams.rightMargin = layoutParams.bottomMargin = iconMargin;
            iconView.setLayoutParams(layoutParams);
            // Passing false skips invalidate while the view is still being built.
            applyLockType(lockType, false);

            this.addView(iconView);
        } finally {
            if (array != null) {
                array.recycle();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float centerX = w;
        float centerY = 0;
        // Centered on the top-right corner, so only a quarter circle falls inside the view; a
        // 40x40 view gets center (40,0) and radius 20.
        float radius = Math.min(w, h) / 2f;
        clipPath.reset();
        clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle is painted after the background and before the children, so the icon stays on
        // top.
        canvas.drawPath(clipPath, fillPaint);
    }

    public void setLockType(int lockType) {
        // The public path redraws straight away.
        applyLockType(lockType, true);
    }

    private void applyLockType(int lockType, boolean refresh) {
        iconView.setImageLevel(lockType);
        switch (lockType) {
            case 1: {
                fillPaint.setColor(lockColor);
                break;
            }
            case 2: {
                fillPaint.setColor(unlockColor);
                break;
            }
            // Any other value, 0 included, leaves the circle transparent.
            default: {
                fillPaint.setColor(Color.TRANSPARENT);
                break;
            }
        }
        if (refresh) {
            invalidate();
        }
    }
}
