package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The item callbacks and the view holder base of BaseListAdapter.
 */
public class ItemListeners {

    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(View itemView) {
            super(itemView);
        }
    }
}
