/*
 * Shows background items as square thumbnails that Glide loads from each item's thumbnail URL. The
 * thumb width given to the constructor is passed to every ThumbHolder when its row is inflated. It
 * therefore sizes the views once per holder, not on each bind.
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

public class ImageGridAdapter extends BaseListAdapter<BackgroundItem> {

    /**
     * Side length applied to each thumbnail view; zero or less keeps the size from the layout
     * file.
     */
    private int thumbWidth;
    public ImageGridAdapter(Context context, ArrayList<BackgroundItem> data, int thumbWidth) {
        super(context, data);
        this.thumbWidth = thumbWidth;
    }

    @Override
    public ItemListeners.ItemHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return new ThumbHolder(LayoutInflater.from(getContext()).inflate(R.layout.list_image_photo_item, parent, false), thumbWidth);
    }

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
        BackgroundItem item = getItem(position);
        if(item == null || !(holder instanceof ThumbHolder)) {
            return;
        }

        ThumbHolder h = (ThumbHolder) holder;
        // Loads a one-tenth-size preview first, center-crops to fill the square and skips the
        // fade-in. The application context keeps the request independent of the screen.
        GlideApp.with(getContext().getApplicationContext())
                .asBitmap()
                .thumbnail(0.1f)
                .load(item.getThumbUrl())
                .apply(GlideOptions.centerCropTransform())
                .apply(GlideOptions.noAnimation())
                .into(h.thumb);
    }

    private static class ThumbHolder extends ItemListeners.ItemHolder {

        ImageView thumb;

        ThumbHolder(View itemView, int thumbWidth) {
            super(itemView);
            thumb = itemView.findViewById(R.id.image_thumb);
            // Width and height are both set to thumbWidth, which makes the cell square. This runs
            // before the view is attached, so the first layout already uses the new size.
            if(thumbWidth > 0) {
                thumb.getLayoutParams().width = thumbWidth;
                thumb.getLayoutParams().height = thumbWidth;
            }
        }
    }
}
