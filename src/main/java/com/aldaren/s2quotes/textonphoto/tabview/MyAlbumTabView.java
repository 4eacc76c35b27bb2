/*
 * Shows the image files from the "MyTextOnPhoto" storage directory as a grid, newest first, and
 * opens a photo viewer activity when a cell is tapped. The constructor calls load, and the items
 * that load produces go to showItems, which builds the RecyclerView and adapter. Each time the
 * window gains focus, a LoadAlbumTask reads the directory again on a background thread and refills
 * that adapter. Detaching cancels the latest task. The task holds the view weakly and drops its
 * result if the view, the adapter or the activity is gone.
 */
package com.aldaren.s2quotes.textonphoto.tabview;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.appsupport.internal.ads.AdAction;
import com.android.appsupport.internal.ads.AdConstants;
import com.android.appsupport.internal.ads.activity.AdActivity;
import com.aldaren.s2quotes.textonphoto.activity.MyPhotoActivity;
import com.aldaren.s2quotes.textonphoto.activity.PickImageActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.ActivityUtils;
import unnamed.AlbumItem;
import unnamed.StorageUtils;
import unnamed.ImageListAdapter;
import unnamed.ItemListeners;
import unnamed.TaskRunner;

public class MyAlbumTabView extends AbstractTabView<AlbumItem> implements ItemListeners.ItemClickListener {

    /**
     * Handed unchanged to ImageListAdapter.
     */
    private int displayMode;
    /**
     * Number of columns used by the GridLayoutManager.
     */
    private int spanCount;
    private File albumDir;
    /**
     * The latest reload task, replaced on each focus gain; only this one is cancelled on detach.
     */
    private LoadAlbumTask albumTask;
    /**
     * Stays null until showItems runs, and while it is null deliverResult and onItemClick do
     * nothing.
     */
    private ImageListAdapter adapter;

    public MyAlbumTabView(Activity activity, int displayMode, int spanCount) {
        super(activity);
        this.spanCount = spanCount;
        this.displayMode = displayMode;
        this.albumDir = StorageUtils.getDirectory(activity, "MyTextOnPhoto");
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.load();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // A new task starts on every focus gain, so coming back from another activity picks up
            // files added or deleted in the meantime.
            albumTask = new LoadAlbumTask(this);
            TaskRunner.execute(albumTask, new Void[0]);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.cancelTask(albumTask);
    }

    @Override
    protected ArrayList<AlbumItem> loadItems() {
        ArrayList<AlbumItem> result = new ArrayList<>();

        // load image files
        if (albumDir.isDirectory()) {
            File[] files = albumDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String filename) {
                    // Keeps only the names that PickImageActivity.isImageFile accepts.
                    return PickImageActivity.isImageFile(filename);
                }
            });

            // listFiles returns null on an I/O error, and the result then stays empty.
            if (files != null) {
                for (File file : files) {
                    result.add(new AlbumItem(file.getName(), file.getAbsolutePath(), null));
                }
            }

            //sort by time modified desc
            if (!result.isEmpty()) {
                try {
                    // Comparing t2 to t1 puts larger modification times first, e.g. times 200 and
                    // 100 sort as 200, 100; a file that has vanished reads as 0 and sorts last.
                    Collections.sort(result, new Comparator<AlbumItem>() {
                        @Override
                        public int compare(AlbumItem item1, AlbumItem item2) {
                            Long t1 = new File(item1.getImagePath()).lastModified();
                            Long t2 = new File(item2.getImagePath()).lastModified();
                            return t2.compareTo(t1);
                        }
                    });
                } catch (Throwable e) {
                    // keep the unsorted order
                }
            }
        }

        return result;
    }

    @Override
    protected void showItems(ArrayList<AlbumItem> items) {
        super.showItems(items);
        // showItems creates and adds a new RecyclerView each time it runs.
        RecyclerView recyclerView = new RecyclerView(this.activity);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this.activity, spanCount));
        this.adapter = new ImageListAdapter(this.activity, items, displayMode);
        this.adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        this.setGravity(Gravity.TOP);
        this.addView(recyclerView);
    }

    @Override
    public void onItemClick(View view, final int position) {

        if (this.adapter != null) {
            // The cast needs the host to be an AdActivity, and navigation runs through
            // runWithAdChance with the id from pickAdChance instead of starting at once.
            AdActivity adActivity = (AdActivity) this.activity;
            AdAction runnable = new AdAction() {
                @Override
                public void run() {
                    ArrayList<String> photoPaths = new ArrayList<String>();
                    // Paths are read from the adapter when the action runs, so the viewer gets the
                    // list as last refreshed by a task.
                    for (AlbumItem item : adapter.getItems()) {
                        photoPaths.add(item.getImagePath());
                    }
                    // The viewer receives every path plus the tapped position, which it uses as
                    // its starting index.
                    activity.startActivity(new Intent(activity, MyPhotoActivity.class)
                            .putStringArrayListExtra("KEY_DATA_RESULT", photoPaths)
                            .putExtra("KEY_INDEX", position)
                    );
                }
            };
            int adId = adActivity.pickAdChance(100, 5);
            adActivity.runWithAdChance(runnable, adId);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    static class LoadAlbumTask extends AsyncTask<Void, Void, ArrayList<AlbumItem>> {
        /**
         * The weak reference lets the view be collected while the task runs, and both the
         * background step and the result step check it.
         */
        private WeakReference<MyAlbumTabView> albumRef;

        LoadAlbumTask(MyAlbumTabView view) {
            this.albumRef = new WeakReference<MyAlbumTabView>(view);
        }

        @Override
        protected ArrayList<AlbumItem> doInBackground(Void... params) {
            try {
                MyAlbumTabView albumTabView = this.albumRef.get();
                // An exception while loading is printed and becomes a null result, which
                // deliverResult ignores.
                return albumTabView == null ? null : albumTabView.loadItems();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<AlbumItem> items) {
            deliverResult(items);
        }

        protected void deliverResult(ArrayList<AlbumItem> result) {
            MyAlbumTabView view = this.albumRef.get();
            // skip when the view is gone or its activity can no longer be used
            if (view == null || view.adapter == null || ActivityUtils.isActivityUnavailable(view.activity)) {
                return;
            }

            // A null result leaves the adapter's current contents in place.
            if (result != null) {
                // On an empty result the adapter is emptied, and the ad call runs.
                if (result.isEmpty()) {
                    view.adapter.clear();
                    view.adapter.notifyDataSetChanged();
                    ((AdActivity) view.activity).showAd(-AdConstants.EMPTY_ALBUM);
                    return;
                }
                // A non-empty result replaces the adapter's contents entirely rather than merging
                // with them.
                view.adapter.clear();
                view.adapter.addAll(result);
                view.adapter.notifyDataSetChanged();
            }
        }
    }
}
