/*
 * Shows a fixed horizontal row of nine text-editing tools, each with an icon and a label. Each tap
 * is reported to a NavigationItemListener and highlights the tapped tool. Each row's view id is
 * set to its icon's drawable resource id, and that id is what the listener receives and what the
 * click handler checks. A caller can remove the highlight with clearSelection.
 */
package com.aldaren.s2quotes.textonphoto.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.navigation.NavigationItemListener;

import java.util.ArrayList;
import java.util.List;

public class TextToolEditTabView extends RelativeLayout {
    private NavigationItemListener navigationListener;
    /**
     * Built once in initView. Order decides row position and therefore which row is highlighted.
     */
    private List<ToolItem> items;
    private ToolAdapter adapter;

    public TextToolEditTabView(Context context) {
        this(context, null);
    }

    public TextToolEditTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextToolEditTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public TextToolEditTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        addView(recyclerView);

        items = new ArrayList<>();
        items.add(new ToolItem(R.drawable.ic_image_text_edit_change, context.getString(R.string.navigation_text_edit_change)));
        items.add(new ToolItem(R.drawable.ic_image_text_edit_format, context.getString(R.string.navigation_text_edit_format)));
        items.add(new ToolItem(R.drawable.ic_image_text_edit_font, context.getString(R.string.navigation_text_edit_font)));
        items.add(new ToolItem(R.drawable.ic_image_text_edit_color, context.getString(R.string.navigation_text_edit_color)));
        items.add(new ToolItem(R.drawable.ic_image_text_edit_outline, context.getString(R.string.navigation_text_edit_outline)));
        items.add(new ToolItem(R.drawable.ic_image_text_edit_shadow, context.getString(R.string.navigation_text_edit_shadow)));
        items.add(new ToolItem(R.drawable.ic_image_text_edit_border, context.getString(R.string.navigation_text_edit_border)));
        items.add(new ToolItem(R.drawable.ic_image_text_edit_style, context.getString(R.string.navigation_text_edit_style)));
        items.add(new ToolItem(R.drawable.ic_image_text_edit_fx, context.getString(R.string.navigation_text_edit_fx)));
        adapter = new ToolAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Removes the highlight from whichever tool is selected; the adapter is created in initView,
     * so this is safe to call after construction.
     */
    public void clearSelection() {
        adapter.setSelectedPosition(-1);
    }

    public void setOnNavigationItemListener(NavigationItemListener listener) {
        this.navigationListener = listener;
    }

    private static class ToolHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView descView;

        ToolHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            descView = itemView.findViewById(R.id.desc);
        }
    }

    private class ToolAdapter extends RecyclerView.Adapter<ToolHolder> {
        /**
         * -1 means no tool is highlighted, which is the starting state.
         */
        private int selectedPosition  = -1;

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ToolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ToolHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.navigation_text_editor_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ToolHolder holder, final int position) {
            final ToolItem item = items.get(position);
            if (item != null) {
                holder.iconView.setImageResource(item.iconRes);
                holder.descView.setText(item.label);
                // Reuses the drawable resource id as the row's view id, so the click handler and
                // the listener can tell tools apart without a separate id.
                holder.itemView.setId(item.iconRes);
                holder.itemView.setSelected(selectedPosition == position);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    // Lint flags comparing a view id with a drawable resource id, which is exactly
                    // what this handler does.
                    @SuppressLint("ResourceType")
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        // Tapping the change tool does not move the highlight, so any earlier
                        // selection stays shown.
                        if (id != R.drawable.ic_image_text_edit_change) {
                            setSelectedPosition(holder.getAdapterPosition());
                        }
                        if (navigationListener != null) {
                            // Reports every tap, including ones on the change tool, along with the
                            // row's resource-based id.
                            navigationListener.onNavigationItemClick(v, 4, v.getId());
                        }
                    }
                });
            }
        }

        /**
         * Rebinds the old row and the new row so both redraw their selected state; a new position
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
    }

    /**
     * Pairs a drawable resource id with a label string that is resolved once, when the list is
     * built.
     */
    private class ToolItem {
        private int iconRes;
        private String label;

        ToolItem(int iconRes, String label) {
            this.iconRes = iconRes;
            this.label = label;
        }
    }
}
