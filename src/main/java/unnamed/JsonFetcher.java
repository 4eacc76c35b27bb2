/*
 * Gets JSON text from an HTTP URL or from a file in the app's cache directory, and writes text
 * back to that directory. fetchJson and loadCachedJson parse what fetchString and readCache
 * return. Both reading paths end in readStream, which decodes UTF-8 in chunks. Most errors are
 * swallowed and reported as null, so callers check the result instead of catching exceptions.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class JsonFetcher {

    /**
     * Returns null when the download fails, the body is empty or the text is not a JSON object.
     */
    public static JSONObject fetchJson(String jsonUrl) {
        try {
            String json = fetchString(jsonUrl);
            if(!TextUtils.isEmpty(json)) {
                return new JSONObject(json);
            }
        } catch(Throwable t) {
            //ignore
        }
        return null;
    }

    public static JSONObject loadCachedJson(Context context, String fileName) {
        try {
            String json = readCache(context, fileName);
            if(!TextUtils.isEmpty(json)) {
                return new JSONObject(json);
            }
        } catch(Throwable t) {
            //ignore
        }
        return null;
    }

    public static String fetchString(String requestUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            // Sends a fixed User-Agent and waits up to 20 seconds to connect and up to 20 seconds
            // for each read.
            conn.setRequestProperty("User-Agent", "APP_CAT_FACE");
            conn.setDoInput(true);
            conn.setReadTimeout(20 * 1000);
            conn.setConnectTimeout(20 * 1000);
            conn.connect();
            // Only a 200 response is read; any other status, such as 404, falls through to null.
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // readStream keeps whatever it read before an error, so a connection dropped
                // mid-body returns partial text, which fetchJson may then fail to parse.
                return readStream(conn.getInputStream(), 1024);
            }
        } catch(Throwable t) {
            //ignore
        } finally {
            if(conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Returns null when the file is missing, unreadable or cannot be opened.
     */
    public static String readCache(Context context, String fileName) {
        try {
            ensureCacheDir(context);
            File file = new File(context.getCacheDir(), fileName);
            if(file.exists() && file.canRead()) {
                return readStream(new FileInputStream(file), 1024);
            }
        } catch(Throwable t) {
            //ignore
        }
        return null;
    }

    public static void ensureCacheDir(Context context) {
        if(!context.getCacheDir().exists()) {
            context.getCacheDir().mkdirs();
        }
    }

    /**
     * Returns the file's modification time in milliseconds, or 0 when the file is missing, so a
     * missing cache counts as older than any real timestamp.
     */
    public static long cacheLastModified(Context context, String fileName) {
        File file = new File(context.getCacheDir(), fileName);
        if(file.exists()) {
            return file.lastModified();
        }
        return 0;
    }

    /**
     * Replaces any existing file of that name instead of appending. Failures, including null
     * content, are printed and dropped, and a failed write can leave a partial file.
     */
    public static void writeCache(Context context, String content, String fileName) {
        FileOutputStream out = null;
        try {
            ensureCacheDir(context);
            out = new FileOutputStream(new File(context.getCacheDir(), fileName));
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Reads bufferSize chars at a time until read returns -1. An error mid-stream returns the text
     * read so far. bufferSize must be positive, because a zero-length buffer makes read return 0
     * and the loop never ends. The given stream is closed here.
     */
    public static String readStream(InputStream is, int bufferSize) {
        InputStreamReader reader = null;
        char[] buffer = new char[bufferSize];
        StringBuilder builder = new StringBuilder();
        try {
            reader = new InputStreamReader(is, StandardCharsets.UTF_8);
            int count = reader.read(buffer);
            while(count != -1) {
                builder.append(buffer, 0, count);
                count = reader.read(buffer);
            }
        } catch(Throwable t) {
            //ignore
        } finally {
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(is);
        }
        return builder.toString();
    }
}
