/*
 * Shows basic filters as a single-selection list, each row with a title and a CircleBarImageView
 * thumbnail that displays the filter's progress. The constructor builds the color state lists
 * once. onBindItemHolder gives the row at selectedPosition the primary color and the other rows
 * state-dependent colors. setSelectedPosition moves the highlight by rebinding only the old row
 * and the new row.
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
import android.widget.TextView;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.widget.CircleBarImageView;

import java.util.ArrayList;

public class FilterAdapter extends BaseListAdapter<BasicFilterItem> {

    private ColorStateList normalTint;
    private ColorStateList selectedTint;
    private ColorStateList textColor;
    private int primaryColor;
    /**
     * Index of the highlighted row. Nothing here checks it against the data size, so a value
     * outside the list highlights no row.
     */
    private int selectedPosition;
    public FilterAdapter(Context context, ArrayList<BasicFilterItem> data, int selectedPosition) {
        super(context, data);
        this.selectedPosition = selectedPosition;

        primaryColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        // ColorStateList uses the first entry whose states match, so pressed wins over focused.
        // The empty array is the fallback for every other state and must stay last.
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

        //For tinting the selected thumb
        colors = new int[] {
                primaryColor,
                primaryColor,
                primaryColor
        };
        //Same states as above, but apply only primary color tint
        selectedTint = new ColorStateList(states, colors);

        //Tint for unselected thumbs
        colors = new int[] {
                primaryColor,
                primaryColor,
                Color.WHITE
        };
        normalTint = new ColorStateList(states, colors);
    }

    @Override
    public ItemListeners.ItemHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return new FilterHolder(LayoutInflater.from(getContext()).inflate(R.layout.list_basic_filter_item, parent, false));
    }

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
        BasicFilterItem item = getItem(position);
        if(item == null || !(holder instanceof FilterHolder)) {
            return;
        }
        FilterHolder h = (FilterHolder) holder;
        // The selected row gets a plain primary color, so it stays highlighted whether or not it
        // is pressed or focused. Other rows turn primary only while pressed or focused.
        if(selectedPosition == position) {
            h.title.setTextColor(primaryColor);
        } else {
            h.title.setTextColor(textColor);
        }

        h.title.setText(item.getTitle());
        h.thumb.setImageResource(item.getImageRes());
        h.thumb.setProgress(item.getProgress());
        // The tint is set on every bind because holders are recycled. A holder last used for the
        // selected row would otherwise keep the selected tint.
        ImageViewCompat.setImageTintList(h.thumb, selectedPosition == position ? selectedTint : normalTint);
    }

    public void setSelectedPosition(int position) {
        int previousPos = selectedPosition;
        selectedPosition = position;
        // Both the previous row and the new row are rebound, and picking the row that is already
        // selected rebinds it twice. For example, moving from 2 to 5 redraws row 2 with the normal
        // tint and row 5 with the selected tint.
        notifyItemChanged(previousPos);
        notifyItemChanged(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private static class FilterHolder extends ItemListeners.ItemHolder {

        CircleBarImageView thumb;
        TextView title;

        FilterHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.image_thumb);
            title = itemView.findViewById(R.id.title);
        }
    }
}
