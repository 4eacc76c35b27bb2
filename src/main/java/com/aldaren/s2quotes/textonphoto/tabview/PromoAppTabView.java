/*
 * Lists promoted apps from a PromoListLoader, either as a horizontal strip or as a vertical list.
 * loadItems fetches the list and, in horizontal mode, keeps at most the first ten items. showItems
 * builds the RecyclerView and a PromoAdapter with the matching row layout. A row tap and the
 * adapter's promo click both hand the item to the host SuperActivity's handleAdClick, and they
 * differ only in the animation flag.
 */
package com.aldaren.s2quotes.textonphoto.tabview;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.activity.SuperActivity;

import java.util.ArrayList;

import unnamed.ItemListeners;
import unnamed.PromoAdapter;
import unnamed.PromoItem;
import unnamed.PromoListLoader;
import unnamed.StringTable;
import unnamed.StringUtils;

public class PromoAppTabView extends AbstractTabView<PromoItem> implements ItemListeners.ItemClickListener {
    /**
     * Selects the scroll direction, the row layout and the ten-item cap.
     */
    private boolean horizontal;
    private PromoAdapter promoAdapter;

    public PromoAppTabView(Activity activity, boolean horizontal) {
        super(activity);
        this.horizontal = horizontal;
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.load();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ArrayList<PromoItem> loadItems() {
        String url = StringTable.getString(1002);
        // The loader's file name comes from the same string passed to load, through
        // StringUtils.toFileName.
        PromoListLoader loader = new PromoListLoader(activity, StringUtils.toFileName(url));
        ArrayList<PromoItem> result = (ArrayList<PromoItem>) loader.load(url);
        if (horizontal && !result.isEmpty()) {
            // Cap of ten: for example, 25 items keep indices 0 to 9, and 4 items keep all four.
            int count = 10;
            if (result.size() < 10) {
                count = result.size();
            }
            ArrayList<PromoItem> list = new ArrayList<PromoItem>();
            for (int i = 0; i < count; i++) {
                list.add(result.get(i));
            }
            // Empties the loaded list, then points result at the shorter copy.
            result.clear();
            result = list;
        }
        return result;
    }

    @Override
    protected void showItems(ArrayList<PromoItem> items) {
        super.showItems(items);
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(horizontal ? new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                : new LinearLayoutManager(activity));
        this.promoAdapter = new PromoAdapter(activity, horizontal ? R.layout.layout_promo_h_item : R.layout.layout_promo_v_item, items) {
            @Override
            public void onPromoClick(View view, PromoItem item) {
                // A promo click asks for animation with true, while a row tap in onItemClick
                // passes false.
                openPromoApp(item, true);
            }
        };

        this.promoAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(this.promoAdapter);
        this.setGravity(Gravity.TOP);
        addView(recyclerView);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (this.promoAdapter != null) {
            PromoItem item = promoAdapter.getItem(position);
            openPromoApp(item, false);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    /**
     * The cast needs the host activity to be a SuperActivity.
     */
    public void openPromoApp(PromoItem item, boolean useAnimation) {
        ((SuperActivity) this.activity).handleAdClick(item, useAnimation);
    }

}
