/*
 * Horizontal tool bar built as a RecyclerView of six fixed items, each an icon drawable plus a
 * localized title. Every item view takes its icon resource as its view id. A click therefore
 * reports that resource to the NavigationItemListener with bar type 1, and getItemTitle maps the
 * same value back to the title. The adapter reads the outer items list directly, so both share one
 * list, which clearItems empties while also detaching the listener.
 */
package com.aldaren.s2quotes.textonphoto.navigation;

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

import java.util.ArrayList;
import java.util.List;

public class NavigationToolView extends RelativeLayout {

    private List<ToolItem> items;

    private ToolAdapter adapter;

    private NavigationItemListener itemListener;

    public NavigationToolView(Context context) {
        this(context, null);
    }

    public NavigationToolView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public NavigationToolView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Empties the shared list and drops the listener and adapter references; later clicks are then
     * ignored and getItemTitle returns the empty string.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
        itemListener = null;
        adapter = null;
    }

    private void initView(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // relayout of itself when items change.
        recyclerView.setHasFixedSize(true);
        addView(recyclerView);

        // List order is display order from start to end; getItemCount reads the list size, so
        // adding an entry here needs no other change.
        items = new ArrayList<>();
        items.add(new ToolItem(R.drawable.ic_navigation_background, context.getString(R.string.navigation_text_background)));
        items.add(new ToolItem(R.drawable.ic_navigation_edit, context.getString(R.string.navigation_text_photo_edit)));
        items.add(new ToolItem(R.drawable.ic_navigation_text, context.getString(R.string.navigation_text_text_editor)));
        items.add(new ToolItem(R.drawable.ic_navigation_filters, context.getString(R.string.navigation_text_filter)));
        items.add(new ToolItem(R.drawable.ic_navigation_sticker, context.getString(R.string.navigation_text_sticker)));
        items.add(new ToolItem(R.drawable.ic_navigation_share, context.getString(R.string.navigation_text_share)));

        adapter = new ToolAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Linear search by icon resource; for a click on the share item, iconRes equals
     * R.drawable.ic_navigation_share and its title string is returned. An unknown id or an empty
     * list yields the empty string, never null.
     */
    public String getItemTitle(int iconRes) {
        if (items != null && !items.isEmpty()) {
            for (ToolItem item : items) {
                if (item.iconRes == iconRes) {
                    return item.title;
                }
            }
        }
        return "";
    }

    public void setOnNavigationItemListener(NavigationItemListener listener) {
        itemListener = listener;
    }

    private static class ToolViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;

        private TextView descView;

        public ToolViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            descView = itemView.findViewById(R.id.desc);
        }
    }

    private class ToolAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates ToolViewHolder
            // instances.
            bindItem((ToolViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemView(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public ToolViewHolder inflateItemView(ViewGroup parent, int viewType) {
            // Inflating against parent with attachToRoot false gives the item
            // RecyclerView-compatible layout params without adding it; RecyclerView attaches it
            // itself.
            return new ToolViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.navigation_tool_item, parent, false));
        }

        public void bindItem(ToolViewHolder holder, int position) {
            ToolItem item = items.get(position);
            if (item != null) {
                holder.iconView.setImageResource(item.iconRes);
                holder.descView.setText(item.title);
                // Using the drawable resource as the view id is what lets the click below pass
                // v.getId() as the iconRes that NavigationItemListener and getItemTitle expect.
                holder.itemView.setId(item.iconRes);
                // A new listener replaces the one from the holder's previous position on each
                // bind, so a recycled view always reports its current item.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener field is read at click time, so setting or clearing it
                        // later takes effect without rebinding.
                        if (itemListener != null) {
                            // 1 marks clicks coming from the tool bar
                            itemListener.onNavigationItemClick(v, 1, v.getId());
                        }
                    }
                });
            }
        }
    }

    private class ToolItem {

        private int iconRes;

        private String title;

        ToolItem(int iconRes, String title) {
            this.iconRes = iconRes;
            this.title = title;
        }
    }
}
