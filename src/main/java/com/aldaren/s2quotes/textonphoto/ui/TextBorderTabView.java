/*
 * Edits the background box drawn behind a StrokedTextView: its alpha, corner radius, padding,
 * width and color. Four seek bars and a row of color swatches write directly to the text view as
 * the user drags or taps. A separate frame opens a color picker dialog for any other color. setup
 * must run before refresh or any user input, because every handler dereferences the stored text
 * view and the picker needs the stored activity. refresh copies the text view's current values
 * back into the controls and marks either one matching swatch or the custom-color frame as
 * selected, never both.
 */
package com.aldaren.s2quotes.textonphoto.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.widget.text.StrokedTextView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.util.ArrayList;

import unnamed.NumberUtils;

public class TextBorderTabView extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private StrokedTextView strokedTextView;
    private Activity activity;
    private SeekBar transparencySeekBar;
    private SeekBar radiusSeekBar;
    private SeekBar paddingSeekBar;
    /**
     * Its selected state shows that the current background color came from the picker rather than
     * from a swatch.
     */
    private FrameLayout pickColorFrame;
    private ImageView pickColorImage;
    private SwatchAdapter swatchAdapter;

    public TextBorderTabView(Context context) {
        this(context, null);
    }

    public TextBorderTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextBorderTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public TextBorderTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Wires the inflated layout's controls to this view, so it must run before setup or refresh
     * touch any of the fields.
     */
    private void initView(Context context) {
        inflate(context, R.layout.layout_border_view, this);

        pickColorFrame = findViewById(R.id.frame_pick_color);
        pickColorImage = findViewById(R.id.image_pick_color);
        findViewById(R.id.frame_pick_color).setOnClickListener(this);

        transparencySeekBar = findViewById(R.id.transparency_seekbar);
        radiusSeekBar = findViewById(R.id.radius_seekbar);
        paddingSeekBar = findViewById(R.id.padding_seekbar);
        // Kept local rather than in a field, so refresh never moves this bar's thumb to match the
        // text view.
        SeekBar marginSeekBar = findViewById(R.id.margin_seekbar);

        // All four bars share this view as their listener, and onProgressChanged tells them apart
        // by view id.
        transparencySeekBar.setOnSeekBarChangeListener(this);
        radiusSeekBar.setOnSeekBarChangeListener(this);
        paddingSeekBar.setOnSeekBarChangeListener(this);
        marginSeekBar.setOnSeekBarChangeListener(this);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        swatchAdapter = new SwatchAdapter();
        recyclerView.setAdapter(swatchAdapter);
    }

    public void setup(Activity activity, StrokedTextView strokedTextView) {
        this.activity = activity;
        this.strokedTextView = strokedTextView;
    }

    public void refresh() {
        // Scales the 0–255 alpha to the bar's 0–100 range, e.g. an alpha of 128 gives 128/255*100
        // = 50.19, truncated to 50.
        int progress = (int) ((strokedTextView.getBgrAlpha() / 255f) * 100f);
        transparencySeekBar.setProgress(NumberUtils.clamp(progress, 0, 100));
        radiusSeekBar.setProgress(strokedTextView.getBgrRadius());
        // Only the left padding is read back, because the padding bar always writes the same value
        // to all four sides.
        paddingSeekBar.setProgress(strokedTextView.getPaddingLeft());
        setPreviewColor(strokedTextView.getBgrColor());
        // indexOfColor returns -1 for a color with no swatch, which selects the custom frame and
        // clears the swatch selection.
        int index = swatchAdapter.indexOfColor(strokedTextView.getBgrColor());
        pickColorFrame.setSelected(index < 0);
        swatchAdapter.setSelectedPosition(index);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.frame_pick_color) {
            showColorPicker(strokedTextView.getBgrColor());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores programmatic changes, so the setProgress calls in refresh do not write their
        // rounded values back into the text view.
        if (fromUser) {
            switch (seekBar.getId()) {
                case R.id.transparency_seekbar: {
                    // Maps percent back to 0–255, e.g. 50 gives 50*255/100 = 127.5, rounded to
                    // 128; the clamp keeps the result inside the valid alpha range.
                    int alpha = NumberUtils.clamp(Math.round(progress * 255 / 100f), 0, 255);
                    strokedTextView.setBgrAlpha(alpha);
                    break;
                }
                case R.id.radius_seekbar: {
                    strokedTextView.setBgrRadius(progress);
                    break;
                }
                case R.id.padding_seekbar: {
                    strokedTextView.setPadding(progress, progress, progress, progress);
                    break;
                }
                case R.id.margin_seekbar: {
                    // Skipped while getOriginWidth is 0 or less; otherwise the width is capped at
                    // that value, e.g. an origin of 300 and progress 500 gives 300.
                    if (strokedTextView.getOriginWidth() > 0) {
                        int width = NumberUtils.clamp(progress, 0, strokedTextView.getOriginWidth());
                        strokedTextView.getLayoutParams().width = width;
                        // Changing the layout params field alone does not re-measure the view, so
                        // a new layout pass is requested.
                        strokedTextView.requestLayout();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void showColorPicker(int selectedColor) {
        // Opens on the current background color, with presets and the alpha slider hidden.
        ColorPickerDialog dialog = ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(false).setDialogId(1002).setColor(selectedColor).setShowAlphaSlider(false).create();
        dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
            @Override
            public void onColorSelected(int dialogId, int color) {
                // Picks with zero alpha are ignored, so the background, the preview and the
                // selection all stay as they were.
                if (Color.alpha(color) > 0) {
                    strokedTextView.setBgrColor(color);
                    setPreviewColor(color);
                    // A picked color is treated as custom even if it equals a swatch color, so the
                    // swatch selection is cleared.
                    pickColorFrame.setSelected(true);
                    swatchAdapter.setSelectedPosition(-1);
                }
            }

            @Override
            public void onDialogDismissed(int dialogId) {

            }
        });
        // Needs the activity stored by setup; before that call, activity is null.
        dialog.show(activity.getFragmentManager(), ColorPickerDialog.class.getSimpleName());
    }

    /**
     * Builds a new oval drawable on every call, matching the look of the swatch icons.
     */
    private void setPreviewColor(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setShape(GradientDrawable.OVAL);
        pickColorImage.setImageDrawable(drawable);
    }

    private static class SwatchHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;

        SwatchHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
        }
    }

    private class ColorSwatch {
        private Drawable drawable;
        private int color;

        ColorSwatch(Drawable drawable, int color) {
            this.drawable = drawable;
            this.color = color;
        }
    }

    private class SwatchAdapter extends RecyclerView.Adapter<SwatchHolder> {
        private ArrayList<ColorSwatch> swatches = new ArrayList<>();
        /**
         * Starts at 0, so the first swatch shows as selected until refresh or a tap changes it; -1
         * means no swatch is selected.
         */
        private int selectedPosition;

        /**
         * List order fixes the indices that indexOfColor returns. Every entry has a full alpha
         * byte, so a color that differs only in alpha matches nothing.
         */
        SwatchAdapter() {
            swatches.add(makeSwatch(0xffffffff));
            swatches.add(makeSwatch(0xFF000000));

            swatches.add(makeSwatch(0xffd11141));
            swatches.add(makeSwatch(0xff00b159));
            swatches.add(makeSwatch(0xff00aedb));
            swatches.add(makeSwatch(0xfff37735));
            swatches.add(makeSwatch(0xffffc425));
            swatches.add(makeSwatch(0xfffe8a71));
            swatches.add(makeSwatch(0xfff6cd61));
            swatches.add(makeSwatch(0xff3dbbab));
            swatches.add(makeSwatch(0xff0e9aa7));
            swatches.add(makeSwatch(0xffa8e6cf));

            swatches.add(makeSwatch(0xffdcedc1));
            swatches.add(makeSwatch(0xffffd3b6));
            swatches.add(makeSwatch(0xffffaaa5));
            swatches.add(makeSwatch(0xffff8b94));
            swatches.add(makeSwatch(0xffe4dcf1));

            swatches.add(makeSwatch(0xFF8874A3));
            swatches.add(makeSwatch(0xFF3D1E6D));
            swatches.add(makeSwatch(0xFF3D2352));
            swatches.add(makeSwatch(0xFF2E003E));
            swatches.add(makeSwatch(0xFF333333));
            swatches.add(makeSwatch(0xFF666666));
            swatches.add(makeSwatch(0xFF898989));
            swatches.add(makeSwatch(0xFFABABAB));

            swatches.add(makeSwatch(0xffB4B4B4));
            swatches.add(makeSwatch(0xFFBCBCBC));
            swatches.add(makeSwatch(0xffEBEBEB));
        }

        private ColorSwatch makeSwatch(int color) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);
            drawable.setShape(GradientDrawable.OVAL);
            return new ColorSwatch(drawable, color);
        }

        @Override
        public int getItemCount() {
            return swatches.size();
        }

        @Override
        public SwatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SwatchHolder(LayoutInflater.from(getContext()).inflate(R.layout.simple_outline_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final SwatchHolder holder, int position) {
            final ColorSwatch swatch = swatches.get(position);
            if (swatch != null && swatch.drawable != null) {
                holder.iconView.setImageDrawable(swatch.drawable);
                holder.itemView.setSelected(selectedPosition == position);
                // The listener is reattached on every bind and captures this row's swatch. A tap
                // sets the color, clears the custom frame and moves the selection highlight.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        strokedTextView.setBgrColor(swatch.color);
                        pickColorFrame.setSelected(false);
                        // Reads the holder's position at click time instead of the position it was
                        // bound at, which may have shifted since.
                        setSelectedPosition(holder.getAdapterPosition());
                        setPreviewColor(swatch.color);
                    }
                });
            }
        }

        /**
         * Rebinds the old row and the new row so both update their selected state; a new position
         * of -1 only rebinds the old row.
         */
        void setSelectedPosition(int position) {
            if (position != selectedPosition) {
                int oldPosition = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(oldPosition);
                if (position > -1) {
                    notifyItemChanged(position);
                }
            }
        }

        /**
         * Linear scan comparing whole ARGB ints; returns the first match, or -1 when none is
         * found.
         */
        int indexOfColor(int color) {
            int index = 0;
            for (ColorSwatch swatch : swatches) {
                if (swatch != null && swatch.color == color) {
                    return index;
                }
                index++;
            }
            return -1;
        }
    }
}
