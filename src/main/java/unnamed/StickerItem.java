package unnamed;

/**
 * Either a sticker pack of the feed (a name, a path pattern formatted with 0 to getCount()-1, and
 * a lock), the "recent" pack, or a single sticker given by its path.
 */
public class StickerItem {
    private final boolean recent;
    private final String name;
    private final String path;
    private final int count;
    private boolean locked;

    public StickerItem(String path) {
        this(false, null, path, 0, false);
    }

    public StickerItem(boolean recent, String name) {
        this(recent, name, null, 0, false);
    }

    public StickerItem(String name, String path, int count, boolean locked) {
        this(false, name, path, count, locked);
    }

    private StickerItem(boolean recent, String name, String path, int count, boolean locked) {
        this.recent = recent;
        this.name = name;
        this.path = path;
        this.count = count;
        this.locked = locked;
    }

    public boolean isRecent() {
        return recent;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getCount() {
        return count;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
