/*
 * Keeps the rows in one ArrayList that the subclasses change in place. The add and remove methods
 * tell the RecyclerView about a change only when asked to, and clear and addAll never do. For each
 * row, getItemViewType chooses the ad type, the loading type or the subclass's own type.
 * onCreateViewHolder builds a holder for that type, and onBindViewHolder sets up the click
 * handlers before it passes the row to the subclass's bind.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;

/**
 * RecyclerView adapter over a list of items. Subclasses build and bind their rows with either
 * onCreateItemHolder and onBindItemHolder, or with createItemViewHolder and bindItemViewHolder
 * when they use row types (getItemType). A ClickableItem row gets createLoadingViewHolder and
 * handles its own click; a NativeAdItem row is a container that the item fills with its ad. Every
 * other row reports clicks to the item listener.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The row type that getItemType returns unless a subclass overrides it. A subclass's own types
     * must not equal TYPE_LOADING or TYPE_AD, because onCreateViewHolder chooses the holder from
     * the number alone.
     */
    protected static final int TYPE_ITEM = 1001;
    protected static final int TYPE_LOADING = 1002;
    protected static final int TYPE_AD = 1004;

    private final Context context;
    private final ArrayList<T> items;
    private ItemListeners.ItemClickListener itemClickListener;

    public BaseListAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    /**
     * The list is kept, not copied.
     */
    public BaseListAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        // A null list is replaced by an empty one, so items is never null and getItemCount gives 0
        // for it.
        this.items = items != null ? items : new ArrayList<T>();
    }

    public Context getContext() {
        return context;
    }

    public void setOnItemClickListener(ItemListeners.ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public ArrayList<T> getItems() {
        return items;
    }

    /**
     * Null for a position outside the list.
     */
    public T getItem(int position) {
        // RecyclerView.NO_POSITION is -1, so a click on a row that is being removed finds a null
        // item here.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void clear() {
        // Sends no change notice, so the caller must notify the adapter after clearing.
        items.clear();
    }

    public void addAll(Collection<? extends T> newItems) {
        // Like clear, this sends no notice.
        items.addAll(newItems);
    }

    public void addItem(T item, boolean notify) {
        addItem(items.size(), item, notify);
    }

    public void addItem(int position, T item, boolean notify) {
        // ArrayList.add throws IndexOutOfBoundsException for a position below 0 or above size().
        items.add(position, item);
        if (notify) {
            notifyItemInserted(position);
        }
    }

    public void addItems(Collection<? extends T> newItems, boolean notify) {
        // The start is taken before the add. With 5 rows and 3 new ones, the notice covers
        // positions 5 to 7.
        int start = items.size();
        items.addAll(newItems);
        if (notify) {
            notifyItemRangeInserted(start, newItems.size());
        }
    }

    public void removeItem(int position, boolean notify) {
        // A position outside the list is ignored and sends no notice.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            if (notify) {
                notifyItemRemoved(position);
            }
        }
    }

    public int getItemType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        // An ad item takes the ad type even when it is also a ClickableItem. Only the other rows
        // reach getItemType.
        return item instanceof NativeAdItem ? TYPE_AD : item instanceof ClickableItem ? TYPE_LOADING : getItemType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            FrameLayout container = new FrameLayout(parent.getContext());
            // The width fills the list and the height wraps, so the container takes the size of
            // whatever bindAd puts into it.
            container.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new ItemListeners.ItemHolder(container);
        }
        return viewType == TYPE_LOADING ? createLoadingViewHolder(parent, viewType) : createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Ad rows get no click handlers and no subclass bind.
        if (getItem(position) instanceof NativeAdItem) {
            ((NativeAdItem) getItem(position)).bindAd((ViewGroup) holder.itemView, position);
            return;
        }
        // The handlers are set again on each bind. They read the adapter position when the click
        // happens, so a row that has moved since it was bound still reports its current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                T item = getItem(pos);
                if (item instanceof ClickableItem) {
                    ((ClickableItem) item).onClick(v, pos);
                } else if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(v, pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                // Returning false leaves the long press unhandled, which covers ClickableItem
                // rows, removed rows and a missing listener.
                if (itemClickListener == null || pos == RecyclerView.NO_POSITION || getItem(pos) instanceof ClickableItem) {
                    return false;
                }
                itemClickListener.onItemLongClick(v, pos);
                return true;
            }
        });
        // Loading rows are never passed to bindItemViewHolder. Only createLoadingViewHolder
        // prepares them.
        if (getItemViewType(position) != TYPE_LOADING) {
            bindItemViewHolder(holder, position);
        }
    }

    public ItemListeners.ItemHolder createLoadingViewHolder(ViewGroup parent, int viewType) {
        // By default, loading rows are built like normal rows.
        return createItemViewHolder(parent, viewType);
    }

    public ItemListeners.ItemHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItemHolder(holder, position);
    }

    public ItemListeners.ItemHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        // A subclass must override one of the create methods, or building its first row throws
        // here.
        throw new UnsupportedOperationException("override onCreateItemHolder or createItemViewHolder");
    }

    public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
