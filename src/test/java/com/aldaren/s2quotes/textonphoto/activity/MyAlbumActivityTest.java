/*
 * Walks from the main menu's my-status button through the saved-photos album into a single-photo
 * screen, then checks share, edit, the promo button and two deletions. save copies a real
 * background PNG from the content server's root into the saved-pictures folder and sets its
 * timestamp, so ordering and titles follow modification times. A .txt file with the newest
 * timestamp and the same image bytes checks that the album filters by name. The photo screen is
 * built from the album's recorded intent, and after both deletions the album is refocused so it
 * reloads.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import static com.aldaren.s2quotes.textonphoto.TestHelper.click;
import static com.aldaren.s2quotes.textonphoto.TestHelper.laidOut;
import static com.aldaren.s2quotes.textonphoto.TestHelper.latestAlert;
import static com.aldaren.s2quotes.textonphoto.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldaren.s2quotes.textonphoto.ContentServer;
import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.TestHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import unnamed.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class MyAlbumActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestHelper helper = new TestHelper();

    private File save(String name, long modified) throws Exception {
        File file = new File(StorageUtils.getDirectory(app, "MyTextOnPhoto"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Every saved file gets the same decodable PNG bytes, including notes.txt, so its
            // exclusion rests on its name alone.
            out.write(java.nio.file.Files.readAllBytes(new File(ContentServer.ROOT, "backgrounds/1/bg_0.png").toPath()));
        }
        // The timestamp is set after the stream closes; writing the file would otherwise overwrite
        // it.
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void albumShowsSavedPhotosNewestFirstAndTheirScreenSharesEditsAndDeletes() throws Exception {
        File older = save("older.png", 1000000000000L);
        File newer = save("newer.jpg", 1500000000000L);
        save("notes.txt", 1600000000000L);
        // Both storage permissions are granted before the menu starts, so the album opens without
        // a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        MainMenuActivity menu = TestHelper.startMainMenu();
        menu.findViewById(R.id.btn_my_status).performClick();
        Intent albumIntent = shadowOf(menu).getNextStartedActivity();
        MyAlbumActivity album = Robolectric.buildActivity(MyAlbumActivity.class, albumIntent).setup().get();
        ViewGroup content = album.findViewById(R.id.content_view);
        waitFor(() -> ((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof RecyclerView);
        RecyclerView grid = (RecyclerView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // Two items: notes.txt is left out despite the newest time and valid image bytes.
        assertEquals(2, grid.getAdapter().getItemCount());
        // Cell 1 is the older photo, because newer.jpg sorts first.
        laidOut(grid).getChildAt(1).performClick();
        Intent open = shadowOf(album).getNextStartedActivity();
        // The photo screen receives the whole ordered list plus the tapped index, not a single
        // path.
        ArrayList<String> paths = open.getStringArrayListExtra("KEY_DATA_RESULT");
        assertEquals(newer.getPath(), paths.get(0));
        assertEquals(older.getPath(), paths.get(1));
        assertEquals(1, open.getIntExtra("KEY_INDEX", -1));

        MyPhotoActivity photo = Robolectric.buildActivity(MyPhotoActivity.class, open).setup().get();
        // The title is set only after loading, so the test waits for it to be non-empty.
        waitFor(() -> photo.getSupportActionBar().getTitle().length() > 0);
        assertEquals("older.png", photo.getSupportActionBar().getTitle());
        photo.findViewById(R.id.btn_share).performClick();
        // Sharing goes through a chooser, whose EXTRA_INTENT carries the actual send intent.
        Intent share = shadowOf(photo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream is a file URI of the shown photo.
        assertEquals(Uri.fromFile(older), share.getParcelableExtra(Intent.EXTRA_STREAM));
        photo.findViewById(R.id.btn_edit).performClick();
        Intent edit = shadowOf(photo).getNextStartedActivity();
        assertEquals(GPUImageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(older.getPath(), edit.getStringExtra("KEY_DATA_RESULT"));

        // The config's promo is enabled, so its button shows and opens the promoted app's page.
        TextView promo = photo.findViewById(R.id.btn_promo);
        assertEquals(View.VISIBLE, promo.getVisibility());
        assertEquals("Sky Notes", promo.getText().toString());
        promo.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.promo.app1",
                shadowOf(photo).getNextStartedActivity().getDataString());

        // Deleting one of two photos keeps the screen open and moves it to the remaining photo.
        photo.findViewById(R.id.btn_delete).performClick();
        click(latestAlert().getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(older.exists());
        assertFalse(photo.isFinishing());
        assertEquals("newer.jpg", photo.getSupportActionBar().getTitle());
        // Deleting the last photo finishes the screen.
        photo.findViewById(R.id.btn_delete).performClick();
        click(latestAlert().getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(newer.exists());
        assertTrue(photo.isFinishing());

        // Back on the album, which reloads as its window gains focus: no photo is left.
        album.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        // Only the adapter count is checked, since the deleted files are already gone.
        waitFor(() -> grid.getAdapter().getItemCount() == 0);
    }
}
