/*
 * Stand-in for the image cropper com.theartofdev.edmodo.cropper, which no registry serves: a small
 * working replacement written from CropImageActivity's calls. It shows the picture fitted in the view
 * with a crop window (rectangle or oval) that a drag moves and a drag at a corner resizes, keeping a
 * fixed aspect ratio (1:1 at the start) when one is set; it rotates the picture and cuts the window out of it.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the picture fitted in the view under a crop window kept in the picture's pixels, which
 * touches move or resize, and cuts that window out of the picture. In this stub it extends View,
 * unlike the library's CropImageView, which is a FrameLayout. So it holds no child views and draws
 * the picture, the dimmed surround and the border itself in onDraw.
 */
public class CropImageView extends View {
    public enum CropShape {
        RECTANGLE, OVAL
    }

    private Bitmap bitmap;
    private CropShape cropShape = CropShape.RECTANGLE;
    /** Starts at the fixed 1:1 that the crop screen marks first. */
    private boolean fixedAspectRatio = true;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    /** The crop window, in the picture's pixels. */
    private final RectF cropRect = new RectF();
    private final Matrix imageMatrix = new Matrix();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final float touchRadius;
    private int dragCorner = -1;
    private boolean dragging;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        dimPaint.setColor(0x99000000);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCropRect();
    }

    public void clearImage() {
        bitmap = null;
        cropRect.setEmpty();
        invalidate();
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        resetCropRect();
    }

    /** Fixes the window to the ratio x:y. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        setFixedAspectRatio(true);
    }

    /** Turns the picture clockwise by the degrees given; the window starts anew on it. */
    public void rotateImage(int degrees) {
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        }
    }

    /** The part of the picture inside the window, or null with no picture. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || cropRect.isEmpty()) {
            return null;
        }
        Rect rect = new Rect();
        cropRect.round(rect);
        if (!rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    /** The whole picture, or with a fixed ratio the largest window of that ratio in its middle. */
    private void resetCropRect() {
        if (bitmap != null) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            if (fixedAspectRatio) {
                float ratio = (float) aspectRatioX / aspectRatioY;
                if (width / height > ratio) {
                    width = height * ratio;
                } else {
                    height = width / ratio;
                }
            }
            float left = (bitmap.getWidth() - width) / 2;
            float top = (bitmap.getHeight() - height) / 2;
            cropRect.set(left, top, left + width, top + height);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        canvas.drawBitmap(bitmap, imageMatrix, null);

        RectF window = new RectF();
        imageMatrix.mapRect(window, cropRect);
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (cropShape == CropShape.OVAL) {
            outside.addOval(window, Path.Direction.CW);
            canvas.drawPath(outside, dimPaint);
            canvas.drawOval(window, borderPaint);
        } else {
            outside.addRect(window, Path.Direction.CW);
            canvas.drawPath(outside, dimPaint);
            canvas.drawRect(window, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        Matrix toImage = new Matrix();
        imageMatrix.invert(toImage);
        float[] point = {event.getX(), event.getY()};
        toImage.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float radius = toImage.mapRadius(touchRadius);
                float[] corners = {cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                        cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
                dragCorner = -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(point[0] - corners[2 * i], point[1] - corners[2 * i + 1]) <= radius) {
                        dragCorner = i;
                    }
                }
                dragging = dragCorner >= 0 || cropRect.contains(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner >= 0) {
                    resizeWindow(point[0], point[1]);
                } else if (dragging) {
                    float dx = Math.max(-cropRect.left, Math.min(point[0] - lastX, bitmap.getWidth() - cropRect.right));
                    float dy = Math.max(-cropRect.top, Math.min(point[1] - lastY, bitmap.getHeight() - cropRect.bottom));
                    cropRect.offset(dx, dy);
                }
                invalidate();
                break;
            default:
                dragging = false;
                dragCorner = -1;
                break;
        }
        lastX = point[0];
        lastY = point[1];
        return dragging;
    }

    /** Moves the dragged corner to the point, the opposite corner staying where it is. */
    private void resizeWindow(float x, float y) {
        boolean left = dragCorner == 0 || dragCorner == 3;
        boolean top = dragCorner < 2;
        float anchorX = left ? cropRect.right : cropRect.left;
        float anchorY = top ? cropRect.bottom : cropRect.top;
        float minSize = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
        float width = Math.max(minSize, Math.min(Math.abs(anchorX - x), left ? anchorX : bitmap.getWidth() - anchorX));
        float height = Math.max(minSize, Math.min(Math.abs(anchorY - y), top ? anchorY : bitmap.getHeight() - anchorY));
        if (fixedAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            width = Math.min(width, height * ratio);
            height = width / ratio;
        }
        cropRect.set(left ? anchorX - width : anchorX, top ? anchorY - height : anchorY,
                left ? anchorX : anchorX + width, top ? anchorY : anchorY + height);
    }
}
