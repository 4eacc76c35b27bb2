package com.aldaren.s2quotes.textonphoto.widget.text;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * Test helper: an activity holding the text on the photo (a StrokedTextView) above a tool, as the
 * editor holds them, and the user's hands on the color picker and on views.
 */
public final class TextHost {
    public final Activity activity;
    public final StrokedTextView text;

    private final LinearLayout root;

    public TextHost() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        text = new StrokedTextView(activity);
        text.setTextSize(30);
        text.setText("Hello brave world");
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        idle();
    }

    /** Shows a tool below the text, as the editor opens it. */
    public void show(View tool) {
        root.addView(tool, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work off the main thread (a load, a download) to show its result. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
            idle();
        }
    }

    /** The first RecyclerView in a view tree, or null. */
    public static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Clicks the row of a list at an adapter position. */
    public static void clickRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Touches a view at a point of its own and lifts the finger there. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Types a color into the open color picker and presses its select button. */
    public void pickColor(String hex) {
        activity.getFragmentManager().executePendingTransactions();
        idle();
        ColorPickerDialog picker = (ColorPickerDialog) activity.getFragmentManager().findFragmentByTag("ColorPickerDialog");
        assertNotNull(picker);
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        EditText hexText = (EditText) dialog.findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_hex);
        hexText.requestFocus();
        hexText.setText(hex);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
