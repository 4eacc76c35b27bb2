/*
 * Shows promoted apps in a list. Each row has a title, an icon loaded by Glide and a button
 * labelled open or install depending on whether the app is present. Subclasses pass in the row
 * layout, which needs image_thumb, title and btn_install views, and must implement onPromoClick to
 * act on the button.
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

import java.util.ArrayList;

public abstract class PromoAdapter extends BaseListAdapter<PromoItem> {

    private int layoutResId;

    public PromoAdapter(Context context, int layoutResId, ArrayList<PromoItem> data) {
        super(context, data);
        this.layoutResId = layoutResId;
    }

    @Override
    public ItemListeners.ItemHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return new PromoHolder(LayoutInflater.from(getContext())
                .inflate(layoutResId, parent, false));
    }

    /**
     * Receives the clicked button and the promo bound to that row.
     */
    public abstract void onPromoClick(View v, PromoItem item);
    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
        final PromoItem promo = getItem(position);
        if(promo == null || !(holder instanceof PromoHolder)) {
            return;
        }
        PromoHolder h = (PromoHolder) holder;
        h.title.setText(promo.getTitle());
        // The label is chosen on each bind, so after an install it changes only once the row is
        // rebound.
        h.installButton.setText(AppUtils.isAppInstalled(getContext(), promo.getPackageName())
                ? R.string.label_button_open_app : R.string.label_button_install_app);

        // Uses the adapter's own context rather than the application context, so the request
        // follows that context's lifecycle.
        GlideApp.with(getContext())
                .asBitmap()
                .load(promo.getIconUrl())
                .apply(GlideOptions.defaultOptions())
                .into(h.thumb);

        // A new listener is attached on every bind and captures this bind's promo, so a recycled
        // holder reports the item it currently shows.
        h.installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPromoClick(v, promo);
            }
        });

    }

    private static class PromoHolder extends ItemListeners.ItemHolder {
        private ImageView thumb;
        private TextView title;
        private TextView installButton;
        PromoHolder(View itemView) {
            super(itemView);

            thumb = itemView.findViewById(R.id.image_thumb);
            title = itemView.findViewById(R.id.title);
            installButton = itemView.findViewById(R.id.btn_install);
        }
    }
}
