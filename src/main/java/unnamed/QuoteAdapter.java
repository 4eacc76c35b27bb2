/*
 * Shows plain quote strings in a list, one text row per string, with row backgrounds alternating
 * between two colors.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldaren.s2quotes.textonphoto.R;

import java.util.ArrayList;

public class QuoteAdapter extends BaseListAdapter<String> {
    public QuoteAdapter(Context context, ArrayList<String> data) {
        super(context, data);
    }

    @Override
    public ItemListeners.ItemHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return new QuoteHolder(LayoutInflater
                .from(getContext()).inflate(R.layout.quote_list_item_1, parent, false));
    }

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
        String quote = getItem(position);
        if(quote == null || !(holder instanceof QuoteHolder)) {
            return;
        }

        QuoteHolder h = (QuoteHolder) holder;
        h.text.setText(quote);
        // Even positions get the first color and odd positions the second. The color is set on
        // every bind because a recycled holder can move between even and odd positions.
        h.itemView.setBackgroundColor(position % 2 == 0 ? 0xFF35464E : 0xFF263238);
    }

    private static class QuoteHolder extends ItemListeners.ItemHolder {

        private TextView text;
        QuoteHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text1);
        }
    }
}
