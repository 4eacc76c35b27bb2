/*
 * Filter-tab base that layers three services over AbstractTabView's loading: a dialog that unlocks
 * a filter by watching a reward ad, Firebase event logging from parallel key and value arrays, and
 * filter downloads cached as files. The unlock flow keeps one pending RewardCallback in a field
 * shared by the dialog buttons and the ad-not-ready path. Those paths either report a cancel,
 * grant the reward in debug mode, or clear it. Downloads run in a static AsyncTask that streams
 * the file to disk and reports to a listener on the UI thread. downloadFilter turns those reports
 * into a progress dialog and toasts.
 */
package com.aldaren.s2quotes.textonphoto.tabview;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdNotReadyListener;
import com.android.appsupport.internal.ads.AdState;
import com.android.appsupport.internal.ads.RewardCallback;
import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.activity.GPUImageActivity;
import com.aldaren.s2quotes.textonphoto.glide.GlideApp;
import com.aldaren.s2quotes.textonphoto.glide.GlideOptions;
import com.aldaren.s2quotes.textonphoto.gpuimage.GPUImageView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.ActivityUtils;
import unnamed.DebugConfig;
import unnamed.StorageUtils;
import unnamed.FilterEffect;
import unnamed.IoUtils;
import unnamed.NetworkChecker;
import unnamed.ProgressDialogHelper;
import unnamed.TaskRunner;
import unnamed.ToastUtils;

/**
 * Base for filter tabs. Adds a reward-ad unlock flow, analytics logging and cached filter
 * downloads. load() runs from this constructor after gpuImageView, seekBar and plainFilter are
 * set.
 */
public abstract class AbstractFilterTabView<T> extends AbstractTabView<T> {

    /**
     * The no-argument Handler binds to the looper of the thread constructing the view, so posted
     * work runs there.
     */
    protected Handler handler = new Handler();

    protected GPUImageView gpuImageView;
    protected SeekBar seekBar;
    protected FilterEffect plainFilter;

    protected boolean isBusy;

    protected FirebaseAnalytics analytics;

    /**
     * Callback for the filter currently being unlocked. It is set by showUnlockDialog and cleared
     * on cancel or when no ad is ready, so a later unlock replaces any earlier one.
     */
    private RewardCallback pendingAdCallback;

    public AbstractFilterTabView(Activity activity, GPUImageView gpuImageView, SeekBar seekBar) {
        super(activity);
        this.gpuImageView = gpuImageView;
        this.seekBar = seekBar;
        this.plainFilter = new FilterEffect();

        // The view is not attached during construction, so load() queues its start with post();
        // loading therefore begins after subclass constructors have also finished.
        load();
    }

    protected RecyclerView recyclerView;

    private void loadRewardAd(FilterEffect filterEffect) {
        // The cast means this tab works only inside GPUImageActivity; any other activity throws
        // ClassCastException here.
        GPUImageActivity activity2 = (GPUImageActivity) this.activity;
        if (activity2 != null) {
            // The pending callback goes to the activity, which delivers the reward if an ad is
            // shown; the listener below handles the case where none could be shown.
            activity2.showRewardAd(this.pendingAdCallback, new AdNotReadyListener() {
                @Override
                public void onAdNotReady(AdState adState, String data) {
                    // In debug mode the reward is granted even though no ad was shown
                    if (DebugConfig.debugMode && AbstractFilterTabView.this.pendingAdCallback != null) {
                        AbstractFilterTabView.this.pendingAdCallback.onRewarded("filter", "1");
                        ToastUtils.showToast(AbstractFilterTabView.this.activity, "Debug mode is on");
                    }

                    // Cleared in every not-ready case, including after the debug reward, so the
                    // same callback cannot fire twice; the not-ready dialog is then shown in both
                    // cases.
                    AbstractFilterTabView.this.pendingAdCallback = null;
                    AbstractFilterTabView.this.showAdNotReadyDialog(filterEffect);
                }
            });
        }

    }

    private void showAdNotReadyDialog(final FilterEffect filterEffect) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity).setTitle(R.string.app_name).setMessage(R.string.dialog_message_ad_not_ready);
        builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Logs only when the user confirms the dialog; a null filter is logged with the
                // item id "none".
                AbstractFilterTabView.this.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, new String[]{"content_type", "item_id"}, "rewarded_no_ready", filterEffect != null ? filterEffect.getName() : "none");
            }
        });
        builder.show();
    }

    protected void showUnlockDialog(final FilterEffect filterEffect, RewardCallback pendingAdCallback) {
        if (ActivityUtils.isActivityUnavailable(activity)) {
            return;
        }
            // Stored before the dialog is built so that the cancel button, and later the
            // ad-not-ready path, act on this callback.
            this.pendingAdCallback = pendingAdCallback;

            try {
                // Inflated with this as parent but not attached, only so the root gets layout
                // params; the dialog hosts the view.
                View rootView = this.activity.getLayoutInflater().inflate(R.layout.layout_unlock_gpu_filters, this, false);
                TextView titleView = rootView.findViewById(R.id.name_filter);
                ImageView thumbnailView = rootView.findViewById(R.id.image_thumb);
                View watchAdView = rootView.findViewById(R.id.btn_watch);
                View cancelDownloadView = rootView.findViewById(R.id.btn_cancel);
                final AlertDialog dialog = new AlertDialog.Builder(this.activity).setView(rootView).create();
                // filterEffect must be non-null here; otherwise the throw lands in the catch below
                // and no dialog appears.
                titleView.setText(filterEffect.getName());
                // Load thumb
                GlideApp.with(getContext()).asBitmap().load(filterEffect.getThumbUrl())
                        .apply(GlideOptions.thumbOptions()).skipMemoryCache(true)
                        .apply(GlideOptions.defaultOptions()).into(thumbnailView);

                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every button press closes the dialog first, whatever action follows.
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        switch (v.getId()) {
                            case R.id.btn_cancel:
                                if (AbstractFilterTabView.this.pendingAdCallback != null) {
                                    AbstractFilterTabView.this.pendingAdCallback.onCancelled();
                                    AbstractFilterTabView.this.pendingAdCallback = null;
                                }
                                break;
                            case R.id.btn_watch:
                                // Without a network no ad is requested and the pending callback
                                // stays set, neither rewarded nor cancelled, until the next
                                // showUnlockDialog replaces it.
                                if (NetworkChecker.isAvailable(AbstractFilterTabView.this.activity)) {
                                    AbstractFilterTabView.this.loadRewardAd(filterEffect);
                                    return;
                                } else {
                                    ToastUtils.showToast(AbstractFilterTabView.this.activity, R.string.toast_download_error);
                                    return;
                                }
                            default:
                                return;
                        }
                    }
                };
                cancelDownloadView.setOnClickListener(clickListener);
                watchAdView.setOnClickListener(clickListener);

                dialog.show();
            } catch ( Throwable throwable) {
            }
    }

    /**
     * Builds a Bundle from matching keys and values. Nothing is logged when analytics is null,
     * either array is null or empty, or the lengths differ. For example, keys
     * {"content_type","item_id"} with two string values give two string params.
     */
    protected void logEvent(String eventName, String[] paramKeys, Object... paramValues) {
        if (this.analytics != null && paramKeys != null && paramValues != null) {
            if (paramKeys.length > 0 && paramKeys.length == paramValues.length) {
                Bundle bundle = new Bundle();

                for (int i = 0; i < paramKeys.length; ++i) {
                    try {
                        // Only String, Long, Integer and Float values are stored; a null or any
                        // other type leaves its key out, but the event is still logged.
                        if (paramValues[i] instanceof String) {
                            bundle.putString(paramKeys[i], (String) paramValues[i]);
                        } else if (paramValues[i] instanceof Long) {
                            bundle.putLong(paramKeys[i], (Long) paramValues[i]);
                        } else if (paramValues[i] instanceof Integer) {
                            bundle.putInt(paramKeys[i], (Integer) paramValues[i]);
                        } else if (paramValues[i] instanceof Float) {
                            bundle.putFloat(paramKeys[i], (Float) paramValues[i]);
                        }
                    } catch (Throwable ignored) {
                    }
                }

                this.analytics.logEvent(eventName, bundle);
            }
        }
    }

    /**
     * Static, so the task class itself holds no implicit reference to the tab; it reaches outward
     * only through its listener.
     */
    private static class DownloadTask extends AsyncTask<String, Integer, File> {
        private DownloadListener listener;
        /**
         * Set only when an exception carries a message; its presence, not the returned file,
         * decides between onError and onSuccess.
         */
        private String errorMessage;

        DownloadTask(DownloadListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        protected File doInBackground(String... params) {
            BufferedInputStream is = null;
            FileOutputStream os = null;
            File saveFile = null;
            HttpURLConnection conn = null;

            try {
                // params[0] is the URL to fetch and params[1] the destination path, as passed by
                // downloadFilter.
                URL url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 15 seconds; a timeout surfaces as an
                // exception and so as onError.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoInput(true);
                conn.connect();

                int response = conn.getResponseCode();
                // A non-200 status returns null without setting errorMessage, so onPostExecute
                // calls onSuccess(null), which downloadFilter's listener treats as nothing to
                // deliver.
                if (response != HttpURLConnection.HTTP_OK) {
                    return null;
                }

                saveFile = new File(params[1]);
                // Any old file at the destination is removed before writing.
                saveFile.delete();

                is = new BufferedInputStream(conn.getInputStream());
                os = new FileOutputStream(saveFile);

                // getContentLength gives -1 when the server sends no length. In that case no
                // intermediate progress is published, only the final 100.
                float totalSize = conn.getContentLength();
                float readSize = 0f;
                int lastProgress = 0;
                byte[] buffer = new byte[16 * 1024];

                int read;
                while ((read = is.read(buffer)) != -1) {
                    os.write(buffer, 0, read);
                    readSize += read;
                    if (totalSize > 0f) {
                        // Percent of bytes read: with 1000 total and 250 read, progressValue is
                        // 25. Publishing only on change limits UI updates to one per percent step.
                        int progressValue = (int) (readSize / totalSize * 100f);
                        if (lastProgress != progressValue) {
                            // 100 is only reported once the file is fully written
                            publishProgress(progressValue >= 100 ? 99 : progressValue);
                            lastProgress = progressValue;
                        }
                    }
                }

                os.flush();
                publishProgress(100);
            } catch (Exception e) {
                errorMessage = e.getMessage();
                // A part-written file is removed, so the next call does not take it from the cache.
                if (saveFile != null) {
                    saveFile.delete();
                }
                return null;
            } finally {
                // Streams and connection are released on every path, including the early non-200
                // return.
                IoUtils.closeQuietly(is);
                IoUtils.closeQuietly(os);
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return saveFile;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (listener != null) {
                // AsyncTask runs this on the UI thread, so the listener may update views directly.
                listener.onProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (listener != null) {
                // An exception with no message leaves errorMessage empty, so that failure is
                // reported through onSuccess with a null file rather than through onError.
                if (!TextUtils.isEmpty(errorMessage)) {
                    listener.onError(errorMessage);
                } else {
                    listener.onSuccess(file);
                }
            }
        }
    }

    private interface DownloadListener {
        void onStart();
        void onProgress(int progress);
        void onSuccess(File file);
        void onError(String message);
    }

    /**
     * Lets callers override only onSuccess, since start, progress and error default to doing
     * nothing. As a non-static inner class, each instance needs an enclosing tab.
     */
    public abstract class DownloadListenerAdapter implements DownloadListener {
        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onError(String message) {

        }
    }

    /**
     * The cache name is the URL's last path segment: a URL ending in /abc.dat maps to
     * filter/abc.dat. If that file exists it is returned at once; otherwise it is downloaded there
     * behind a progress dialog. Different URLs with the same last segment share one cache entry.
     */
    protected void downloadFilter(String filterUrl, DownloadListenerAdapter listener) {
        File rootDir = StorageUtils.getSubDir(activity, "filter");
        String fileName = new File(filterUrl).getName();
        File destFile = new File(rootDir, fileName);
        if (destFile.exists()) {
            if (listener != null) {
                listener.onSuccess(destFile);
            }
            return;
        }

        DownloadTask task = new DownloadTask(new DownloadListener() {
            @Override
            public void onStart() {
                ProgressDialogHelper.getInstance(activity).show();
            }

            @Override
            public void onProgress(int progress) {
                ProgressDialogHelper.getInstance(activity).setProgress(progress);
            }

            @Override
            public void onError(String message) {
                // On error the caller's listener gets no callback; only a toast is shown and the
                // dialog closed.
                ToastUtils.showToast(activity, R.string.toast_download_error);
                ProgressDialogHelper.getInstance(activity).dismiss();
            }

            @Override
            public void onSuccess(File file) {
                // A null or missing file is not passed on, but the progress dialog is closed
                // either way.
                if (file != null && file.exists() && listener != null) {
                    listener.onSuccess(file);
                }
                ProgressDialogHelper.getInstance(activity).dismiss();
            }
        });
        TaskRunner.execute(task, new String[]{filterUrl, destFile.getPath()});
    }

    public interface PreviewResultListener {
        public void onResult(boolean success);

        public void onDismissed();
    }
}
