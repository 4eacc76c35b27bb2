/*
 * Gives fragments or views a way to load background collections and category quotes off the main
 * thread, with results passed back through callbacks. Each load runs an AsyncTask that shows a
 * shared progress dialog when it is created and dismisses it on delivery. The task builds a URL
 * from StringTable, hands it to a loader with a name derived from that URL, and reports either the
 * non-empty list or an error message. The tasks hold the activity weakly and skip delivery when it
 * is no longer available.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.aldaren.s2quotes.textonphoto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.ActivityUtils;
import unnamed.BackgroundGroup;
import unnamed.BgCategoryLoader;
import unnamed.ProgressDialogHelper;
import unnamed.QuoteListLoader;
import unnamed.StringTable;
import unnamed.TaskRunner;
import unnamed.StringUtils;

public class QuotesActivity extends PermissionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Exactly one of these methods is called per load, and only while the activity is still
     * available.
     */
    public interface CollectionCallback {
        void onCollectionLoaded(ArrayList<BackgroundGroup> collection);
        void onError(String message);
    }

    public void loadCollections(CollectionCallback callback) {
        TaskRunner.execute(new LoadCollectionsTask(this, callback), new Void[0]);
    }

    public interface QuotesCallback {
        void onQuotesLoaded(ArrayList<String> data);
        void onError(String message);
    }

    /**
     * The categoryId is inserted into the quotes URL, so each category has its own URL and derived
     * loader name.
     */
    public void loadQuotes(int categoryId, QuotesCallback callback) {
        TaskRunner.execute(new LoadQuotesTask(this, callback, categoryId), new Void[0]);
    }

    private static class LoadCollectionsTask extends AsyncTask<Void, Void, ArrayList<BackgroundGroup>> {
        private WeakReference<Activity> activityRef;
        private CollectionCallback callback;

        LoadCollectionsTask(Activity activity, CollectionCallback callback)
        {
            activityRef = new WeakReference<>(activity);
            this.callback = callback;
            // The dialog is shown when the task is constructed, before execute, so it appears as
            // soon as the load is asked for.
            ProgressDialogHelper.getInstance(activity).show();
        }

        @Override
        protected ArrayList<BackgroundGroup> doInBackground(Void... params) {
            return loadCollections(params);
        }

        @Override
        protected void onPostExecute(ArrayList<BackgroundGroup> items) {
            deliverCollections(items);
        }

        protected ArrayList<BackgroundGroup> loadCollections(Void... params) {
            final Activity activity = activityRef.get();

            if (!ActivityUtils.isActivityUnavailable(activity))
            {
                // The loader gets both the URL and a name derived from it by
                // StringUtils.toFileName.
                String url = StringTable.getString(1006);
                BgCategoryLoader loader = new BgCategoryLoader(activity, StringUtils.toFileName(url));

                // The loader's result is cast to the expected list type without a check.
                return (ArrayList<BackgroundGroup>) loader.load(url);
            }

            return null;
        }

        protected void deliverCollections(final ArrayList<BackgroundGroup> items) {
            Activity activity = activityRef.get();

            // When the activity is gone, the dialog is not dismissed here and the callback is
            // never called.
            if (ActivityUtils.isActivityUnavailable(activity)) {
                return;
            }

            ProgressDialogHelper.getInstance(activity).dismiss();
            if (callback != null) {
                // A null or empty list is reported as an error using the toast_error string.
                if (items != null && items.size() > 0) {
                    callback.onCollectionLoaded(items);
                } else {
                    callback.onError(activity.getString(R.string.toast_error));
                }
            }
        }
    }

    private static class LoadQuotesTask extends AsyncTask<Void, Void, ArrayList<String>> {
        private WeakReference<Activity> activityRef;
        private QuotesCallback callback;
        private int categoryId;

        LoadQuotesTask(Activity activity, QuotesCallback callback, int categoryId)
        {
            activityRef = new WeakReference<>(activity);
            this.callback = callback;
            this.categoryId = categoryId;
            ProgressDialogHelper.getInstance(activity).show();
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            return loadQuotes(params);
        }

        @Override
        protected void onPostExecute(ArrayList<String> items) {
            deliverQuotes(items);
        }

        protected ArrayList<String> loadQuotes(Void... params) {
            final Activity activity = activityRef.get();

            if (!ActivityUtils.isActivityUnavailable(activity))
            {
                // StringTable.format fills this category's id into the URL entry.
                String url = StringTable.format(1007, categoryId);
                QuoteListLoader loader = new QuoteListLoader(activity, StringUtils.toFileName(url));

                return (ArrayList<String>) loader.load(url);
            }

            return null;
        }

        protected void deliverQuotes(final ArrayList<String> items) {
            Activity activity = activityRef.get();

            // As with collections, a vanished activity means no dismissal and no callback.
            if (ActivityUtils.isActivityUnavailable(activity)) {
                return;
            }

            ProgressDialogHelper.getInstance(activity).dismiss();
            if (callback != null) {
                // An empty list counts as a failure, the same as a null result from the loader.
                if (items != null && items.size() > 0) {
                    callback.onQuotesLoaded(items);
                } else {
                    callback.onError(activity.getString(R.string.toast_error));
                }
            }
        }
    }
}
