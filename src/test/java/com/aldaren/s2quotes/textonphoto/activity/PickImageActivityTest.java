/*
 * Checks the picker's album list and photo list, and its two ways of returning a picture: tapping
 * a media-store photo and capturing with the camera. picture writes a file of a given byte count
 * under external storage, stamps both the file and its folder with one time, and adds the path to
 * TestHelper.Media.PATHS. Media.register then publishes the collected paths. The camera test fakes
 * a capture app through the shadow package manager and answers the permission request directly. It
 * then writes the output file itself and feeds the result back.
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
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.TestHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.AlbumItem;
import unnamed.BaseListAdapter;

@RunWith(RobolectricTestRunner.class)
public class PickImageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestHelper helper = new TestHelper();

    /**
     * The size is written as zero bytes; only whether it is 0 matters to the tests below.
     */
    private File picture(String folder, String name, long modified, int size) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        file.setLastModified(modified);
        // The folder gets the same time as its newest write, so folder and file times give the
        // same album order.
        dir.setLastModified(modified);
        // Collected here, but the media store sees the paths only after Media.register.
        TestHelper.Media.PATHS.add(file.getPath());
        return file;
    }

    @Test
    public void picksAPhotoOfAnAlbumFromTheMediaStore() throws Exception {
        picture("Old", "a.jpg", 1000000000000L, 10);
        picture("Camera", "b.png", 1500000000000L, 10);
        picture("Camera", "c.jpg", 1400000000000L, 10);
        picture("Camera", "d.Jpg", 1600000000000L, 10);
        // e.jpg is empty yet still sorts first in Camera: its photo list is e.jpg, b.png, c.jpg,
        // and d.Jpg is dropped for its mixed-case extension.
        picture("Camera", "e.jpg", 1600000000000L, 0);
        // Empty holds only a zero-byte file, so it forms no album.
        picture("Empty", "f.png", 1700000000000L, 0);
        TestHelper.Media.register();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        PickImageActivity activity = Robolectric.buildActivity(PickImageActivity.class).setup().get();
        RecyclerView albums = activity.findViewById(R.id.recycler_view_album);
        waitFor(() -> albums.getAdapter().getItemCount() > 0);
        // Folders with a readable picture, newest first; an empty file or a folder of them is no album.
        BaseListAdapter<?> albumAdapter = (BaseListAdapter<?>) albums.getAdapter();
        // The adapter holds one item beyond the two albums, hence the minus one.
        assertEquals(2, albumAdapter.getItemCount() - 1);
        assertEquals("Camera", ((AlbumItem) albumAdapter.getItem(0)).getName());
        assertEquals("Old", ((AlbumItem) albumAdapter.getItem(1)).getName());

        laidOut(albums).getChildAt(0).performClick();
        RecyclerView photos = activity.findViewById(R.id.recycler_view_photo);
        waitFor(() -> photos.getVisibility() == View.VISIBLE);
        BaseListAdapter<?> photoAdapter = (BaseListAdapter<?>) photos.getAdapter();
        // Image names in one case only, newest first.
        assertEquals(3, photoAdapter.getItemCount());
        assertTrue(((AlbumItem) photoAdapter.getItem(0)).getImagePath().endsWith("e.jpg"));
        assertEquals("Camera", activity.getSupportActionBar().getTitle());

        // Back from the photo list returns to the album list without finishing the activity.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, albums.getVisibility());
        laidOut(albums).getChildAt(0).performClick();
        waitFor(() -> photos.getVisibility() == View.VISIBLE);
        // Position 1 is b.png under the order above; the path is read before the click finishes
        // the activity.
        String picked = ((AlbumItem) photoAdapter.getItem(1)).getImagePath();
        // Child index 1 stands for adapter position 1 here, since the whole list fits on screen
        // after layout.
        laidOut(photos).getChildAt(1).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(picked, shadow.getResultIntent().getStringExtra("KEY_DATA_RESULT"));
        // The default is true, so a false result proves the flag was set.
        assertFalse(shadow.getResultIntent().getBooleanExtra("KEY_IMAGE_FROM_CAMERA", true));
    }

    @Test
    public void cameraAsksItsPermissionAndReturnsTheCapturedPicture() throws Exception {
        // Registers an empty media store; this test only needs the camera path.
        TestHelper.Media.register();
        PackageManager pm = app.getPackageManager();
        // The camera feature and a resolvable capture activity are both faked, so the camera
        // button has somewhere to send its intent.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Capture";
        shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        PickImageActivity activity = Robolectric.buildActivity(PickImageActivity.class).setup().get();
        activity.findViewById(R.id.action_camera).performClick();
        AlertDialog ask = latestAlert();
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The camera permission is the first one asked, and the result below answers a single
        // entry.
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(1103, asked, new int[] {PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // The capture is started with request code 1001, and receiveResult below routes back
        // through it.
        assertEquals(1001, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content URI for files/temp/image.jpg, which is the file written below.
        assertEquals("content://com.aldaren.s2quotes.textonphoto.provider/files/temp/image.jpg", output.toString());

        // The camera writes the picture, then reports success.
        File image = new File(new File(activity.getFilesDir(), "temp"), "image.jpg");
        // Creates an empty file at the output path before the result arrives, as a camera would.
        new FileOutputStream(image).close();
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(image.getPath(), shadowOf(activity).getResultIntent().getStringExtra("KEY_DATA_RESULT"));
        // The default is false, so true proves the picture is marked as coming from the camera.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("KEY_IMAGE_FROM_CAMERA", false));
    }
}
