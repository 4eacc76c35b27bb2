/*
 * Lists crop options as text rows, where only the row at selectedPosition shows its marker image.
 * The constructor resolves the primary color once and builds fixed tints from it. onBindItemHolder
 * uses selectedPosition to choose the marker's visibility and tint, and setSelectedPosition
 * redraws the whole list.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaren.s2quotes.textonphoto.R;

import java.util.ArrayList;

public class SimpleCropAdapter extends BaseListAdapter<String> {

    private ColorStateList normalTint;
    private ColorStateList selectedTint;
    private ColorStateList textColor;
    private int primaryColor;
    private int selectedPosition;
    public SimpleCropAdapter(Context context, ArrayList<String> data, int selectedPosition) {
        super(context, data);
        this.selectedPosition = selectedPosition;

        primaryColor = ContextCompat.getColor(context, R.color.colorPrimary);
        // valueOf gives one color for every state, so these tints do not change on press or focus.
        selectedTint = ColorStateList.valueOf(primaryColor);
        normalTint = ColorStateList.valueOf(Color.WHITE);

        // The first matching state wins and the empty array is the default, so it must stay last.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed}, // pressed
                new int[] { android.R.attr.state_focused }, // focused
                new int[] {}
        };
        int[] colors = new int[] {
                primaryColor,
                primaryColor,
                Color.WHITE
        };
        //Focused and pressed states using primary color, Default state using Color.WHITE
        textColor = new ColorStateList(states, colors);
    }

    @Override
    public ItemListeners.ItemHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return new CropHolder(LayoutInflater.from(getContext()).inflate(R.layout.list_simple_crop_item, parent, false));
    }

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
        String item = getItem(position);
        if(item == null || !(holder instanceof CropHolder)) {
            return;
        }
        CropHolder h = (CropHolder) holder;
        h.desc.setText(item);

        // Unselected rows hide the marker with GONE, so it takes no layout space.
        h.thumb.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
        ImageViewCompat.setImageTintList(h.thumb, selectedPosition == position ? selectedTint : normalTint);
    }

    public void setSelectedPosition(int position) {
        // Accepts any position without a range check. notifyDataSetChanged rebinds every visible
        // row, unlike FilterAdapter, which rebinds only the old and new rows.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    private static class CropHolder extends ItemListeners.ItemHolder {

        ImageView thumb;
        TextView desc;

        CropHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.image_thumb);
            desc = itemView.findViewById(R.id.desc);
        }
    }
}
