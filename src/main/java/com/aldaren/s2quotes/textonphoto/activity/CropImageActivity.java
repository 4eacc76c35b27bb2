/*
 * Lets the user crop an image whose path arrives in the KEY_DATA_RESULT extra, then returns the
 * crop as a file in the cache directory. onCreate loads the image through Glide into
 * CropBitmapTarget, which fills cropImageView. The shape buttons, the rotate button and a
 * horizontal list of aspect ratios adjust the cropper. Choosing done runs CropSaveTask, which
 * writes the crop off the main thread. After an ad callback it sets the result to the file path
 * plus whether the crop was oval, then finishes.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdCompleteCallback;
import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.glide.GlideApp;
import com.aldaren.s2quotes.textonphoto.glide.GlideOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ActivityUtils;
import unnamed.StorageUtils;
import unnamed.IoUtils;
import unnamed.ParseUtils;
import unnamed.ItemListeners;
import unnamed.ProgressDialogHelper;
import unnamed.SimpleCropAdapter;
import unnamed.TaskRunner;
import unnamed.StringUtils;

public class CropImageActivity extends SuperActivity implements View.OnClickListener, ItemListeners.ItemClickListener {

    /**
     * Package-private because CropBitmapTarget, a separate class in this package, sets the loaded
     * bitmap on it.
     */
    CropImageView cropImageView;

    private TextView cropRectButton;
    private TextView cropOvalButton;
    private SimpleCropAdapter shapeAdapter;

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Built at field initialisation because CropBitmapTarget needs this activity as the enclosing
     * instance for its superclass.
     */
    private final SimpleTarget<Bitmap> bitmapTarget = new CropBitmapTarget(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Both early exits finish before setContentView, so no views exist; the returns keep later
        // code from touching them, and onDestroy null-checks cropImageView for this case.
        if (intent == null) {
            finish();
            return;
        }

        String imagePath = intent.getStringExtra("KEY_DATA_RESULT");
        if (StringUtils.isEmpty(imagePath)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_crop);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
            actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_white_24dp);
        }
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setNavigationOnClickListener(backClickListener);

        cropRectButton = findViewById(R.id.navigation_crop_rect);
        cropOvalButton = findViewById(R.id.navigation_crop_oval);
        cropImageView = findViewById(R.id.crop_image_view);

        cropRectButton.setOnClickListener(this);
        cropOvalButton.setOnClickListener(this);
        findViewById(R.id.navigation_close).setOnClickListener(this);
        findViewById(R.id.navigation_rotate).setOnClickListener(this);

        // The labels double as ratios for onItemClick, which splits them on ':'. "Original" has no
        // colon, so it turns the fixed aspect ratio off.
        String[] shapes = {
                "1:1", "4:3", "Original", "16:9", "3:2", "5:4",
                "7:5", "3:4", "9:16", "2:3", "4:5", "5:7"
        };

        ArrayList<String> listShape = new ArrayList<>(Arrays.asList(shapes));
        shapeAdapter = new SimpleCropAdapter(this, listShape, 0);
        shapeAdapter.setOnItemClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(shapeAdapter);

        // The image is decoded no larger than the screen in pixels, fit-centred, and Glide's disk
        // cache is bypassed. CropBitmapTarget receives the bitmap when it is ready.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        GlideApp.with(CropImageActivity.this)
                .asBitmap()
                .load(imagePath)
                .apply(GlideOptions.fitCenterTransform())
                .override(displayMetrics.widthPixels, displayMetrics.heightPixels)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(bitmapTarget);
        loadAdView(R.id.parent_ad_view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate finished early without a layout.
        if (cropImageView != null) {
            cropImageView.clearImage();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);

        final MenuItem doneItem = menu.findItem(R.id.menu_action_done);
        // A menu item with an action view does not route its own taps to onOptionsItemSelected, so
        // this listener forwards them by hand.
        View actionView = doneItem != null ? doneItem.getActionView() : null;
        if (actionView != null) {
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(doneItem);
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_action_done) {
            // Saving runs in the background through TaskRunner; the task holds the activity only
            // weakly.
            TaskRunner.execute(new CropSaveTask(this));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Oval and rectangle set the crop shape and colour the chosen button colorPrimary and the
        // other white. Rotate turns the image 90 degrees on each tap. Close reuses the back
        // listener, so it exits through onBackPressed.
        switch (id) {
         case R.id.navigation_crop_oval:
             cropImageView.setCropShape(CropImageView.CropShape.OVAL);
             cropOvalButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
             cropRectButton.setTextColor(Color.WHITE);
             break;
         case R.id.navigation_crop_rect:
             cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
             cropRectButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
             cropOvalButton.setTextColor(Color.WHITE);
             break;
     case R.id.navigation_rotate:
         cropImageView.rotateImage(90);
         break;
     case R.id.navigation_close:
         // Goes through the back listener, and therefore onBackPressed.
         backClickListener.onClick(v);
         break;
     }
    }

    @Override
    public void onItemClick(View v, int position) {
        // The selection is marked before parsing. Example: "16:9" splits into "16" and "9", which
        // gives setAspectRatio(16, 9). "Original" splits into one piece and clears the fixed
        // ratio. A part that does not parse becomes 0, and then the ratio is left as it was.
        if (shapeAdapter != null) {
            String selectShape = shapeAdapter.getItem(position);
            if (!TextUtils.isEmpty(selectShape)) {
                shapeAdapter.setSelectedPosition(position);
                String[] aspectRatios = selectShape.split(":");
                if (aspectRatios.length == 1) {
                    cropImageView.setFixedAspectRatio(false);
                } else {
                    int aspectRatioX = ParseUtils.parseInt(aspectRatios[0], 0);
                    int aspectRatioY = ParseUtils.parseInt(aspectRatios[1], 0);

                    if (aspectRatioX > 0 && aspectRatioY > 0) {
                        cropImageView.setAspectRatio(aspectRatioX, aspectRatioY);
                    }
                }
            }
        }
    }

    @Override
    public void onItemLongClick(View v, int position) {}


    /**
     * Static with a WeakReference so a running save does not keep a closed activity alive; every
     * step first checks that the activity is still there.
     */
    private static class CropSaveTask extends AsyncTask<Void, String, File> {
        private WeakReference<CropImageActivity> activityRef;
        /**
         * Set in doInBackground and read later in the ad callback, where it picks the result extra
         * KEY_CROP_TYPE.
         */
        private boolean cropOval;

        CropSaveTask(CropImageActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            CropImageActivity activity = activityRef.get();
            if (ActivityUtils.isActivityUnavailable(activity)) return;
            ProgressDialogHelper.getInstance(activity).show();
        }

        @Override
        protected File doInBackground(Void... params) {
            File file = null;
            CropImageActivity activity = activityRef.get();
            if (ActivityUtils.isActivityUnavailable(activity)) return null;

            OutputStream outputStream = null;
            try {

                // A null crop returns null at once, which later produces RESULT_CANCELED.
                Bitmap croppedImage = activity.cropImageView.getCroppedImage();
                if (croppedImage == null) return null;
                cropOval = activity.cropImageView.getCropShape() == CropImageView.CropShape.OVAL;

                if (cropOval) {
                    // The oval crop is made into an oval bitmap and saved as PNG, which keeps the
                    // transparent area outside the oval; JPEG cannot store transparency.
                    croppedImage = CropImage.toOvalBitmap(croppedImage);
                }

                // Fixed file names in the cache directory, so each save replaces the previous one
                // of the same shape; quality 100 is full quality for JPEG.
                file = new File(StorageUtils.getCacheDir(activity), cropOval ? "croped.png" : "croped.jpg");
                if (file.exists()) file.delete();

                outputStream = new FileOutputStream(file);
                croppedImage.compress(
                        cropOval ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                        100, outputStream);
                outputStream.flush();

            } catch (Exception e) {
                // Any failure clears file, so the caller sees RESULT_CANCELED instead of a partial
                // file.
                e.printStackTrace();
                file = null;
            } finally {
                IoUtils.closeQuietly(outputStream);
            }
            return file;
        }

        @Override
        protected void onPostExecute(File result) {
            deliverResult(result);
        }

        /**
         * Returns silently if the activity is gone or finishing. Otherwise it dismisses the
         * progress dialog and waits for showAdThen's callback before setting the result. The
         * result is RESULT_OK with the path and oval flag only when the file exists, and
         * RESULT_CANCELED otherwise; the activity finishes in both cases.
         */
        protected void deliverResult(final File file) {
            final CropImageActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing())
                return;
            ProgressDialogHelper.getInstance(activity).dismiss();
            activity.showAdThen(new AdCompleteCallback() {
                @Override
                public void onComplete() {
                    if (file != null && file.exists()) {
                        Intent data = new Intent();
                        data.putExtra("KEY_DATA_RESULT", file.getAbsolutePath());
                        data.putExtra("KEY_CROP_TYPE", cropOval);
                        activity.setResult(RESULT_OK, data);
                    } else {
                        activity.setResult(RESULT_CANCELED);
                    }
                    activity.finish();
                }
            });
        }
    }
}
