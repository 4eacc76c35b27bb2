/*
 * Lets a Glide target get download progress for its URL through a static map shared by two sides.
 * Each target adds itself to the map under its URL when the load starts and takes itself out when
 * the load succeeds, fails or is cleared. On the fetch side, the loader wraps Glide's http loader
 * so that every downloaded stream is a CountingStream. As bytes are read, that stream looks up the
 * target for its URL and posts each new percentage to the main thread. A target hears only the
 * bytes read while it is in the map.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A Glide target for the picture at a URL that reports, on the main thread, how much of it has been
 * downloaded, in percent. It listens for its URL from the start of the load to its end; the app's
 * Glide module counts the bytes of downloads through LoaderFactory.
 */
public abstract class ProgressTarget<Z> extends SimpleTarget<Z> {
    /**
     * A concurrent map, because targets change it on the main thread while streams read it on
     * Glide's fetch threads.
     */
    private static final Map<String, ProgressTarget<?>> LISTENERS = new ConcurrentHashMap<>();

    private final String url;

    public ProgressTarget(String url) {
        this.url = url;
    }

    public abstract void onProgress(int percent);

    @Override
    public void onLoadStarted(Drawable placeholder) {
        // Replaces any earlier target for the same URL, which then gets no more reports.
        LISTENERS.put(url, this);
    }

    @Override
    public void onResourceReady(Z resource, Transition<? super Z> transition) {
        // The two-argument remove takes the entry out only while it still maps to this target, so
        // an older target ending cannot drop a newer one.
        LISTENERS.remove(url, this);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        LISTENERS.remove(url, this);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        LISTENERS.remove(url, this);
    }

    /**
     * Glide's http loader, with the bytes read counted for the target that listens for the URL.
     */
    public static class LoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            final HttpGlideUrlLoader http = new HttpGlideUrlLoader();
            return new ModelLoader<GlideUrl, InputStream>() {
                @Override
                public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
                    LoadData<InputStream> data = http.buildLoadData(model, width, height, options);
                    // The source key is kept from the http loader, so only the fetcher changes.
                    // Reports reach a target only when its url equals model.toStringUrl().
                    return new LoadData<>(data.sourceKey, new CountingFetcher(model.toStringUrl(), data.fetcher));
                }

                @Override
                public boolean handles(GlideUrl model) {
                    // Accepts every GlideUrl.
                    return true;
                }
            };
        }

        @Override
        public void teardown() {
        }
    }

    private static class CountingFetcher implements DataFetcher<InputStream> {
        private final String url;
        private final DataFetcher<InputStream> fetcher;

        CountingFetcher(String url, DataFetcher<InputStream> fetcher) {
            this.url = url;
            this.fetcher = fetcher;
        }

        @Override
        public void loadData(Priority priority, final DataCallback<? super InputStream> callback) {
            fetcher.loadData(priority, new DataCallback<InputStream>() {
                @Override
                public void onDataReady(InputStream data) {
                    // A null stream is passed on unwrapped.
                    callback.onDataReady(data == null ? null : new CountingStream(url, data));
                }

                @Override
                public void onLoadFailed(Exception e) {
                    callback.onLoadFailed(e);
                }
            });
        }

        @Override
        public void cleanup() {
            fetcher.cleanup();
        }

        @Override
        public void cancel() {
            fetcher.cancel();
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }

    private static class CountingStream extends FilterInputStream {
        /**
         * Posting through this handler makes onProgress run on the main thread whichever thread
         * reads.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final String url;
        private final long total;
        private long read;
        private int percent = -1;

        CountingStream(String url, InputStream in) {
            super(in);
            this.url = url;
            long length;
            try {
                // Glide's stream of a download tells its content length as what is left to read.
                length = in.available();
            } catch (IOException e) {
                // An unknown length leaves total at 0, so progress reads 0 until the end of the
                // stream gives 100.
                length = 0;
            }
            this.total = length;
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            // Counts one per byte, and -1 at the end of the stream so that count reports 100.
            count(b < 0 ? -1 : 1);
            return b;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            int n = super.read(buffer, offset, count);
            count(n);
            return n;
        }

        private void count(int n) {
            if (n > 0) {
                read += n;
            }
            // With total 2000 and 500 bytes read, 500 * 100 / 2000 gives 25. The value is capped
            // at 99 until a read returns -1, so 100 means the stream has ended. The product is a
            // long, so large files do not overflow.
            final int progress = n < 0 ? 100 : total > 0 ? (int) Math.min(99, read * 100 / total) : 0;
            final ProgressTarget<?> target = LISTENERS.get(url);
            // percent starts at -1, so the first value, even 0, is posted, and a repeat is not. It
            // changes only while a target listens.
            if (target != null && progress != percent) {
                percent = progress;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        target.onProgress(progress);
                    }
                });
            }
        }
    }
}
