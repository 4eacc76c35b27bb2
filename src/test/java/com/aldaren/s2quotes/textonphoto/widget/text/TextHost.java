package com.aldaren.s2quotes.textonphoto.widget.text;

import static com.aldaren.s2quotes.textonphoto.TestHelper.click;
import static com.aldaren.s2quotes.textonphoto.TestHelper.findList;
import static com.aldaren.s2quotes.textonphoto.TestHelper.idle;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.TestHelper;
import com.aldaren.s2quotes.textonphoto.activity.GPUImageActivity;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the editor with the text on the photo (its StrokedTextView), its text tools, and
 * the user's hands on the color picker.
 */
public final class TextHost {
    public final Activity activity;
    public final StrokedTextView text;

    /** Opens the editor and waits for its picture, whose loading dialog would stand over the text tools' dialogs. */
    public TextHost() {
        activity = TestHelper.openEditor(new Intent(RuntimeEnvironment.getApplication(), GPUImageActivity.class)
                .putExtra("KEY_TEXT", "Hello brave world")
                .putExtra("KEY_DATA_RESULT", "http://127.0.0.1:8731/backgrounds/2/bg_0.png"));
        text = (StrokedTextView) activity.findViewById(R.id.text_view);
    }

    /** Opens a tool of the text editor as the user does (the text tool, then the tool's icon) and returns it. */
    public View openTextTool(int icon) {
        click(activity.findViewById(R.drawable.ic_navigation_text));
        RecyclerView tools = findList(activity.findViewById(R.id.parent_tab_view));
        for (int i = 0; activity.findViewById(icon) == null && i < tools.getAdapter().getItemCount(); i++) {
            tools.scrollToPosition(i);
            idle();
        }
        click(activity.findViewById(icon));
        return ((ViewGroup) activity.findViewById(R.id.parent_tab_view)).getChildAt(0);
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
