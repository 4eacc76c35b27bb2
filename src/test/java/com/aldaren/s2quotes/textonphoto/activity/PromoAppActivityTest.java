/*
 * Checks the promo screen against a package manager in which only the second promoted app is
 * installed with a launcher activity. The list shows four promos, and tapping a row opens its
 * store page. Each row's button either launches the installed app or opens the store page of an
 * app that is missing. Started activities are read back in order from the activity's shadow, so
 * each assertion consumes the intent of the click just before it.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import static com.aldaren.s2quotes.textonphoto.TestHelper.laidOut;
import static com.aldaren.s2quotes.textonphoto.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.TestHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PromoAppActivityTest {

    @Rule
    public final TestHelper helper = new TestHelper();

    @Test
    public void listsThePromoFeedAndOpensTheAppOrItsStorePage() throws Exception {
        // The second promoted app is installed and can be launched.
        ShadowPackageManager pm = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.promo.app2";
        pm.installPackage(info);
        // Installing the package alone gives no launch intent. Registering this activity with a
        // MAIN filter in the LAUNCHER category lets the screen resolve one, and the test later
        // expects exactly this component to start.
        ComponentName main = new ComponentName("com.example.promo.app2", "com.example.promo.app2.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);

        PromoAppActivity activity = Robolectric.buildActivity(PromoAppActivity.class).setup().get();
        ViewGroup container = activity.findViewById(R.id.layout_promo);
        // The list is found by position, two levels down in the promo layout. The wait polls until
        // it appears there rather than assuming it exists right after setup.
        waitFor(() -> ((ViewGroup) container.getChildAt(0)).getChildAt(0) instanceof RecyclerView);
        RecyclerView list = laidOut((RecyclerView) ((ViewGroup) container.getChildAt(0)).getChildAt(0));
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Sky Notes", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // A row opens the promo's link; the button launches the app when it is installed.
        list.getChildAt(0).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.promo.app1",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Row 1 is the installed package, so its button carries the open-app label instead of the
        // install label.
        TextView open = list.getChildAt(1).findViewById(R.id.btn_install);
        assertEquals(activity.getString(R.string.label_button_open_app), open.getText().toString());
        open.performClick();
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        // Row 2's package is not installed, so its button falls back to the store link, like a row
        // tap does.
        list.getChildAt(2).findViewById(R.id.btn_install).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.promo.app3",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
