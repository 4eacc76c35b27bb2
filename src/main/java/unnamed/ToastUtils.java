/*
 * Shows a short toast; a null context shows nothing.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, int resId) {
        if (context != null) {
            // Resolves the string resource, then shows it through the text form.
            showToast(context, context.getString(resId));
        }
    }

    public static void showToast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
