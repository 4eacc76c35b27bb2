/*
 * A FrameLayout ad container that, once inflated from XML, adds a small info icon on top of its
 * children. Tapping the icon opens a centred, untitled dialog with a transparent window, built
 * from mad_dialog_adchoice_view and closed by its mad_ad_cta view. The icon's corners, fill
 * colour, gravity and tint come from four protected getters that subclasses can override.
 * CornerImageView paints its own fill as a path with chosen corners rounded. Nearly every step
 * swallows any Throwable, so a failure leaves the ad without icon or dialog instead of crashing.
 */
package com.android.internal.madsupport.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.ImageViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aldaren.s2quotes.textonphoto.R;

public class BaseAdView extends FrameLayout {

    private final View.OnClickListener adChoicesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Inflated with this view as parent only so the root's layout params resolve;
                // attachToRoot is false, so nothing is added to the ad.
                View rootView = LayoutInflater.from(getContext()).
                        inflate(R.layout.mad_dialog_adchoice_view, BaseAdView.this, false);
                // If the layout has no mad_ad_cta view, the call below throws, and the outer catch
                // drops the tap without showing a dialog.
                View dismissView = rootView.findViewById(R.id.mad_ad_cta);

                // A new dialog is built on every tap.
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(rootView);
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.setGravity(Gravity.CENTER);
                }

                dismissView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            dialog.dismiss();
                        } catch (Throwable ignored) {
                        }
                    }
                });
                dialog.show();
            } catch (Throwable ignored) {
            }
        }
    };

    /**
     * The fill colour goes through CornerImageView's overridden setBackgroundColor, so it feeds
     * the paint rather than a view background. Tint is applied only for a nonzero tint colour, and
     * 0 keeps the drawable's own colours.
     */
    private void addAdChoicesIcon() {
        try {
            CornerImageView adChoicesView = new CornerImageView(getContext());
            adChoicesView.setBackgroundColor(getAdChoicesBackgroundColor());
            adChoicesView.setCorners(getAdChoicesCorners());
            if (getAdChoicesTintColor() != 0) {
                ImageViewCompat.setImageTintList(adChoicesView, ColorStateList.valueOf(
                        getAdChoicesTintColor()));
            }
            adChoicesView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            adChoicesView.setImageResource(R.drawable.mad_ic_info_outline_black_24dp);
            adChoicesView.setOnClickListener(adChoicesClickListener);

            LayoutParams layoutParams =
                    new LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = getAdChoicesGravity();
            // Added last, so FrameLayout draws it above the children inflated before it.
            addView(adChoicesView, layoutParams);
        } catch (Throwable ignored) {
        }
    }

    /**
     * An ImageView that draws a filled rounded-corner shape under its image, using the corner
     * flags from setCorners and the colour from setBackgroundColor.
     */
    class CornerImageView extends ImageView {

        private final Paint paint = new Paint();
        private final Path shapePath = new Path();
        private boolean cornerTopLeft;
        private boolean cornerTopRight;
        private boolean cornerBottomLeft;
        private boolean cornerBottomRight;
        private int backgroundColor;

        public CornerImageView(Context context) {
            this(context, null);
        }

        public CornerImageView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public CornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initPaint();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            try {
                // The radius is half the shorter side, so each rounded corner is a full quarter
                // circle; a 48 by 24 view gets radius 12. The radii array holds x,y pairs in the
                // order top-left, top-right, bottom-right, bottom-left, as Path.addRoundRect
                // expects. The path is rebuilt only on a size change, so corner flags must be set
                // before layout, as addAdChoicesIcon does.
                float radius = Math.min(w, h) / 2f;
                float[] radii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
                if (cornerTopLeft) {
                    radii[0] = radius;
                    radii[1] = radius;
                }
                if (cornerTopRight) {
                    radii[2] = radius;
                    radii[3] = radius;
                }
                if (cornerBottomRight) {
                    radii[4] = radius;
                    radii[5] = radius;
                }
                if (cornerBottomLeft) {
                    radii[6] = radius;
                    radii[7] = radius;
                }
                shapePath.reset();
                shapePath.addRoundRect(new RectF(0, 0, w, h), radii, Path.Direction.CW);
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            paint.setColor(this.backgroundColor);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            try {
                // The shape is drawn first and super.onDraw then draws the image on top of it.
                canvas.drawPath(shapePath, paint);
            } catch (Throwable ignored) {
            }
            super.onDraw(canvas);
        }

        private void initPaint() {
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            // Default fill used until setBackgroundColor replaces it.
            paint.setColor(0xffe3e3e3);
        }

        void setCorners(boolean[] corners) {
            // Null or fewer than four entries are ignored and the earlier flags stay; entries past
            // the fourth are ignored. The order is top-left, top-right, bottom-right, bottom-left,
            // so the default from getAdChoicesCorners rounds only the bottom-left corner.
            if (corners == null || corners.length < 4) return;
            cornerTopLeft = corners[0];
            cornerTopRight = corners[1];
            cornerBottomRight = corners[2];
            cornerBottomLeft = corners[3];
        }
    }

    protected boolean[] getAdChoicesCorners() {
        return new boolean[]{false, false, false, true};
    }

    protected int getAdChoicesBackgroundColor() {
        return 0xa0e3e3e3;
    }

    protected int getAdChoicesGravity() {
        return Gravity.TOP | Gravity.END;
    }

    protected int getAdChoicesTintColor() {
        return 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addAdChoicesIcon();
    }

    public BaseAdView(Context context) {
        this(context, null);
    }

    public BaseAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
