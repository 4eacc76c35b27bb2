package com.aldaren.s2quotes.textonphoto.tabview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.aldaren.s2quotes.textonphoto.R;

import java.util.ArrayList;

import unnamed.BasicFilterItem;
import unnamed.BrightnessFilter;
import unnamed.ContrastFilter;
import unnamed.ExposureFilter;
import unnamed.FilterAdapter;
import unnamed.ItemListeners;
import unnamed.SaturationFilter;
import unnamed.SharpenFilter;
import unnamed.VignetteFilter;
import unnamed.WhiteBalanceFilter;

/**
 * Holds the fixed list of basic adjustments. A click here only moves the selection and sets the
 * seek bar.
 */
public class BasicFilterTabView extends AbstractFilterTabView<BasicFilterItem> implements ItemListeners.ItemClickListener {
    private FilterAdapter filterAdapter;

    /**
     * Protected, so instances come only from subclasses or from this package.
     */
    protected BasicFilterTabView() {
        super(null, null, null);
    }

    @Override
    protected ArrayList<BasicFilterItem> loadItems() {
        // The order is fixed at seven items, and adapter positions follow it.
        ArrayList<BasicFilterItem> items = new ArrayList<>();
        items.add(new BasicFilterItem(R.drawable.ic_brightness_medium_black_24dp, activity.getString(R.string.filter_brightness), BrightnessFilter.class));
        items.add(new BasicFilterItem(R.drawable.ic_contrast_black_24dp, activity.getString(R.string.filter_contrast), ContrastFilter.class));
        items.add(new BasicFilterItem(R.drawable.ic_exposure_black_24dp, activity.getString(R.string.filter_exposure), ExposureFilter.class));
        items.add(new BasicFilterItem(R.drawable.ic_saturation_black_24dp, activity.getString(R.string.filter_saturation), SaturationFilter.class));
        items.add(new BasicFilterItem(R.drawable.ic_sharpen_black_24dp, activity.getString(R.string.filter_sharpen), SharpenFilter.class));
        items.add(new BasicFilterItem(R.drawable.ic_whitebalance_black_24dp, activity.getString(R.string.filter_whiteBalance), WhiteBalanceFilter.class));
        items.add(new BasicFilterItem(R.drawable.ic_vignette_black_24dp, activity.getString(R.string.filter_vignette), VignetteFilter.class));
        return items;
    }

    @Override
    protected void showItems(ArrayList<BasicFilterItem> items) {
        super.showItems(items);
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        // The selection starts at position 0.
        filterAdapter = new FilterAdapter(activity, items, 0);
        filterAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(filterAdapter);
        setGravity(Gravity.CENTER);
        addView(recyclerView);
    }

    @Override
    public void onItemClick(View view, int position) {
        // seekBar is required because the click sets its progress. Clicks are dropped while isBusy
        // is set, and re-tapping the selected item does nothing.
        if (filterAdapter != null && seekBar != null && !isBusy) {
            if (position == filterAdapter.getSelectedPosition()) return;
            BasicFilterItem item = (BasicFilterItem) filterAdapter.getItem(position);
            if (item != null) {
                // The seek bar takes the item's default progress before the selection moves. No
                // filter is applied in this method.
                seekBar.setProgress(item.getDefaultProgress());
                filterAdapter.setSelectedPosition(position);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }
}
