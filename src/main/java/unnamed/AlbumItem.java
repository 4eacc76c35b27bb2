package unnamed;

/**
 * A picture folder (its name, a cover picture and its path) or a single picture.
 */
public class AlbumItem {
    private String name;
    private String imagePath;
    private String folderPath;

    public AlbumItem() {
    }

    public AlbumItem(String name, String imagePath, String folderPath) {
        this.name = name;
        this.imagePath = imagePath;
        this.folderPath = folderPath;
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getFolderPath() {
        return folderPath;
    }
}
