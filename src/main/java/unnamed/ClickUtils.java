/*
 * Sets a click listener on a view that may be absent, so callers need no null check.
 */
package unnamed;

import android.view.View;

public class ClickUtils {

    /**
     * A missing view is skipped.
     */
    public static void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
