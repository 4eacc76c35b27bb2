/*
 * Shows one BackgroundGroup as a five-column grid of thumbnails and reports the chosen full-size
 * image path through the onBackgroundSelected hook, which a subclass overrides to act on it. The
 * items are built from the group's thumbnail and image format strings, filled with each index.
 * load() is called from the constructor once the group is set.
 */
package com.aldaren.s2quotes.textonphoto.tabview;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;

import unnamed.BackgroundGroup;
import unnamed.BackgroundItem;
import unnamed.ImageGridAdapter;
import unnamed.ItemListeners;
import unnamed.StringUtils;

/**
 * A layout view that hold background items
 */
public class BackgroundTabView extends AbstractTabView<BackgroundItem> implements ItemListeners.ItemClickListener {
    // adapter to show list items
    private ImageGridAdapter adapter;
    // data group to load
    private BackgroundGroup group;

    public BackgroundTabView(final Activity activity, final BackgroundGroup group) {
        super(activity);
        // The group has to be assigned before load(), because loadItems reads it.
        this.group = group;
        load();
    }

    @Override
    protected ArrayList<BackgroundItem> loadItems() {
        ArrayList<BackgroundItem> items = new ArrayList<>();
        // add background items
        if (group != null) {
            for (int i = 0; i < group.getCount(); i++) {
                try {
                    // The index fills both format strings, so a count of 3 gives items for 0, 1
                    // and 2; an index whose formatting throws is skipped without notice.
                    String thumb = String.format(group.getThumbFormat(), i);
                    String image = String.format(group.getImageFormat(), i);
                    items.add(new BackgroundItem(thumb, image));
                } catch (Throwable err) {
                }
            }
        }
        return items;
    }

    @Override
    protected void showItems(ArrayList<BackgroundItem> items) {
        super.showItems(items);
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
        recyclerView.setHasFixedSize(true);

        // Each cell gets a fifth of the screen width, for example 216 px on a 1080 px wide
        // display.
        adapter = new ImageGridAdapter(activity, items, columnWidth(5));
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        setGravity(Gravity.TOP);
        addView(recyclerView);
    }

    /**
     * Items with an empty path are ignored, so the hook only ever receives a non-empty path.
     */
    @Override
    public final void onItemClick(View view, int position) {
        // get selected background item
        BackgroundItem item = adapter.getItem(position);
        // update bg
        if (item != null && !StringUtils.isEmpty(item.getPath()))
            onBackgroundSelected(item.getPath());
    }

    /**
     * Does nothing here; IndicatorBackgroundTabView overrides it in each page to forward the path.
     */
    protected void onBackgroundSelected(String path) {

    }

    private int columnWidth(int numColumns) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        // Integer division drops the remainder, so the five cells can be a few pixels narrower
        // than the screen in total.
        return metrics.widthPixels / numColumns;
    }

    @Override
    public final void onItemLongClick(View view, int position) {

    }
}
