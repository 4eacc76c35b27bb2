/*
 * Shows a horizontal row of text style presets, each previewed on a numbered sample text. A tapped
 * preset's stroke, text color and shadow are copied onto a StrokedTextView. The preset list is
 * built once when the view is created and is read by the adapter for every count and bind. setup
 * must be called before any item is tapped, because the click handler uses the stored view.
 * Applying a preset also removes any gradient shader on the text view's paint.
 */
package com.aldaren.s2quotes.textonphoto.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.widget.text.SimpleStrokeTextVew;
import com.aldaren.s2quotes.textonphoto.widget.text.StrokedTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.TextStylePreset;

public class TextStyleTabView extends RelativeLayout {
    private StrokedTextView strokedTextView;
    /**
     * The adapter reads this list directly, so clearing it empties the row.
     */
    private List<TextStylePreset> styles;
    private StyleAdapter adapter;

    public TextStyleTabView(Context context) {
        this(context, null);
    }

    public TextStyleTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextStyleTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public TextStyleTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        addView(recyclerView);

        styles = buildStyles();
        adapter = new StyleAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Empties the list the adapter reads, so its item count becomes 0, tells the adapter, and drops
     * this view's reference to it. The RecyclerView still holds its own reference.
     */
    public void clearStyles() {
        if (styles != null) {
            styles.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        adapter = null;
    }

    /**
     * Rejects null right away instead of failing later inside a click.
     */
    public void setup(StrokedTextView strokedTextView) {
        if (strokedTextView != null) {
            this.strokedTextView = strokedTextView;
        } else {
            throw new NullPointerException("StrokedTextView must be not null");
        }
    }

    /**
     * Returns a new list on each call. A preset's position plus one is the number shown on its
     * row.
     */
    public static ArrayList<TextStylePreset> buildStyles() {
        ArrayList<TextStylePreset> styles = new ArrayList<>();
        styles.add(new TextStylePreset(0xFFFFFFFF, 0x00000000, 0, 0, 0, 0x00000000));
        styles.add(new TextStylePreset(0xffffffff, 0xff0000ff, 2, 2, 3, 0xff000000));
        styles.add(new TextStylePreset(0xff333333, 0xffffffff, 4, 1, 1, 0xff00b159));
        styles.add(new TextStylePreset(0xffebebeb, 0xffffffff, 2, 2, 2, 0xff00b159));
        styles.add(new TextStylePreset(0xffebebeb, 0xffffffff, 2, 2, 2, 0xffd11141));
        styles.add(new TextStylePreset(0xffebebeb, 0xffffffff, 2, 2, 2, 0xffffc425));
        styles.add(new TextStylePreset(0xffff0000, 0xffffffff, 2, 2, 3, 0xffffff00));
        styles.add(new TextStylePreset(0xffffff00, 0xff0000ff, 2, 2, 3, 0xffffff00));
        styles.add(new TextStylePreset(0xffffffff, 0xffff0000, 2, 2, 3, 0xffff0000));
        styles.add(new TextStylePreset(0xff000000, 0xffffffff, 2, 2, 3, 0xffffffff));
        styles.add(new TextStylePreset(0xff00b159, 0xffa8e6cf, 3, 0, 0, 0xffffffff));
        styles.add(new TextStylePreset(0xff00aedb, 0xffebebeb, 5, 3, 3, 0xfff6cd61));
        styles.add(new TextStylePreset(0xff2e003e, 0xffff8b94, 2, 2, 2, 0xffe4dcf1));
        styles.add(new TextStylePreset(0xffe4dcf1, 0xff8874a3, 2, 2, 2, 0xff3d1e6d));
        styles.add(new TextStylePreset(0xfffff000, 0xff8874a3, 4, 2, 2, 0xff3d1e6d));
        styles.add(new TextStylePreset(0xffffffff, 0xff8874a3, 2, 2, 2, 0xff3d1e6d));
        styles.add(new TextStylePreset(0xff2e003e, 0xffffffff, 4, 0, 0, 0xff3d1e6d));
        styles.add(new TextStylePreset(0xff333333, 0xffffffff, 5, 1, 1, 0xff000000));
        styles.add(new TextStylePreset(0xfff37735, 0xffebebeb, 3, 2, 2, 0xffdcedc1));
        styles.add(new TextStylePreset(0xffffc425, 0xffebebeb, 3, 2, 2, 0xffd11141));
        return styles;
    }

    /**
     * Holds the sample text view that shows each preset's stroke, shadow and color.
     */
    private static class StyleHolder extends RecyclerView.ViewHolder {
        private SimpleStrokeTextVew textView;

        StyleHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
        }
    }

    private class StyleAdapter extends RecyclerView.Adapter<StyleHolder> {

        @Override
        public int getItemCount() {
            return styles.size();
        }

        @Override
        public StyleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StyleHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.simple_text_style_item, parent, false));
        }

        @Override
        public void onBindViewHolder(StyleHolder holder, final int position) {
            final TextStylePreset style = styles.get(position);
            if (style != null) {
                // The preview takes the same values the click later applies, so each row shows
                // what a tap will produce.
                holder.textView.setShadowLayer(style.getShadowRadius(), style.getShadowOffset(), style.getShadowOffset(), style.getShadowColor());
                holder.textView.setStrokeColor(style.getStrokeColor());
                holder.textView.setStrokeWidth(style.getStrokeWidth());
                holder.textView.setTextColor(style.getTextColor());
                // Labels each row with its one-based index, so the first preset shows the number
                // 1.
                holder.textView.setText(getContext().getString(R.string.text_n_style, position + 1));
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A shader on a Paint replaces its color when drawing, so it is cleared
                        // first to let the preset's text color show.
                        strokedTextView.getPaint().setShader(null);
                        strokedTextView.setStrokeColor(style.getStrokeColor());
                        strokedTextView.setStrokeWidth(style.getStrokeWidth());
                        strokedTextView.setTextColor(style.getTextColor());
                        // The single offset value is used for both the horizontal and the vertical
                        // shadow shift.
                        strokedTextView.setShadowLayer(style.getShadowRadius(), style.getShadowOffset(), style.getShadowOffset(), style.getShadowColor());
                    }
                });
            }
        }
    }
}
