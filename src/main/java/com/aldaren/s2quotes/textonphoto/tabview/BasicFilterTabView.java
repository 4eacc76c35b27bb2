/*
 * Holds seven photo adjustments, each a GPU filter inside one GPUImageFilterGroup, so all of them
 * stay on the picture together. Tapping an adjustment only chooses which one the shared seek bar
 * edits. applySeekBarProgress stores the bar's value on that item, retunes its filter, and puts
 * the group on the view if another filter is there.
 */
package com.aldaren.s2quotes.textonphoto.tabview;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.gpuimage.GPUImageView;

import java.util.ArrayList;

import unnamed.BasicFilterItem;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import unnamed.FilterAdapter;
import unnamed.FilterManager;
import unnamed.ItemListeners;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

public class BasicFilterTabView extends AbstractFilterTabView<BasicFilterItem> implements ItemListeners.ItemClickListener {
    private FilterAdapter filterAdapter;
    // The seven adjustments stay on the picture together, each at its own progress.
    private GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();

    public BasicFilterTabView(Activity activity, GPUImageView gpuImageView, SeekBar seekBar) {
        super(activity, gpuImageView, seekBar);
    }

    @Override
    protected ArrayList<BasicFilterItem> loadItems() {
        // The order of this list sets each adjustment's adapter position.
        ArrayList<BasicFilterItem> items = new ArrayList<>();
        items.add(new BasicFilterItem(R.drawable.ic_brightness_medium_black_24dp, activity.getString(R.string.filter_brightness), GPUImageBrightnessFilter.class));
        items.add(new BasicFilterItem(R.drawable.ic_contrast_black_24dp, activity.getString(R.string.filter_contrast), GPUImageContrastFilter.class));
        items.add(new BasicFilterItem(R.drawable.ic_exposure_black_24dp, activity.getString(R.string.filter_exposure), GPUImageExposureFilter.class));
        items.add(new BasicFilterItem(R.drawable.ic_saturation_black_24dp, activity.getString(R.string.filter_saturation), GPUImageSaturationFilter.class));
        items.add(new BasicFilterItem(R.drawable.ic_sharpen_black_24dp, activity.getString(R.string.filter_sharpen), GPUImageSharpenFilter.class));
        items.add(new BasicFilterItem(R.drawable.ic_whitebalance_black_24dp, activity.getString(R.string.filter_whiteBalance), GPUImageWhiteBalanceFilter.class));
        items.add(new BasicFilterItem(R.drawable.ic_vignette_black_24dp, activity.getString(R.string.filter_vignette), GPUImageVignetteFilter.class));
        return items;
    }

    @Override
    protected void showItems(ArrayList<BasicFilterItem> items) {
        super.showItems(items);
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        filterAdapter = new FilterAdapter(activity, items, 0);
        filterAdapter.setOnItemClickListener(this);
        // Each filter is tuned to its stored progress before it joins the group, so the group
        // matches the items from the start; the group reaches the view only in
        // applySeekBarProgress.
        for (BasicFilterItem item : items) {
            FilterManager.adjustFilter(item.getFilter(), item.getProgress());
            filterGroup.addFilter(item.getFilter());
        }
        recyclerView.setAdapter(filterAdapter);
        setGravity(Gravity.CENTER);
        addView(recyclerView);
        // The tab may have been shown before its items came.
        if (getVisibility() == VISIBLE) {
            showSelectedProgress();
        }
    }

    /**
     * Sets the seek bar to the selected adjustment's progress, as the tab shows.
     */
    public void showSelectedProgress() {
        if (filterAdapter != null && seekBar != null) {
            seekBar.setProgress(filterAdapter.getItem(filterAdapter.getSelectedPosition()).getProgress());
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (filterAdapter != null && seekBar != null && !isBusy) {
            if (position == filterAdapter.getSelectedPosition()) return;
            BasicFilterItem item = filterAdapter.getItem(position);
            if (item != null) {
                // The bar jumps to the item's default progress, not its stored one; the item's
                // progress only changes once applySeekBarProgress runs.
                seekBar.setProgress(item.getDefaultProgress());
                filterAdapter.setSelectedPosition(position);
            }
        }
    }

    /**
     * Applies the seek bar value to the selected adjustment, as AdvanceFilterTabView does to its
     * filter.
     */
    public void applySeekBarProgress() {
        if (filterAdapter != null && seekBar != null && gpuImageView != null) {
            int position = filterAdapter.getSelectedPosition();
            BasicFilterItem item = filterAdapter.getItem(position);
            if (item != null) {
                item.setProgress(seekBar.getProgress());
                FilterManager.adjustFilter(item.getFilter(), item.getProgress());
                // Redraws the cell so that it shows the new progress.
                filterAdapter.notifyItemChanged(position);
                // Puts the group back if another filter, such as a preset from the filter strip,
                // was set on the view meanwhile.
                if (gpuImageView.getFilter() != filterGroup) {
                    gpuImageView.setFilter(filterGroup);
                }
                gpuImageView.requestRender();
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }
}
