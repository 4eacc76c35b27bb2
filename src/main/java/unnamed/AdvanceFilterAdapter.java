/*
 * Binds FilterEffect items into rows that show a Glide-loaded thumbnail, the item's name on its
 * colour and a lock view, and tracks one selected position. Selection is shown through the row
 * view's selected state. setSelectedPosition refreshes only the old and new rows, and those rows
 * then rebind from the stored position. Row creation and item access come from BaseListAdapter.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.glide.GlideApp;
import com.aldaren.s2quotes.textonphoto.widget.LockShapeView;

import java.util.ArrayList;

/**
 * Strip of feed filters: thumbnail, name on the filter's colour, lock badge, and a frame around
 * the selected row.
 */
public class AdvanceFilterAdapter extends BaseListAdapter<FilterEffect> {

    /**
     * A row index, not an item, so it is not shifted when items are added or removed.
     */
    private int selectedPosition;

    public AdvanceFilterAdapter(Context context, ArrayList<FilterEffect> data, int selectedPosition) {
        super(context, data);
        this.selectedPosition = selectedPosition;
    }

    @Override
    public ItemListeners.ItemHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return new FilterHolder(LayoutInflater.from(getContext()).inflate(R.layout.list_advance_filter_item, parent, false));
    }

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
        FilterEffect item = getItem(position);
        // Null items and holders of another type are skipped, so such a row keeps whatever it
        // showed before.
        if (item == null || !(holder instanceof FilterHolder)) {
            return;
        }
        FilterHolder h = (FilterHolder) holder;
        // This is set on every bind because recycled rows carry over their previous selected
        // state.
        h.itemView.setSelected(selectedPosition == position);
        h.title.setText(item.getName());
        h.title.setBackgroundColor(item.getColor());
        h.lock.setLockType(item.getLockState().getValue());
        GlideApp.with(getContext()).load(item.getThumbUrl()).into(h.thumb);
    }

    public void setSelectedPosition(int position) {
        int previousPos = selectedPosition;
        selectedPosition = position;
        // Rebinding both rows moves the mark. For example, going from 2 to 5 redraws rows 2 and 5
        // only.
        notifyItemChanged(previousPos);
        notifyItemChanged(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private static class FilterHolder extends ItemListeners.ItemHolder {

        ImageView thumb;
        TextView title;
        LockShapeView lock;

        /**
         * The child views are looked up once for each holder, not on every bind.
         */
        FilterHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.image_thumb);
            title = itemView.findViewById(R.id.title);
            lock = itemView.findViewById(R.id.lock_view);
        }
    }
}
