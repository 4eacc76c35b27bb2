package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Pinch to zoom (1x to 4x) and drag a zoomed picture. At 1x the picture sits back in place and
 * the touch is left to the parent, so the pager can still swipe.
 */
public class ImageTouchListener implements View.OnTouchListener {
    private final Context context;
    private View view;
    private float scale = 1f;
    private float lastX, lastY;
    private ScaleGestureDetector detector;

    public ImageTouchListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        view = v;
        if (detector == null) {
            detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector scaleDetector) {
                    scale = Math.max(1f, Math.min(4f, scale * scaleDetector.getScaleFactor()));
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    if (scale == 1f) {
                        view.setTranslationX(0);
                        view.setTranslationY(0);
                    }
                    return true;
                }
            });
        }
        detector.onTouchEvent(event);
        // The offsets are taken in the parent's coordinates, which do not move with the view.
        float x = event.getRawX(), y = event.getRawY();
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && scale > 1f && !detector.isInProgress()) {
            v.setTranslationX(v.getTranslationX() + x - lastX);
            v.setTranslationY(v.getTranslationY() + y - lastY);
        }
        lastX = x;
        lastY = y;
        boolean zoomed = scale > 1f || event.getPointerCount() > 1;
        v.getParent().requestDisallowInterceptTouchEvent(zoomed);
        return zoomed || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}
