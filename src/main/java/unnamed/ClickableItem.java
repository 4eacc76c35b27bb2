package unnamed;

import android.view.View;

/**
 * A list row that handles its own click instead of the adapter's item listener, such as a row
 * that shows a download in progress. BaseListAdapter builds its view with createLoadingViewHolder.
 */
public interface ClickableItem {
    void onClick(View clicked, int position);
}
