/*
 * Shows album images as square thumbnails, loading each item's image path through Glide. The
 * two-argument constructor delegates with a new empty list. The thumbnail size is fixed for each
 * holder when its row is inflated.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.glide.GlideApp;
import com.aldaren.s2quotes.textonphoto.glide.GlideOptions;

import java.util.ArrayList;

public class ImageListAdapter extends BaseListAdapter<AlbumItem> {
    private int thumbWidth;

    public ImageListAdapter(Context context, int thumbWidth) {
        this(context, new ArrayList<AlbumItem>(), thumbWidth);
    }
    public ImageListAdapter(Context context, ArrayList<AlbumItem> data, int thumbWidth) {
        super(context, data);
        this.thumbWidth = thumbWidth;
    }

    @Override
    public ItemListeners.ItemHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(getContext())
                .inflate(R.layout.list_image_photo_item, parent, false), thumbWidth);
    }

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumItem item = getItem(position);
        // Rows whose item is null, or whose holder is some other type, keep whatever they last
        // showed.
        if(item == null || !(holder instanceof ImageHolder)) {
            return;
        }
        ImageHolder h = (ImageHolder) holder;

        // Same request as the other photo adapters: a one-tenth-size preview, center crop, no
        // animation and the application context.
        GlideApp.with(getContext().getApplicationContext())
                .asBitmap()
                .thumbnail(0.1f)
                .load(item.getImagePath())
                .apply(GlideOptions.centerCropTransform())
                .apply(GlideOptions.noAnimation())
                .into(h.thumb);
    }

    private static class ImageHolder extends ItemListeners.ItemHolder {

        ImageView thumb;

        ImageHolder(View itemView, int thumbWidth) {
            super(itemView);
            thumb = itemView.findViewById(R.id.image_thumb);
            // A positive thumbWidth overrides both layout dimensions in pixels, so 200 gives a 200
            // by 200 cell. Otherwise the layout's size stands.
            if(thumbWidth > 0) {
                thumb.getLayoutParams().width = thumbWidth;
                thumb.getLayoutParams().height = thumbWidth;
            }
        }
    }
}
