/*
 * Drives a color and slider panel that edits one property of a StrokedTextView at a time: stroke,
 * shadow or text color. onToolSelected records the active tool and seeds the seek bar and preview
 * from the text view. It then highlights the matching palette swatch, or the custom-color frame
 * when the color is not in the palette. Later seek moves, swatch taps and color picker results all
 * branch on that stored tool. setup must supply the activity and text view before a tool is
 * selected, since the handlers and the picker dialog use both.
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
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.widget.text.StrokedTextView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.util.ArrayList;

import unnamed.RangeUtils;

public class OutlineTabView extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * These ids are passed to the color picker and read back in onColorSelected to tell which
     * property the chosen color belongs to.
     */
    private static final int SELECT_STROKE_COLOR = 1001;
    private static final int SELECT_SHADOW_COLOR = 1002;
    private static final int SELECT_TEXT_COLOR = 1003;

    private View seekBarContainer;
    private FrameLayout pickColorFrame;
    private ImageView pickColorImage;
    private SeekBar seekBar;
    private TextView percentText;

    private RecyclerView swatchList;
    private SwatchAdapter swatchAdapter;
    private StrokedTextView strokedTextView;

    /**
     * Holds the drawable resource id of the active tool, compared against the three tool icon ids;
     * it also keys lastPositionByTool. Before any tool is selected it is 0, which matches none of
     * them.
     */
    private int selectedTool;
    private Activity activity;

    /**
     * The shadow radius stays at 2, except that a seek value of 0 passes radius 0. shadowOffset is
     * used for both dx and dy.
     */
    private float shadowRadius = 2, shadowOffset = 0;

    /**
     * Inflates into this view, wires the seek bar and custom-color frame to this listener, and
     * sets up the swatch row as a horizontal list.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_outline_view, this);

        seekBarContainer = findViewById(R.id.parent_seek_view);

        pickColorFrame = findViewById(R.id.frame_pick_color);
        pickColorImage = findViewById(R.id.image_pick_color);

        percentText = findViewById(R.id.percent);
        seekBar = findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);

        findViewById(R.id.frame_pick_color).setOnClickListener(this);

        swatchList = findViewById(R.id.recycler_view);
        swatchList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        swatchList.setHasFixedSize(true);
        swatchAdapter = new SwatchAdapter();
        swatchList.setAdapter(swatchAdapter);
    }

    public void setup(Activity activity, StrokedTextView textView) {
        this.activity = activity;
        strokedTextView = textView;
    }

    public OutlineTabView(Context context) {
        this(context, null);
    }

    public OutlineTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OutlineTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public OutlineTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Each branch reads the property's current value, substitutes a default when it is unset, and
     * writes it back so the text view matches what the controls show. A tool id matching none of
     * the branches keeps white as the color and only updates the swatch selection.
     */
    public void onToolSelected(int tool) {
        selectedTool = tool;

        int strokeWidth;
        int selectedColor = Color.WHITE;
        if (tool == R.drawable.ic_image_text_edit_outline) {
            strokeWidth = (int) strokedTextView.getStrokeWidth();
            // A zero or negative width falls back to 2. Progress is the width as a percent of 20:
            // width 2 gives 10, width 5 gives 25 and width 7 gives 35.
            if (strokeWidth <= 0) {
                strokeWidth = 2;
            }

            selectedColor = strokedTextView.getStrokeColor();
            seekBarContainer.setVisibility(VISIBLE);
            seekBar.setProgress((int) (strokeWidth / 20.0f * 100));
            percentText.setText(String.valueOf(seekBar.getProgress()));

            strokedTextView.setStrokeColor(selectedColor);
            strokedTextView.setStrokeWidth(strokeWidth);

            updatePreview(selectedColor);
        } else if (tool == R.drawable.ic_image_text_edit_shadow) {
            // The offset is truncated by the int cast before it is stored, so a dx of 3.7 becomes
            // 3. Zero or less falls back to 2, so the progress then starts at 10.
            shadowOffset = (int) strokedTextView.getShadowDx();
            if (shadowOffset <= 0) {
                shadowOffset = 2;
            }

            selectedColor = Color.BLACK;
            // A fully transparent shadow color counts as no shadow, so black is used instead.
            if (Color.alpha(strokedTextView.getShadowColor()) != 0) {
                selectedColor = strokedTextView.getShadowColor();
            }

            seekBarContainer.setVisibility(VISIBLE);
            seekBar.setProgress((int) (shadowOffset / 20.0f * 100));
            percentText.setText(String.valueOf(seekBar.getProgress()));

            strokedTextView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, selectedColor);
            updatePreview(selectedColor);
        } else if (tool == R.drawable.ic_image_text_edit_color) {
            // Text color has no slider, so the seek bar container is hidden.
            selectedColor = strokedTextView.getCurrentTextColor();
            seekBarContainer.setVisibility(GONE);
            updatePreview(selectedColor);
        }

        // An index of -1 means the color is not in the palette. In that case the custom-color
        // frame is marked selected and no swatch is highlighted.
        final int index = swatchAdapter.findSwatchIndex(selectedColor);
        pickColorFrame.setSelected(index < 0);
        swatchAdapter.setSelectedIndex(index);
        swatchList.scrollToPosition(index);
    }

    /**
     * Opens a custom-only picker with an alpha slider, preset to currentColor. The result comes
     * back through the listener, keyed by dialogId. The dialog is shown with the activity's
     * fragment manager, so setup must have run first.
     */
    private void showColorPicker(int dialogId, int currentColor) {
        ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setAllowPresets(false)
                .setDialogId(dialogId)
                .setColor(currentColor).setShowAlphaSlider(true).create();

        dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
            @Override
            public void onColorSelected(int dialogId, int color) {
                // Fully transparent picks are ignored entirely, leaving the property, preview and
                // selection as they were.
                if (Color.alpha(color) > 0) {
                    if (dialogId == SELECT_STROKE_COLOR) {
                        strokedTextView.setStrokeColor(color);
                        updatePreview(color);
                    }
                    else if (dialogId == SELECT_SHADOW_COLOR) {
                        strokedTextView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, color);
                        updatePreview(color);
                    }
                    else if (dialogId == SELECT_TEXT_COLOR) {
                        // A paint shader takes precedence over the text color when drawing, so it
                        // is cleared first; otherwise the new color would not show.
                        if (strokedTextView.getPaint().getShader() != null) {
                            strokedTextView.getPaint().setShader(null);
                        }

                        strokedTextView.setTextColor(color);
                        updatePreview(color);
                    }

                    // A picked color is treated as custom even if it equals a palette entry, so
                    // the frame is selected and the swatch highlight is cleared.
                    pickColorFrame.setSelected(true);
                    swatchAdapter.setSelectedIndex(-1);
                }
            }

            @Override
            public void onDialogDismissed(int dialogId) {

            }
        });

        dialog.show(activity.getFragmentManager(), ColorPickerDialog.class.getSimpleName());
    }

    /**
     * Each call replaces the preview image with a new oval filled with the color.
     */
    private void updatePreview(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setShape(GradientDrawable.OVAL);
        pickColorImage.setImageDrawable(drawable);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            switch (selectedTool) {
                case R.drawable.ic_image_text_edit_outline:
                    strokedTextView.setStrokeWidth(RangeUtils.fromProgress(progress, 0, 20));
                    break;
                case R.drawable.ic_image_text_edit_shadow:
                    shadowOffset = RangeUtils.fromProgress(progress, 0, 20);
                    // At progress 0 the radius is passed as 0, which removes the shadow layer.
                    // Otherwise the fixed radius is used with the current shadow color.
                    strokedTextView.setShadowLayer(progress == 0 ? 0 : shadowRadius, shadowOffset, shadowOffset, strokedTextView.getShadowColor());
                    break;
            }

            percentText.setText(String.valueOf(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View view) {
        // Only the custom-color frame is handled here. The picker is seeded with the active
        // property's current color, and nothing opens if no tool has been selected yet.
        switch (view.getId()) {
            case R.id.frame_pick_color:
                if (selectedTool == R.drawable.ic_image_text_edit_outline) {
                    showColorPicker(SELECT_STROKE_COLOR, strokedTextView.getStrokeColor());
                } else if (selectedTool == R.drawable.ic_image_text_edit_shadow) {
                    showColorPicker(SELECT_SHADOW_COLOR, strokedTextView.getShadowColor());
                } else if (selectedTool == R.drawable.ic_image_text_edit_color) {
                    showColorPicker(SELECT_TEXT_COLOR, strokedTextView.getCurrentTextColor());
                }
                break;
        }
    }

    /*
     * Swatch holder
     */
    private static class SwatchHolder extends RecyclerView.ViewHolder {
        private ImageView icon;

        SwatchHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
        }
    }

    /**
     * Holds the palette and the single highlighted position. selectedIndex starts at 0, so the
     * first swatch binds as selected until onToolSelected sets the index.
     */
    private class SwatchAdapter extends RecyclerView.Adapter<SwatchHolder> {
        private int selectedIndex;
        /**
         * Last selected index per tool id, written on each selection change.
         */
        private SparseIntArray lastPositionByTool;
        private ArrayList<OutlineTabView.ColorSwatch> swatches;

        SwatchAdapter() {
            lastPositionByTool = new SparseIntArray(3);
            swatches = new ArrayList<>();

            // Init color array
            swatches.add(createSwatch(0xffffffff));
            swatches.add(createSwatch(0xff000000));
            swatches.add(createSwatch(0xffd11141));
            swatches.add(createSwatch(0xff00b159));
            swatches.add(createSwatch(0xff00aedb));

            swatches.add(createSwatch(0xfff37735));
            swatches.add(createSwatch(0xffffc425));
            swatches.add(createSwatch(0xfffe8a71));
            swatches.add(createSwatch(0xfff6cd61));
            swatches.add(createSwatch(0xff3dbbab));

            swatches.add(createSwatch(0xff0e9aa7));
            swatches.add(createSwatch(0xffa8e6cf));
            swatches.add(createSwatch(0xffdcedc1));
            swatches.add(createSwatch(0xffffd3b6));
            swatches.add(createSwatch(0xffffaaa5));

            swatches.add(createSwatch(0xffff8b94));
            swatches.add(createSwatch(0xffe4dcf1));
            swatches.add(createSwatch(0xff8874a3));
            swatches.add(createSwatch(0xff3d1e6d));
            swatches.add(createSwatch(0xff3d2352));

            swatches.add(createSwatch(0xff2e003e));
            swatches.add(createSwatch(0xff333333));
            swatches.add(createSwatch(0xff666666));
            swatches.add(createSwatch(0xff898989));
            swatches.add(createSwatch(0xffababab));

            swatches.add(createSwatch(0xffb4b4b4));
            swatches.add(createSwatch(0xffbcbcbc));
            swatches.add(createSwatch(0xffebebeb));
        }

        /**
         * Each swatch gets its own oval drawable, built once here and reused on every bind.
         */
        private OutlineTabView.ColorSwatch createSwatch(int color) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);
            drawable.setShape(GradientDrawable.OVAL);

            return new OutlineTabView.ColorSwatch(drawable, color);
        }

        @Override
        public int getItemCount() {
            return swatches.size();
        }

        @Override
        public OutlineTabView.SwatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(OutlineTabView.SwatchHolder holder, int position) {
            bindSwatch(holder, position);
        }

        public OutlineTabView.SwatchHolder inflateHolder(ViewGroup parent, int viewType) {
            return new OutlineTabView.SwatchHolder(LayoutInflater.from(getContext()).inflate(R.layout.simple_outline_item, parent, false));
        }

        /**
         * A missing swatch or drawable leaves the recycled row untouched. The click applies the
         * swatch color to whichever tool is active at click time, not at bind time.
         */
        public void bindSwatch(final OutlineTabView.SwatchHolder holder, int position) {
            final OutlineTabView.ColorSwatch swatch = swatches.get(position);
            if (swatch == null || swatch.drawable == null) {
                return;
            }

            holder.icon.setImageDrawable(swatch.drawable);
            holder.itemView.setSelected(selectedIndex == position);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (selectedTool) {
                        case R.drawable.ic_image_text_edit_outline:
                            strokedTextView.setStrokeColor(swatch.color);
                            break;
                        case R.drawable.ic_image_text_edit_shadow:
                            // Uses the StrokedTextView overload that takes only a color.
                            strokedTextView.setShadowLayer(swatch.color);
                            break;
                        case R.drawable.ic_image_text_edit_color:
                            // Clears the shader as the picker path does, so the solid color is
                            // visible.
                            if (strokedTextView.getPaint().getShader() != null) {
                                strokedTextView.getPaint().setShader(null);
                            }

                            strokedTextView.setTextColor(swatch.color);
                            break;

                    }

                    pickColorFrame.setSelected(false);
                    // Reads the holder's adapter position at click time, which stays correct if
                    // the row was rebound to another position.
                    setSelectedIndex(holder.getAdapterPosition());

                    updatePreview(swatch.color);
                }
            });
        }

        /**
         * Does nothing when the index is unchanged. Otherwise it rebinds the previous row to clear
         * its highlight and the new row to set it. An index of -1 means no swatch, so only the old
         * row is refreshed.
         */
        void setSelectedIndex(int selectedIdx) {
            if (selectedIdx != selectedIndex) {
                int oldSelectedIndex = selectedIndex;
                selectedIndex = selectedIdx;
                rememberPosition(selectedIndex);
                notifyItemChanged(oldSelectedIndex);
                if (selectedIdx > -1) {
                    notifyItemChanged(selectedIdx);
                }
            }
        }

        /**
         * Scans in order for the first swatch whose ARGB value matches exactly, so a color
         * differing only in alpha is not found. Returns -1 when nothing matches.
         */
        int findSwatchIndex(int color) {
            int index = 0;
            for (OutlineTabView.ColorSwatch swatch : swatches) {
                if (swatch != null && swatch.color == color) {
                    return index;
                }

                index++;
            }

            return -1;
        }

        void rememberPosition(int index) {
            lastPositionByTool.put(selectedTool, index);
        }
    }

    /*
     * Color swatch
     */
    private class ColorSwatch {
        /**
         * A palette entry: the preview drawable and the color applied on tap.
         */
        private Drawable drawable;
        private int color;

        ColorSwatch(Drawable drawable, int color) {
            this.drawable = drawable;
            this.color = color;
        }
    }
}
