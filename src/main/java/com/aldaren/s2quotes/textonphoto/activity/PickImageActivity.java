/*
 * Lets the user pick an image and returns its path to the caller. The image comes either from the
 * gallery, browsed as a list of folders and then as a 4-column grid of one folder's images, or
 * from a photo taken with the camera. onCreate builds both lists and calls checkPermissions. When
 * storage access is granted, ScanAlbumsTask fills the folder list, and tapping a folder runs
 * ScanFolderTask, which fills the grid and swaps which list is visible. The fromCamera flag steers
 * the inherited permission flow toward the camera and decides what onPermissionResult does. Two
 * AdItem slots sit at fixed indices, 2 in the folders and 4 in the grid, and refresh those rows
 * when their ads load.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.appsupport.internal.ads.AdLoadListener;
import com.android.appsupport.internal.ads.OnReadyCallback;
import com.aldaren.s2quotes.textonphoto.R;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.ActivityUtils;
import unnamed.AdFormat;
import unnamed.AdRenderer;
import unnamed.AdRequestOptions;
import unnamed.AdViewOptions;
import unnamed.AlbumAdapter;
import unnamed.AlbumItem;
import unnamed.DisplayUtils;
import unnamed.ImageListAdapter;
import unnamed.ItemListeners;
import unnamed.NativeAdItem;
import unnamed.NetworkChecker;
import unnamed.TaskRunner;
import unnamed.ToastUtils;

public class PickImageActivity extends PermissionActivity implements View.OnClickListener,
        ItemListeners.ItemClickListener
{
    /**
     * This folder inside the private files area holds temp/image.jpg. The camera writes that file,
     * and onActivityResult reads it back.
     */
    private File tempDir;
    /**
     * Set just before finishing. It is returned to the caller as KEY_DATA_RESULT.
     */
    private String selectedPath;
    /**
     * Sizes in pixels, used only by AdItem.bindAd for the ad icon and the media height.
     */
    private int albumThumbSize, photoThumbSize;

    /**
     * True from a tap on the camera button until its permission result arrives. While true, the
     * inherited permission flow asks for CAMERA instead of storage.
     */
    private boolean fromCamera;
    private ActionBar actionBar;
    private RecyclerView albumRecycler;
    private RecyclerView photoRecycler;
    private AlbumAdapter albumAdapter;
    private ImageListAdapter photoAdapter;

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * The folder list's ad slot. ScanAlbumsTask inserts it at index 2.
     */
    private final AdItem albumAdItem = new AdItem(AdFormat.NATIVE_MEDIUM, 2);
    /**
     * The photo grid's ad slot. ScanFolderTask inserts it at index 4.
     */
    private final AdItem photoAdItem = new AdItem(AdFormat.NATIVE_LARGE, 4);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_image);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.title_activity_pick_image);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_white_24dp);
        }

        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setNavigationOnClickListener(backClickListener);

        albumRecycler = findViewById(R.id.recycler_view_album);
        photoRecycler = findViewById(R.id.recycler_view_photo);

        albumAdapter = new AlbumAdapter(this);
        albumAdapter.setOnItemClickListener(this);

        albumRecycler.setHasFixedSize(true);
        albumRecycler.setLayoutManager(new LinearLayoutManager(this));
        albumRecycler.setAdapter(albumAdapter);
        albumRecycler.setVisibility(View.VISIBLE);

        findViewById(R.id.action_camera).setOnClickListener(this);

        // The 4 columns here must match the 4 used for the span of ad rows and for
        // getScreenWidthDivided.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ad items fill a whole row of the grid.
                return (photoAdapter != null) && (photoAdapter.getItem(position) instanceof NativeAdItem) ? 4 : 1;
            }
        });

        // The adapter is assigned after the span lookup is created, which is why getSpanSize
        // checks it for null.
        photoAdapter = new ImageListAdapter(this, getScreenWidthDivided(4));
        photoAdapter.setOnItemClickListener(this);

        photoRecycler.setHasFixedSize(true);
        photoRecycler.setLayoutManager(layoutManager);
        photoRecycler.setAdapter(photoAdapter);
        // The folder list is shown first. showPhotos and onBackPressed swap the two lists.
        photoRecycler.setVisibility(View.GONE);

        // Failures here are ignored. The thumbnail sizes then stay 0.
        try {
            albumThumbSize = DisplayUtils.getDimension(this, R.dimen.thumbnail_album);
            photoThumbSize = DisplayUtils.dpToPx(this, 125f);

            tempDir = new File(getFilesDir(), "temp");
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
        } catch (Exception ignored) {}

        // fromCamera is still false, so this asks for storage access. When it is granted,
        // onPermissionResult starts the folder scan.
        checkPermissions();
    }

    @Override
    public void onBackPressed() {
        // From the photo grid, Back returns to the folder list and restores the title instead of
        // closing the activity.
        if (photoRecycler.getVisibility() == View.VISIBLE) {
            albumRecycler.setVisibility(View.VISIBLE);
            photoRecycler.setVisibility(View.GONE);
            if (actionBar != null) {
                actionBar.setTitle(R.string.title_activity_pick_image);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the code used to start the camera in onPermissionResult. The camera was told to
        // write to temp/image.jpg, so the file is read from there and the returned data is not
        // used.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            File file = new File(tempDir, "image.jpg");
            if (file.exists()) {
                selectedPath = file.getPath();
                finishAfterAd(true);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The visible list decides which adapter the position refers to.
        if (albumRecycler.getVisibility() == View.VISIBLE) {
            AlbumItem albumItem = albumAdapter.getItem(position);
            if (albumItem == null || albumItem.getFolderPath() == null) {
                return;
            }
            if (actionBar != null) {
                actionBar.setTitle(albumItem.getName());
            }
            // Creating the task also requests the grid's ad, so the ad loads while the folder is
            // scanned.
            TaskRunner.execute(new ScanFolderTask(this), new String[] { albumItem.getFolderPath() });
        } else {
            AlbumItem photoItem = photoAdapter.getItem(position);
            if ((photoItem == null) || (photoItem.getImagePath() == null)) {
                return;
            }
            File file = new File(photoItem.getImagePath());
            // The file is checked again because it may have been removed since the scan.
            if (file.exists()) {
                selectedPath = photoItem.getImagePath();
                finishAfterAd(false);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {}

    @Override
    public void onClick(View v) {
        // Any click other than the camera button clears the flag. The camera button sets it and
        // then re-enters the permission flow for CAMERA.
        switch (v.getId()) {
            default:
                fromCamera = false;
                break;
            case R.id.action_camera:
                fromCamera = true;
                checkPermissions();
                break;
        }
    }

    @Override
    protected String[] getRequiredPermissions() {
        return fromCamera ? new String[] { Manifest.permission.CAMERA } : super.getRequiredPermissions();
    }

    @Override
    protected String getPermissionMessage() {
        return fromCamera ? getString(R.string.dialog_message_camera_permission)
                : getString(R.string.dialog_message_storage_permission);
    }

    /**
     * A refusal does nothing here. The camera branch clears fromCamera first, so any later check
     * goes back to the storage permissions.
     */
    @Override
    protected void onPermissionResult(boolean granted) {
        if (granted) {
            if (fromCamera) {
                fromCamera = false;
                try {
                    if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The capture URI comes from the FileProvider authority, and the camera
                        // app gets temporary read and write grants on it through the flags below.
                        Uri uri = FileProvider.getUriForFile(this, "com.aldaren.s2quotes.textonphoto.provider",
                                new File(tempDir, "image.jpg"));
                        // When no app on the device can handle the capture intent, the user sees a
                        // toast instead of a crash.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivityForResult(intent, 1001);
                        } else {
                            ToastUtils.showToast(this, "Camera not support this device.");
                        }
                    } else {
                        ToastUtils.showToast(this, "Camera not support this device.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A storage grant starts the folder scan. Its constructor also requests the
                // folder-list ad.
                TaskRunner.execute(new ScanAlbumsTask(this), new Void[0]);
            }
        }
    }

    /**
     * A camera shot finishes at once. A gallery pick finishes only when the inherited
     * showInterstitialThen calls onReady. The parameter hides the field of the same name.
     */
    private void finishAfterAd(final boolean fromCamera) {
        if (fromCamera) {
            finishWithResult(true);
        } else {
            showInterstitialThen(new OnReadyCallback() {
                @Override
                public void onReady() {
                    finishWithResult(false);
                }
            });
        }
    }

    private void finishWithResult(boolean fromCamera) {
        Intent returnIntent = new Intent();
        // The result carries the chosen path and whether it came from the camera.
        returnIntent.putExtra("KEY_DATA_RESULT", selectedPath);
        returnIntent.putExtra("KEY_IMAGE_FROM_CAMERA", fromCamera);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * An ad placeholder that can sit in the adapters' AlbumItem lists. Being a NativeAdItem makes
     * the grid's span lookup give it a whole row.
     */
    private class AdItem extends AlbumItem implements NativeAdItem {
        // 0 = not loaded yet, 1 = loaded, 2 = failed.
        private int adState;
        /**
         * Stops more than one load per slot while a request is pending or has succeeded.
         * onAdFailed clears it so that a later scan retries.
         */
        private boolean adRequested;
        /**
         * Null until onAdLoaded stores the loaded ad, which is then handed to AdRenderer.
         */
        private Object loadedAd;
        private AdFormat adSize;
        /**
         * Starts at the insertion index, 2 or 4, and is set to -1 after the first animated bind,
         * so the animation runs only once.
         */
        private int adPosition;

        AdItem(AdFormat size, int position) {
            adSize = size;
            adPosition = position;
        }

        @Override
        public void bindAd(ViewGroup adView, final int position) {
            if (adView != null) try {
                if (adSize == AdFormat.NATIVE_LARGE) {
                    adView.removeAllViews();
                    if (adState == 0) {
                        View view = getLayoutInflater().inflate(R.layout.layout_ad_space, adView, false);
                        if (view != null) {
                            adView.addView(view);
                        }
                        return;
                    }
                }

                AdRenderer.render(PickImageActivity.this, adView, adSize, new AdViewOptions()
                        .setIconSize(adSize != AdFormat.NATIVE_LARGE ? albumThumbSize : 0)
                        .setShowMedia(true)
                        .setMediaHeight(photoThumbSize), loadedAd);

                if (adState == 1 && adPosition > 0) {
                    PickImageActivity.this.animateAdView(adView);
                    adPosition = -1;
                }
            } catch (Throwable ignored) {}
        }

        private final AdLoadListener adListener = new AdLoadListener() {
            @Override
            public void onAdFailed(ViewGroup adView, String message) {
                // Clearing adRequested lets the next scan task request a new ad.
                adRequested = false; adState = 2;
                // Rebinding after a failure replaces the large format's placeholder, because
                // bindAd shows it only in state 0.
                if (adSize == AdFormat.NATIVE_LARGE) {
                    refreshAdapters();
                }
            }

            @Override
            public void onAdLoaded(ViewGroup adView, Object adData) {
                // The flag stays set after success, so no later scan requests another ad for this
                // slot.
                loadedAd = adData; adRequested = true; adState = 1;
                refreshAdapters();
            }
        };

        /**
         * Called from the scan tasks' constructors. The load goes into a fresh LinearLayout, and
         * adRequested is set right after the inherited load call.
         */
        private synchronized void requestAd() {
            if (!adRequested) {
                LinearLayout layout = new LinearLayout(PickImageActivity.this);
                AdRequestOptions options = new AdRequestOptions();
                if (adSize == AdFormat.NATIVE_LARGE) {
                    loadNativeAdLarge(layout, options, adListener);
                } else {
                    loadNativeAdMedium(layout, options, adListener);
                }
                adRequested = true;
            }
        }

        /**
         * The indices 2 and 4 match where the scan tasks insert the ad items. Each index is
         * notified only when its list is long enough, and both adapters are notified whichever
         * slot changed.
         */
        private void refreshAdapters() {
            try {
                if (albumAdapter != null && albumAdapter.getItemCount() > 2) {
                    albumAdapter.notifyItemChanged(2);
                }
                if (photoAdapter != null && photoAdapter.getItemCount() > 4) {
                    photoAdapter.notifyItemChanged(4);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * The suffix check is case-sensitive and accepts only all-lowercase or all-uppercase forms.
     * For example, "a.jpg" and "a.JPG" pass, but "a.Jpg" does not.
     */
    public static boolean isImageFile(String path) {
        return path.endsWith(".png") || path.endsWith(".PNG")
                || path.endsWith(".jpg") || path.endsWith(".JPG")
                || path.endsWith(".jpeg") || path.endsWith(".JPEG");
    }

    /**
     * Sorts newest first by the lastModified time of each item's getFolderPath. For example, times
     * 200 and 100 put the 200 item first. Any exception during the sort is swallowed.
     */
    public static void sortByModifiedDate(ArrayList<AlbumItem> items) {
        try {
            Collections.sort(items, new Comparator<AlbumItem>() {
                public int compare(AlbumItem item1, AlbumItem item2) {
                    File file1 = new File(item1.getFolderPath());
                    File file2 = new File(item2.getFolderPath());

                    return Long.valueOf(file2.lastModified()).compareTo(file1.lastModified());
                }
            });
        } catch (Throwable ignored) {}
    }

    /**
     * Holds the activity through a WeakReference so that a running scan does not keep a closed
     * activity alive.
     */
    private static class ScanAlbumsTask extends AsyncTask<Void, Void, ArrayList<AlbumItem>> {
        private WeakReference<PickImageActivity> activityRef;

        ScanAlbumsTask(PickImageActivity activity)
        {
            activityRef = new WeakReference<>(activity);
            activity.albumAdItem.requestAd();
        }

        @Override
        protected ArrayList<AlbumItem> doInBackground(Void... params) {
            return queryAlbums(params);
        }

        @Override
        protected void onPostExecute(ArrayList<AlbumItem> items) {
            showAlbums(items);
        }

        protected ArrayList<AlbumItem> queryAlbums(Void... params) {
            final PickImageActivity activity = activityRef.get();

            // A null result means the activity is gone, and showAlbums then does nothing.
            if (!ActivityUtils.isActivityUnavailable(activity))
            {
                ArrayList<AlbumItem> items = new ArrayList<>();
                try {
                    Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    String[] projection = new String[] { MediaStore.Images.Media.DATA };

                    Cursor cursor = activity.getContentResolver().query(contentUri,
                            projection, null, null, MediaStore.Images.Media.DATA + " DESC");

                    if (cursor != null && cursor.getCount() > 0) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (columnIndex != -1) try {
                            // One entry per folder that holds a readable image.
                            ArrayList<String> parentPaths = new ArrayList<>();

                            while (cursor.moveToNext()) {
                                String imagePath = cursor.getString(columnIndex);
                                File imageFile = new File(imagePath);

                                // Missing files, and images in folders that already have an entry,
                                // are skipped.
                                if (!imageFile.exists() || containsParent(imageFile.getParent(), parentPaths)) {
                                    continue;
                                }

                                // When a folder's first image is unreadable, empty or not an image
                                // file, the folder is tried again with its next image.
                                if (isValidImage(imageFile)) {
                                    parentPaths.add(imageFile.getParent());
                                    items.add(new AlbumItem(imageFile.getParentFile().getName(),
                                            imagePath, imageFile.getParent()));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        cursor.close();
                    } else if (cursor != null) {
                        cursor.close();
                    }

                    if (!items.isEmpty()) {
                        sortByModifiedDate(items);

                        // The ad goes in only with at least 2 folders and a network. With exactly
                        // 2 folders, index 2 appends it at the end.
                        if ((items.size() >= 2) && NetworkChecker.isAvailable(activity)) {
                            items.add(2, activity.albumAdItem);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return items;
            }
            return null;
        }

        protected void showAlbums(ArrayList<AlbumItem> items) {
            PickImageActivity activity = activityRef.get();

            if (ActivityUtils.isActivityUnavailable(activity)) {
                return;
            }

            // A null or empty result leaves the current list as it is.
            if (items != null && !items.isEmpty()) {
                if (activity.albumAdapter != null) {
                    activity.albumAdapter.clear();
                    activity.albumAdapter.addAll(items);
                    activity.albumAdapter.notifyDataSetChanged();
                }
            }
        }

        private boolean containsParent(String parent, ArrayList<String> parents) {
            return !parents.isEmpty() && parents.contains(parent);
        }

        private boolean isValidImage(File file) {
            // A file is valid only when it is readable, has a length above 0 and has an image
            // name.
            return (file != null && file.canRead()) && file.length() > 0 && isImageFile(file.getName());
        }
    }

    /**
     * Lists one folder's images for the grid. It uses the same weak-reference and ad-request
     * pattern as ScanAlbumsTask.
     */
    private static class ScanFolderTask extends AsyncTask<String, Void, ArrayList<AlbumItem>> {
        private WeakReference<PickImageActivity> activityRef;

        ScanFolderTask(PickImageActivity activity)
        {
            activityRef = new WeakReference<>(activity);
            activity.photoAdItem.requestAd();
        }

        @Override
        protected ArrayList<AlbumItem> doInBackground(String... params) {
            return scanFolder(params);
        }

        @Override
        protected void onPostExecute(ArrayList<AlbumItem> albumItems) {
            showPhotos(albumItems);
        }

        protected ArrayList<AlbumItem> scanFolder(String... params) {
            final PickImageActivity activity = activityRef.get();

            if (ActivityUtils.isActivityUnavailable(activity))
            {
                return null;
            }

            ArrayList<AlbumItem> items = new ArrayList<>();
            // The first parameter is the tapped folder's path.
            File folder = new File(params[0]);

            if (folder.isDirectory()) {
                // Only the folder's direct children are listed, filtered by name alone. A null
                // listing returns an empty list.
                File[] files = folder.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return isImageFile(name);
                    }
                });
                if (files == null) {
                    return items;
                }
                for (File file : files) {
                    String filePath = file.getAbsolutePath();
                    // Both path arguments are the file's own path.
                    items.add(new AlbumItem(file.getName(), filePath, filePath));
                }
                if (!items.isEmpty()) {
                    sortByModifiedDate(items);
                    // The ad goes in only with at least 4 images and a network. Index 4 starts the
                    // second row of the grid.
                    if (items.size() >= 4 && NetworkChecker.isAvailable(activity)) {
                        items.add(4, activity.photoAdItem);
                    }
                }
            }

            return items;
        }

        protected void showPhotos(ArrayList<AlbumItem> items) {
            PickImageActivity activity = activityRef.get();

            if (ActivityUtils.isActivityUnavailable(activity)) {
                return;
            }

            // An empty list still replaces the grid's contents, and the grid is shown even when it
            // is empty.
            if (items != null) {
                if (activity.photoAdapter != null) {
                    activity.photoAdapter.clear();
                    activity.photoAdapter.addAll(items);
                    activity.photoAdapter.notifyDataSetChanged();
                }
            }

            if (activity.albumRecycler != null) {
                activity.albumRecycler.setVisibility(View.GONE);
            }
            if (activity.photoRecycler != null) {
                activity.photoRecycler.setVisibility(View.VISIBLE);
            }
        }
    }
}
