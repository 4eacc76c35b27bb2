package unnamed;

import java.io.InputStream;
import java.util.Properties;

/**
 * Strings of the app that are looked up by number, such as the addresses of the content feeds.
 * They are read from the settings file string_table.properties that ships with the app.
 */
public class StringTable {
    private static Properties table;

    /**
     * Null for an id that the settings file lacks.
     */
    public static synchronized String getString(int id) {
        if (table == null) {
            Properties properties = new Properties();
            InputStream in = StringTable.class.getResourceAsStream("/string_table.properties");
            try {
                properties.load(in);
            } catch (Throwable t) {
                //ignore: every id then reads as null
            } finally {
                IoUtils.closeQuietly(in);
            }
            table = properties;
        }
        return table.getProperty(String.valueOf(id));
    }

    public static String format(int id, Object... args) {
        return String.format(getString(id), args);
    }
}
