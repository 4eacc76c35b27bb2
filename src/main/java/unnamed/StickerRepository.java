package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The stickers picked last, newest first, kept in the preferences so they survive a restart.
 */
public class StickerRepository {
    private final SharedPreferences prefs;

    private StickerRepository(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("stickers", Context.MODE_PRIVATE);
    }

    /**
     * The list lives in the preferences, so every instance sees the same stickers.
     */
    public static StickerRepository getInstance(Context context) {
        return new StickerRepository(context);
    }

    public ArrayList<StickerItem> getRecentStickers() {
        ArrayList<StickerItem> items = new ArrayList<>();
        for (String path : readPaths()) {
            items.add(new StickerItem(path));
        }
        return items;
    }

    /**
     * Puts the sticker first; an earlier entry with the same path is dropped.
     */
    public void addRecent(StickerItem item) {
        if (item == null || StringUtils.isEmpty(item.getPath())) {
            return;
        }
        ArrayList<String> paths = readPaths();
        paths.remove(item.getPath());
        paths.add(0, item.getPath());
        prefs.edit().putString("recent", new JSONArray(paths).toString()).apply();
    }

    private ArrayList<String> readPaths() {
        ArrayList<String> paths = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString("recent", "[]"));
            for (int i = 0; i < array.length(); i++) {
                paths.add(array.getString(i));
            }
        } catch (Throwable t) {
            //ignore: an unreadable list starts again empty
        }
        return paths;
    }
}
