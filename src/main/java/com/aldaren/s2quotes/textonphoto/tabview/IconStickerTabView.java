/*
 * Shows one sticker page as a six-column grid, filled either from the recent stickers in
 * StickerRepository or from paths built from the page item's format string. A locked page gets an
 * overlay with an unlock button; a rewarded ad then saves the unlock under the page name and hides
 * the overlay. Taps go to the onStickerSelected hook, and addRecentSticker lets the recent page
 * move a sticker to its front. load() runs in the constructor after the page item is stored.
 */
package com.aldaren.s2quotes.textonphoto.tabview;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.android.appsupport.internal.ads.RewardCallback;
import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.activity.SuperActivity;

import java.util.ArrayList;

import unnamed.ItemListeners;
import unnamed.StickerAdapter;
import unnamed.StickerItem;
import unnamed.StickerRepository;
import unnamed.StringUtils;

public class IconStickerTabView extends AbstractTabView<StickerItem> implements View.OnClickListener, ItemListeners.ItemClickListener {
    // data group to load
    private StickerItem stickerItem;
    /**
     * Null until showItems runs, so addRecentSticker and onItemClick check it.
     */
    private StickerAdapter stickerAdapter;
    // is recent or not
    private boolean isRecent;
    // indicate if this view is empty
    private boolean isEmpty;

    // lock view if need
    private View lockView;

    public IconStickerTabView(final Activity activity, final StickerItem stickerItem) {
        super(activity);
        this.stickerItem = stickerItem;
        load();
    }

    @Override
    protected ArrayList<StickerItem> loadItems() {
        ArrayList<StickerItem> items = new ArrayList<>();
        // add sticker items
        if (stickerItem != null) {
            // Stored because onItemClick passes it on to onStickerSelected.
            isRecent = stickerItem.isRecent();
            if (isRecent) {
                // The repository list replaces the new list and may be null, which the isEmpty
                // check below allows for.
                items = StickerRepository.getInstance(activity).getRecentStickers();
            } else if (stickerItem.getCount() > 0) {
                for (int i = 0; i < stickerItem.getCount(); i++) {
                    try {
                        // Fills the page's path format with the index; an index whose formatting
                        // throws is skipped.
                        String path = String.format(stickerItem.getPath(), i);
                        items.add(new StickerItem(path));
                    } catch (Throwable err) {
                    }
                }
            }
        }
        // addRecentSticker reads this to decide between building a grid and adding to the adapter.
        isEmpty = items == null || items.isEmpty();
        return items;
    }

    @Override
    protected void showItems(ArrayList<StickerItem> items) {
        super.showItems(items);
        // Inflated without being attached; it is added at the end, after the grid is set up.
        View root = activity.getLayoutInflater().inflate(R.layout.layout_icon_sticker_view, this, false);
        // if this group is locked, show lock view
        if (stickerItem != null && stickerItem.isLocked()) {
            lockView = root.findViewById(R.id.lock_view);
            lockView.setOnClickListener(null); // swallow all event
            TextView titleView = root.findViewById(R.id.title_sticker);
            View unlockButton = root.findViewById(R.id.btn_unlock);
            unlockButton.setOnClickListener(this);
            // Uses the page name, the same key that onRewarded saves with markUnlocked.
            if (!stickerItem.isLocked() || isUnlocked(stickerItem.getName())) {
                lockView.setVisibility(View.GONE);
            } else {
                String text = activity.getString(R.string.dialog_message_unlock_sticker_1) + ". " + activity.getString(R.string.dialog_message_unlock_sticker_2);
                titleView.setText(text);
                lockView.setVisibility(View.VISIBLE);
            }
        }
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 6));
        recyclerView.setHasFixedSize(true);

        // Each cell is a sixth of the screen width.
        stickerAdapter = new StickerAdapter(activity, items, columnWidth(6));
        stickerAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(stickerAdapter);
        setGravity(Gravity.TOP);
        addView(root);
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        // Only the unlock button is wired to this listener.
        if (id == R.id.btn_unlock) {
            ((SuperActivity) activity).showWatchAdDialog(R.layout.layout_unlock_sticker, new RewardCallback() {
                @Override
                public void onCancelled() {
                }

                @Override
                public void onRewarded(String reward, String status) {
                    try {
                        // Saving the unlock under the page name lets showItems hide the overlay
                        // the next time this page is built.
                        markUnlocked(stickerItem.getName());
                        stickerItem.setLocked(false);
                        lockView.setVisibility(View.GONE);
                    } catch (Throwable err) {
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // item stays null if no adapter exists yet; the hook is still called with it.
        StickerItem item = null;
        if (stickerAdapter != null) {
            // get selected sticker item
            item = stickerAdapter.getItem(position);
            if (item != null) {
                try {
                    if (!isUnlocked(stickerItem.getName()))
                        // save to recent group
                        StickerRepository.getInstance(activity).addRecent(item);
                } catch (Throwable err) {
                }
            }
        }
        onStickerSelected(item, position, isRecent);
    }

    public void onStickerSelected(StickerItem item, int position, boolean isRecent) {

    }

    /**
     * Moves a sticker to the front of this grid, matched by path. For example, with A, B, C shown,
     * adding B removes it from index 1 and inserts it at 0, giving B, A, C, while adding D gives
     * D, A, B, C. On an empty page it builds the grid with a single item instead. Any failure is
     * swallowed.
     */
    public void addRecentSticker(StickerItem item) {
        if (item == null) return;
        try {
            if (isEmpty) {
                isEmpty = false;
                ArrayList<StickerItem> items = new ArrayList<>();
                items.add(new StickerItem(item.getPath()));
                showItems(items);
            } else if (stickerAdapter != null) {
                // get all item inside adapter
                // check it exists or not
                // if exists then remove and add it again
                int count = stickerAdapter.getItemCount();
                for (int i = 0; i < count; i++) {
                    StickerItem adapterItem = stickerAdapter.getItem(i);
                    if (adapterItem != null && StringUtils.equals(item.getPath(), adapterItem.getPath())) {
                        stickerAdapter.removeItem(i, true);
                        break;
                    }
                }
                // A new StickerItem holding only the path is inserted, not the caller's object.
                stickerAdapter.addItem(0, new StickerItem(item.getPath()), true);
            }
        } catch (Throwable err) {
        }
    }

    private int columnWidth(int numColumns) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        return metrics.widthPixels / numColumns;
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }
}
