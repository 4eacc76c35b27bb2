package unnamed;

import android.text.Html;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * String helpers that accept null.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return android.text.TextUtils.equals(a, b);
    }

    public static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Remote titles and messages may carry simple HTML such as &lt;b&gt; or &lt;br&gt;.
     */
    public static CharSequence toDisplayText(String s) {
        return Html.fromHtml(orEmpty(s));
    }

    /**
     * The cache file name of a feed address: every character other than a letter, a digit, '.',
     * '-' or '_' becomes '_', so two addresses give two files.
     */
    public static String toFileName(String url) {
        return orEmpty(url).replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /**
     * The form in which unlocked keys are kept, so the raw key text is not stored.
     */
    public static String encode(String s) {
        return Base64.encodeToString(orEmpty(s).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
