/*
 * Resolves the attribute in the context's theme, following references, and returns the raw data of
 * the TypedValue.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;

public class ThemeUtils {

    /**
     * The colorPrimary of the context's theme.
     */
    public static int getThemeColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, value, true);
        return value.data;
    }
}
