package unnamed;

import java.io.Closeable;

public class IoUtils {

    /**
     * Closes a stream that may be null, ignoring any error.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable t) {
                //ignore
            }
        }
    }
}
