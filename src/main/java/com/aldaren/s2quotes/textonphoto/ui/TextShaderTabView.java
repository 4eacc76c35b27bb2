/*
 * Shows a horizontal row of gradient presets, each previewed on a numbered sample text. The tapped
 * preset is applied as a horizontal linear-gradient shader on the paint of a StrokedTextView. The
 * preset list is built once when the view is created and is read by the adapter on every count and
 * bind. setupStrokedTextView must be called before any item is tapped, because the click handler
 * uses the stored view. Applying a gradient also sets the stroke width and the shadow radius to
 * zero.
 */
package com.aldaren.s2quotes.textonphoto.ui;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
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

public class TextShaderTabView extends RelativeLayout {
    private StrokedTextView strokedTextView;
    /**
     * The adapter reads this list directly for its count and its items, so clearing it empties the
     * row.
     */
    private List<ShaderStyle> styles;
    private ShaderAdapter adapter;

    public TextShaderTabView(Context context) {
        this(context, null);
    }

    public TextShaderTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextShaderTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public TextShaderTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Safe here because the preset list does not change while the view is shown, except when
        // clearStyles empties it.
        recyclerView.setHasFixedSize(true);
        addView(recyclerView);

        styles = buildShaderStyles();
        adapter = new ShaderAdapter();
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
     * Rejects null right away, so a tap can never reach a missing text view through this path.
     */
    public void setupStrokedTextView(StrokedTextView strokedTextView) {
        if (strokedTextView != null) {
            this.strokedTextView = strokedTextView;
        } else {
            throw new NullPointerException("StrokedTextView must be not null");
        }
    }

    /**
     * Returns a new list on each call. Every preset has at least two colors, which LinearGradient
     * requires when positions are null.
     */
    public static ArrayList<ShaderStyle> buildShaderStyles() {
        ArrayList<ShaderStyle> styles = new ArrayList<>();

        styles.add(new ShaderStyle(0xffffffff, 0xffffffff));
        styles.add(new ShaderStyle(0xff290a59, 0xffff7c00));
        styles.add(new ShaderStyle(0xff0a00b2, 0xffff0000, 0xfffffc00));
        styles.add(new ShaderStyle(0xff0b01b8, 0xfffdfa03, 0xff0b02aa));
        styles.add(new ShaderStyle(0xffff6e02, 0xffffff00, 0xffff6d00));
        styles.add(new ShaderStyle(0xff6f156c, 0xff00601b, 0xfffd7c00));
        styles.add(new ShaderStyle(0xFFf9e600, 0xff6f156c, 0xfffd7c00, 0xff002874));
        styles.add(new ShaderStyle(0xff97461a, 0xfffbd8c5, 0xff6c2e16, 0xffefdbcd));
        styles.add(new ShaderStyle(0xffff0000, 0xffff00ff, 0xff0000ff, 0xff00ffff, 0xff00ff00, 0xffffff00, 0xffff0000));
        styles.add(new ShaderStyle(0xff00a9e0, 0xff323490, 0xffea1688, 0xffeb2e2e, 0xfffde92d, 0xff009e54));
        styles.add(new ShaderStyle(0xff71caef, 0xff8881b9, 0xffec99ba, 0xfff1977a, 0xfffdf19a, 0xff83c59a));
        styles.add(new ShaderStyle(0xffffb90d, 0xffcc0045, 0xff009980));
        styles.add(new ShaderStyle(0xffee202e, 0xff002874, 0xfff9e600));
        styles.add(new ShaderStyle(0xfff85e0e, 0xff002874, 0xffcc0045, 0xFFbdcf0a));
        styles.add(new ShaderStyle(0xffe02181, 0xffbe4f6c, 0xffbe4f6c, 0xffa32175, 0xfff9d529, 0xff009c4c, 0xffe02181));
        styles.add(new ShaderStyle(0xff593487, 0xff5583bb, 0xff3ec7f4, 0xff009f4f, 0xffdfac59, 0xff7fa551, 0xff593487));
        styles.add(new ShaderStyle(0xffB7151B, 0xffe6414b, 0xffE9897B, 0xff7c78b8, 0xff00b0b0, 0xff7b76b6, 0xffE7322F));
        styles.add(new ShaderStyle(0xfffff0da, 0xff00639a, 0xfffff0da, 0xff00639a, 0xFFCA255B, 0xfffff0da, 0xff00639a, 0xFFCA255B, 0xfffff0da));

        return styles;
    }

    /**
     * Holds the sample text view whose paint carries the preview gradient.
     */
    private static class ShaderHolder extends RecyclerView.ViewHolder {
        private SimpleStrokeTextVew textView;

        ShaderHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
        }
    }

    private class ShaderAdapter extends RecyclerView.Adapter<ShaderHolder> {

        @Override
        public int getItemCount() {
            return styles.size();
        }

        @Override
        public ShaderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShaderHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.simple_text_style_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ShaderHolder holder, final int position) {
            final ShaderStyle style = styles.get(position);
            if (style != null) {
                // The first row is previewed without a shader. Tapping it still applies its
                // white-to-white gradient.
                if (position == 0) {
                    holder.textView.getPaint().setShader(null);
                } else {
                    // Null positions space the colors evenly across 40 px, e.g. three colors sit
                    // at 0, 20 and 40. CLAMP repeats the last color past the right edge.
                    holder.textView.getPaint().setShader(new LinearGradient(0, 0, 40, 0,
                            style.colors, null, Shader.TileMode.CLAMP));
                }
                // Labels each row with its one-based index, so the first preset shows the number
                // 1.
                holder.textView.setText(getContext().getString(R.string.text_n_style, position + 1));
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Spans the gradient across the text view's measured width at the moment
                        // of the tap, so a later resize does not stretch it.
                        strokedTextView.getPaint().setShader(new LinearGradient(0, 0, strokedTextView.getMeasuredWidth(), 0,
                                style.colors, null, Shader.TileMode.CLAMP));
                        // Removes the stroke and the shadow blur so the gradient fill is not
                        // covered; the shadow color is kept for a later style.
                        strokedTextView.setStrokeWidth(0);
                        strokedTextView.setShadowLayer(0f, 0, 0, strokedTextView.getShadowColor());
                    }
                });
            }
        }
    }

    static class ShaderStyle {
        int[] colors;

        /**
         * Keeps the varargs array as given. Its length and order decide how the gradient is split.
         */
        ShaderStyle(int... colors) {
            this.colors = colors;
        }
    }
}
