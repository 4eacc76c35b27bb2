/*
 * Shows a horizontal, code-built list of six photo tools (change photo, crop, two flips and two
 * rotations) and reports taps to a NavigationItemListener. Each row's view id is set to the tool's
 * icon resource, so the listener receives that drawable id as the item id. releaseViews empties
 * the list and drops the adapter and listener.
 */
package com.aldaren.s2quotes.textonphoto.ui;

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

import unnamed.ClickUtils;

public class PhotoEditorTabView extends RelativeLayout {

    /**
     * A fixed tool list, filled once in initViews; the adapter reads it for the item count and for
     * binding.
     */
    private List<ToolItem> tools;
    private ToolAdapter toolAdapter;
    private NavigationItemListener navigationListener;

    private void initViews(Context context) {
        // The list is created in code rather than inflated, and added as this view's child.
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        addView(recyclerView);

        tools = new ArrayList<>();
        tools.add(new ToolItem(R.drawable.ic_image_black_24dp, context.getString(R.string.navigation_text_change_photo)));
        tools.add(new ToolItem(R.drawable.ic_crop_black_24dp, context.getString(R.string.navigation_text_crop)));
        tools.add(new ToolItem(R.drawable.ic_flip_horizontal_24dp, context.getString(R.string.navigation_text_flip_h)));
        tools.add(new ToolItem(R.drawable.ic_flip_vertical_24dp, context.getString(R.string.navigation_text_flip_v)));
        tools.add(new ToolItem(R.drawable.ic_rotate_left_black_24dp, context.getString(R.string.navigation_text_rotate_left)));
        tools.add(new ToolItem(R.drawable.ic_rotate_right_black_24dp, context.getString(R.string.navigation_text_rotate_right)));

        toolAdapter = new ToolAdapter();
        recyclerView.setAdapter(toolAdapter);
    }

    /**
     * Clearing the list makes the adapter report zero items when next asked. With the listener
     * gone, later taps do nothing because of the null check in the click handler.
     */
    public void releaseViews() {
        if (tools != null) {
            tools.clear();
        }

        toolAdapter = null;
        navigationListener = null;
    }

    public PhotoEditorTabView(Context context) {
        this(context, null);
    }

    public PhotoEditorTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoEditorTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public PhotoEditorTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * The tab label is read from a string resource on each call.
     */
    public String getTitle() {
        return getContext().getString(R.string.navigation_text_photo_edit);
    }

    /**
     * May be null, in which case clicks are ignored.
     */
    public void setOnNavigationItemListener(NavigationItemListener navigationItemListener) {
        this.navigationListener = navigationItemListener;
    }

    /*
     * Tool Holder
     */
    static class ToolHolder extends RecyclerView.ViewHolder {
        /**
         * Icon and label views are looked up once per recycled row.
         */
        private ImageView icon;
        private TextView descText;

        ToolHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            descText = itemView.findViewById(R.id.desc);
        }
    }

    /*
     * Model
     */
    private class ToolItem {
        /**
         * iconRes serves as both the row's image and its click id.
         */
        private int iconRes;
        private String label;

        ToolItem(int iconRes, String label) {
            this.iconRes = iconRes;
            this.label = label;
        }
    }

    private class ToolAdapter extends RecyclerView.Adapter<ToolHolder> {

        @Override
        public int getItemCount() {
            return tools.size();
        }

        @Override
        public ToolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ToolHolder holder, int position) {
            bindTool(holder, position);
        }

        public ToolHolder inflateHolder(ViewGroup parent, int viewType) {
            return new ToolHolder(LayoutInflater.from(getContext()).inflate(R.layout.navigation_tool_item, parent, false));
        }

        /**
         * Null entries are skipped. The row's view id is overwritten with the icon resource so the
         * click handler can identify the tool from v.getId().
         */
        public void bindTool(ToolHolder holder, int position) {
            final ToolItem tool = tools.get(position);
            if (tool == null) {
                return;
            }

            holder.icon.setImageResource(tool.iconRes);
            holder.descText.setText(tool.label);

            holder.itemView.setId(tool.iconRes);
            ClickUtils.setOnClickListener(holder.itemView, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (navigationListener != null) {
                        // Passes the row view, a fixed 3 and the tool's icon id. The listener is
                        // read at click time, so one set or cleared later still takes effect.
                        navigationListener.onNavigationItemClick(v, 3, v.getId());
                    }
                }
            });
        }
    }
}
