/*
 * Shows album entries in a RecyclerView list. Each row has the album name, its folder path and a
 * thumbnail that Glide loads from the album's image path. onCreateItemHolder inflates a row and
 * keeps its views in an AlbumHolder, and onBindItemHolder fills those views for the item at a
 * position.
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
import com.aldaren.s2quotes.textonphoto.glide.GlideOptions;

public class AlbumAdapter extends BaseListAdapter<AlbumItem> {

    public AlbumAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemListeners.ItemHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return new AlbumHolder(LayoutInflater.from(getContext())
                .inflate(R.layout.list_image_album_item, parent, false));
    }

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumItem item = getItem(position);
        // A null item leaves the recycled row showing whatever it was last bound to.
        if(item == null) {
            return;
        }
        AlbumHolder h = (AlbumHolder) holder;
        h.title.setText(item.getName());
        h.desc.setText(item.getFolderPath());
        // The application context keeps the load independent of the hosting screen.
        // thumbnail(0.1f) first shows a one-tenth-size preview, and the image is center-cropped
        // with no fade-in.
        GlideApp.with(getContext().getApplicationContext())
                .asBitmap()
                .thumbnail(0.1f)
                .load(item.getImagePath())
                .apply(GlideOptions.centerCropTransform())
                .apply(GlideOptions.noAnimation())
                .into(h.thumb);
    }

    private static class AlbumHolder extends ItemListeners.ItemHolder {
        private ImageView thumb;
        private TextView title;
        private TextView desc;
        AlbumHolder(View itemView) {
            super(itemView);

            thumb = itemView.findViewById(R.id.image_thumb);
            title = itemView.findViewById(R.id.title);
            desc = itemView.findViewById(R.id.desc);
        }
    }
}
