/*
 * Rating bar that rebuilds its progress drawable so vector or bitmap star images tile across the
 * bar. convertDrawable walks wrappers and layer lists recursively, turns vector layers into
 * bitmaps, and replaces each bitmap with a rounded shape filled by a horizontally repeating
 * shader. Progress and secondary-progress layers are wrapped in a horizontal ClipDrawable so they
 * fill partially by level. The first bitmap seen is kept so onMeasure can size the width as one
 * star per numStars.
 */
package com.aldaren.s2quotes.textonphoto.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.VectorDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.support.v7.widget.AppCompatRatingBar;
import android.util.AttributeSet;
import android.view.Gravity;

import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.graphics.drawable.DrawableWrapper;

public class SvgRatingBar extends AppCompatRatingBar {
    /**
     * First star bitmap met during conversion; onMeasure uses its width.
     */
    private Bitmap starBitmap;

    public SvgRatingBar(Context context) {
        this(context, null);
    }

    public SvgRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvgRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyProgressDrawable();
    }

    private void applyProgressDrawable() {
        // convertDrawable returns a new LayerDrawable when given one, which this cast relies on.
        setProgressDrawable((LayerDrawable) convertDrawable(getProgressDrawable(), false));
    }

    @SuppressLint("RestrictedApi")
    private Drawable convertDrawable(Drawable baseDrawable, boolean applyInProgressBar) {
        if (baseDrawable instanceof DrawableWrapper) {
            DrawableWrapper drawableWrapper = (DrawableWrapper) baseDrawable;
            Drawable drawable = drawableWrapper.getWrappedDrawable();
            if (drawable != null) {
                // The wrapped content is converted in place and the same wrapper is returned
                // below.
                drawableWrapper.setWrappedDrawable(convertDrawable(drawable, applyInProgressBar)); // convert now
            }
        } else if (baseDrawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) baseDrawable;
            final int layerCount = layerDrawable.getNumberOfLayers();
            Drawable[] layerDrawables = new Drawable[layerCount];
            for (int index = 0; index < layerCount; index++) {
                int id = layerDrawable.getId(index);
                // Only progress layers get clipped, so the background layer keeps showing every
                // star empty.
                final boolean isProgressLayer = id == android.R.id.progress || id == android.R.id.secondaryProgress;
                layerDrawables[index] = convertDrawable(layerDrawable.getDrawable(index), isProgressLayer);
            }
            LayerDrawable newLayerDrawable = new LayerDrawable(layerDrawables);
            for (int index = 0; index < layerCount; index++) {
                // Ids are copied so the progress bar can still find its progress and
                // secondaryProgress layers by id.
                newLayerDrawable.setId(index, layerDrawable.getId(index));
            }

            return newLayerDrawable;
        } else if (baseDrawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) baseDrawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (starBitmap == null) {
                starBitmap = bitmap;
            }
            ShapeDrawable shapeDrawable = new ShapeDrawable(getDrawableShape());
            // Repeat on X so one star image tiles into a row of stars; clamp on Y, where there is
            // a single row.
            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            shapeDrawable.getPaint().setShader(bitmapShader);
            shapeDrawable.getPaint().setColorFilter(bitmapDrawable.getPaint().getColorFilter());
            // Clipping from the start edge means a level of one half shows the left half of the
            // stars.
            return applyInProgressBar ? new ClipDrawable(shapeDrawable, Gravity.START, ClipDrawable.HORIZONTAL) : shapeDrawable;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && baseDrawable instanceof VectorDrawable) {
            // A vector is drawn to a bitmap at its intrinsic size, then handled as a bitmap.
            return convertDrawable(toBitmapDrawable(baseDrawable), applyInProgressBar);
        } else if (baseDrawable instanceof VectorDrawableCompat) {
            return convertDrawable(toBitmapDrawable(baseDrawable), applyInProgressBar);
        }
        return baseDrawable;
    }

    private BitmapDrawable toBitmapDrawable(Drawable baseDrawable) {
        // The intrinsic width and height must be positive, since createBitmap rejects a zero or
        // negative size.
        Bitmap bitmap = Bitmap.createBitmap(baseDrawable.getIntrinsicWidth(), baseDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        baseDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        baseDrawable.draw(canvas);
        return new BitmapDrawable(getResources(), bitmap);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (starBitmap != null) {
            // The width requested is star width times star count, e.g. 48px stars and 5 stars ask
            // for 240px within the parent's spec; the height is kept from super.
            setMeasuredDimension(resolveSizeAndState(starBitmap.getWidth() * getNumStars(), widthMeasureSpec, 0), getMeasuredHeight());
        }
    }

    private Shape getDrawableShape() {
        // Eight values give x and y radii for the four corners, 5px each.
        float[] roundedCorners = new float[]{5, 5, 5, 5, 5, 5, 5, 5};
        return new RoundRectShape(roundedCorners, null, null);
    }
}
