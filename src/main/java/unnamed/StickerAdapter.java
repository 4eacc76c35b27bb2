/*
 * Shows stickers as square thumbnails, loading each sticker's path with Glide. The thumbnail width
 * from the constructor is applied once per holder when its row is inflated.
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

public class StickerAdapter extends BaseListAdapter<StickerItem> {
    private int thumbWidth;
    public StickerAdapter(Context context, ArrayList<StickerItem> data, int thumbWidth) {
        super(context, data);
        this.thumbWidth = thumbWidth;
    }

    @Override
    public ItemListeners.ItemHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return new StickerHolder(LayoutInflater
                .from(getContext()).inflate(R.layout.list_sticker_item, parent, false), thumbWidth);
    }

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
        StickerItem item = getItem(position);
        if(item == null) {
            return;
        }
        // Relies on every holder coming from onCreateItemHolder, which here creates StickerHolder.
        StickerHolder h = (StickerHolder) holder;

        // No crop transform or preview thumbnail is requested, so the image keeps the scaling set
        // on the view in its layout. The request uses the adapter's context, not the application
        // context.
        GlideApp.with(getContext())
                .asBitmap()
                .load(item.getPath())
                .apply(GlideOptions.noAnimation())
                .into(h.thumb);
    }

    private static class StickerHolder extends ItemListeners.ItemHolder {
        ImageView thumb;

        StickerHolder(View itemView, int thumbWidth) {
            super(itemView);
            thumb = itemView.findViewById(R.id.image_thumb);
            // A positive thumbWidth sets both dimensions in pixels, so 150 gives a 150 by 150
            // cell; zero or less leaves the layout's size.
            if(thumbWidth > 0) {
                thumb.getLayoutParams().width = thumbWidth;
                thumb.getLayoutParams().height = thumbWidth;
            }
        }
    }
}
