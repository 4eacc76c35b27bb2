/*
 * Builds the list of filter effects from a JSON response. For each object it reads the name, icon,
 * lock value, adjust flag, color and path into a FilterEffect.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterLoader extends JsonLoader {
    @Override
    protected Object parseResponse(JSONObject response) {
        return parseFilters(response);
    }

    public FilterLoader(Context context, String fileName) {
        super(context, fileName);
    }

    /**
     * Returns an empty list, never null, for a null response, a status other than 1 or a missing
     * data array. Entries that are not objects are skipped.
     */
    protected ArrayList<FilterEffect> parseFilters(JSONObject response) {
        ArrayList<FilterEffect> list = new ArrayList<>();
        if(response == null) {
            return list;
        }
        int status = response.optInt("status");
        if(status != 1) {
            return list;
        }
        JSONArray data = response.optJSONArray("data");
        if(data == null) {
            return list;
        }
        for(int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if(item != null) {
                FilterEffect filter = new FilterEffect(item.optString("name", ""),
                        item.optString("icon", ""),
                        toLockState(item.optInt("lock")),
                        item.optBoolean("adjust"));
                filter.setColor(parseColor(item.optString("color")));
                filter.setPath(item.optString("path", ""));
                list.add(filter);
            }
        }
        return list;
    }

    /**
     * Compares the stored integer against the LOCKED and UNLOCKED values. Any number that matches
     * neither becomes NONE.
     */
    private LockState toLockState(int value) {
        LockState lockState = LockState.NONE;
        if(value == LockState.LOCKED.getValue()) {
            lockState = LockState.LOCKED;
        } else if(value == LockState.UNLOCKED.getValue()) {
            lockState = LockState.UNLOCKED;
        }
        return lockState;
    }

    /**
     * Color.parseColor accepts forms such as "#FF0000". A missing or unparsable string throws, and
     * the catch turns that into Color.TRANSPARENT, so one bad color does not abort parsing of the
     * list.
     */
    private int parseColor(String color) {
        try {
            return color != null ? Color.parseColor(color) : Color.TRANSPARENT;
        } catch(Throwable th) {
            //ignore
        }
        return Color.TRANSPARENT;
    }

}
