package com.aldaren.s2quotes.textonphoto.widget.text;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.aldaren.s2quotes.textonphoto.ContentServer;
import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.activity.GPUImageActivity;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the editor with the text on the photo (its StrokedTextView), its text tools, and
 * the user's hands on the color picker and on views.
 */
public final class TextHost {
    public final Activity activity;
    public final StrokedTextView text;

    public TextHost() throws IOException, InterruptedException {
        ContentServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GPUImageActivity.class)
                .putExtra("KEY_TEXT", "Hello brave world")
                .putExtra("KEY_DATA_RESULT", "http://127.0.0.1:8731/backgrounds/2/bg_0.png");
        activity = Robolectric.buildActivity(GPUImageActivity.class, intent).setup().get();
        text = (StrokedTextView) activity.findViewById(R.id.text_view);
        idle();
    }

    /** Opens a tool of the text editor as the user does (the text tool, then the tool's icon) and returns it. */
    public View openTextTool(int icon) {
        activity.findViewById(R.drawable.ic_navigation_text).performClick();
        idle();
        RecyclerView tools = findList(activity.findViewById(R.id.parent_tab_view));
        for (int i = 0; activity.findViewById(icon) == null && i < tools.getAdapter().getItemCount(); i++) {
            tools.scrollToPosition(i);
            idle();
        }
        activity.findViewById(icon).performClick();
        idle();
        return ((ViewGroup) activity.findViewById(R.id.parent_tab_view)).getChildAt(0);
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
