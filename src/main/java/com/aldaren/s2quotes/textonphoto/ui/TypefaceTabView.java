/*
 * Builds a scrollable tab of font samples where each row draws the current sample text in one
 * typeface, and reports the picked Typeface to a listener. loadItems, an override of the base tab
 * view, gathers fonts from the pack subfolders of the app's fonts directory and from the bundled
 * fonts assets. It puts a default row with a null typeface first, and appends a download row when
 * remote config lists more packs than are on disk. Tapping the download row starts
 * FontDownloadTask, which swaps that row for a loading row, fetches and unpacks the next zip pack,
 * and appends its fonts. loadedPages and maxPages, shared with the task, decide whether the
 * download row comes back.
 */
package com.aldaren.s2quotes.textonphoto.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.tabview.AbstractTabView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import unnamed.ItemListeners;
import unnamed.BaseListAdapter;
import unnamed.ClickableItem;
import unnamed.TaskRunner;
import unnamed.IoUtils;
import unnamed.StorageUtils;
import unnamed.StringUtils;
import unnamed.ZipUtils;
import unnamed.AppConfigLoader;
import unnamed.StringTable;
import unnamed.AppVersionInfo;
import unnamed.AppConfig;
import unnamed.TypefaceItem;

public class TypefaceTabView extends AbstractTabView<TypefaceItem> implements ItemListeners.ItemClickListener {
    /**
     * Sample string drawn in every font row; setText never leaves it empty.
     */
    private String text;
    private FontAdapter adapter;
    /**
     * Format pattern from remote config; the next pack number is substituted into it.
     */
    private String urlPattern;
    /**
     * Packs found on disk plus packs fetched since, which also fixes the number of the next pack
     * to request.
     */
    private int loadedPages;
    /**
     * Pack count from config; the download row is shown only while loadedPages is below it.
     */
    private int maxPages;
    private OnFontSelectedListener onItemClickListener;

    public TypefaceTabView(Activity activity, String text) {
        super(activity);
        setText(text);
    }

    public void startLoading() {
        load();
    }

    public void setText(String text) {
        // An empty value falls back to a fixed placeholder so rows never render blank, and visible
        // rows rebind once the adapter exists.
        this.text = StringUtils.isEmpty(text) ? "Sample text" : text;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClick(OnFontSelectedListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected ArrayList<TypefaceItem> loadItems() {
        ArrayList<TypefaceItem> items = new ArrayList<>();
        ArrayList<String> assetsFontList = listAssetFonts();
        for (int i = 0; i < assetsFontList.size(); i++) {
            try {
                // A font that fails to load is skipped rather than aborting the whole list.
                items.add(new TypefaceItem(Typeface.createFromAsset(activity.getAssets(), assetsFontList.get(i))));
            } catch (Exception e) {
                // ignored
            }
        }
        // Downloaded fonts sit one level down, one subfolder per pack; inserting each at index i
        // puts them ahead of the asset fonts, in folder order.
        ArrayList<String> fontList = collectFontPaths(StorageUtils.getSubDir(activity, "fonts"));
        for (int i = 0; i < fontList.size(); i++) {
            try {
                items.add(i, new TypefaceItem(Typeface.createFromFile(fontList.get(i))));
            } catch (Exception e) {
                // ignored
            }
        }
        // With no fonts at all the list stays empty, with neither the default row nor the download
        // row.
        if (items.size() > 0) {
            // The leading null-typeface row lets the user return to the default font; onItemClick
            // hands null to the listener for it.
            items.add(0, new TypefaceItem(null));
            String key = StringTable.getString(1001);
            AppConfigLoader configLoader = new AppConfigLoader(activity, StringUtils.toFileName(key));
            AppConfig config = (AppConfig) configLoader.load(key);
            if (config != null && config.getVersionInfo() != null) {
                AppVersionInfo versionInfo = config.getVersionInfo();
                // Don't show download button here if no remote res.
                if (versionInfo.getFontCount() > 0 && !StringUtils.isEmpty(versionInfo.getFontUrl())) {
                    // Count the font packs that were already downloaded.
                    File dir = StorageUtils.getSubDir(activity, "fonts");
                    // A pack counts as loaded only if its folder holds at least one .ttf or .otf
                    // file, e.g. three pack folders with one empty give loadedPages 2.
                    File[] packDirs = listSubDirs(dir);
                    if (packDirs != null) {
                        for (File packDir : packDirs) {
                            File[] fonts = listFontFiles(packDir);
                            if (fonts != null && fonts.length > 0)
                                loadedPages++;
                        }
                    }
                    urlPattern = versionInfo.getFontUrl();
                    maxPages = versionInfo.getFontCount();
                    // Example: with fontCount 5 and 2 packs on disk the download row is appended
                    // last, and FontDownloadTask relies on it being the last row.
                    if (loadedPages < maxPages) {
                        items.add(new DownloadMoreItem());
                    }
                }
            }
        }
        return items;
    }

    @Override
    protected void showItems(ArrayList<TypefaceItem> items) {
        super.showItems(items);
        // A fresh RecyclerView is built and added on each call; the adapter field is what setText
        // and the download task update later.
        RecyclerView list = new RecyclerView(activity);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(activity));

        adapter = new FontAdapter(activity, items);
        adapter.setOnItemClickListener(this);
        list.setAdapter(adapter);

        setGravity(Gravity.TOP);
        addView(list);
    }

    @Override
    public void onItemClick(View view, int position) {
        TypefaceItem item = adapter.getItem(position);
        if (item instanceof DownloadMoreItem) {
            try {
                // The next pack number is one past those loaded, so a pattern ending in pack%d.zip
                // with loadedPages 2 requests pack3.zip; the cached zip keeps that file name,
                // which later names the folder to read fonts from.
                String url = String.format(urlPattern, loadedPages + 1);
                File dstFile = new File(StorageUtils.getCacheDir(activity), new File(url).getName());
                // Arguments are, in order, source URL, local zip path and unpack root;
                // downloadFonts reads them by index.
                TaskRunner.execute(new FontDownloadTask(this), new String[]{url,
                        dstFile.getPath(),
                        StorageUtils.getSubDir(activity, "fonts").getPath()});
            } catch (Throwable ignored) {
                // do nothing
            }
        } else {
            if (onItemClickListener != null) {
                // Every row other than the download row reports its typeface, so the first row and
                // the loading row report null.
                onItemClickListener.onFontSelected(item != null ? item.getTypeface() : null);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // do nothing
    }

    /**
     * Returns asset-relative paths such as fonts/name.ttf, the form createFromAsset expects; a
     * failed listing yields an empty list.
     */
    private ArrayList<String> listAssetFonts() {
        ArrayList<String> fonts = new ArrayList<>();
        try {
            String[] names = activity.getAssets().list("fonts");
            if (names != null && names.length > 0) {
                for (String name : names) {
                    if (isFontFile(name)) {
                        fonts.add("fonts/" + name);
                    }
                }
            }
        } catch (Exception e) {
            // ignored
        }
        return fonts;
    }

    private static boolean isFontFile(String fileName) {
        // The match is case-insensitive, so TITLE.OTF counts; empty names never match.
        return !TextUtils.isEmpty(fileName)
                && ((fileName = fileName.toLowerCase()).endsWith(".ttf") || fileName.endsWith(".otf"));
    }

    private static File[] listSubDirs(File dir) {
        // File.listFiles returns null, not an empty array, when dir is missing or unreadable, so
        // callers check for null.
        return dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
    }

    private static File[] listFontFiles(File dir) {
        return dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String fileName) {
                return isFontFile(fileName);
            }
        });
    }

    /**
     * Scans one level of subfolders only; font files lying directly in fontDir are not collected.
     */
    private static ArrayList<String> collectFontPaths(File fontDir) {
        ArrayList<String> fonts = new ArrayList<>();
        try {
            File[] dirs = listSubDirs(fontDir);
            if (dirs != null) {
                for (File dir : dirs) {
                    File[] fontFiles = listFontFiles(dir);
                    if (fontFiles != null) {
                        for (File fontFile : fontFiles) {
                            fonts.add(fontFile.getPath());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return fonts;
    }

    /**
     * Downloads a pack off the UI thread and patches the adapter when done. It holds the tab view
     * through a weak reference, so both phases stop quietly if the view has been collected.
     */
    private static class FontDownloadTask extends AsyncTask {
        private WeakReference<TypefaceTabView> viewRef;

        @Override
        protected Object doInBackground(Object[] objects) {
            return downloadFonts((String[])objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyResult((ArrayList<TypefaceItem>)result);
        }

        /**
         * Runs on the clicking thread: the last row, which is the download row, is replaced by a
         * loading row, so the download row is gone while this download runs.
         */
        FontDownloadTask(TypefaceTabView typefaceView) {
            this.viewRef = new WeakReference<>(typefaceView);
            int position = typefaceView.adapter.getItemCount() - 1;
            typefaceView.adapter.removeItem(position, true);
            typefaceView.adapter.addItem(new LoadingItem(), true);
        }

        protected ArrayList<TypefaceItem> downloadFonts(String... params) {
            TypefaceTabView view = viewRef.get();
            if (view == null) {
                return null;
            }
            BufferedInputStream bis = null;
            FileOutputStream os = null;
            ArrayList<TypefaceItem> fonts = new ArrayList<>();
            HttpURLConnection conn = null;
            try {
                URL url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoInput(true);
                conn.connect();
                // Any status other than 200 leaves the list empty, which applyResult treats like a
                // pack with no fonts.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    byte[] buffer = new byte[16 * 1024];
                    File zipFile = new File(params[1]);
                    // Removes a leftover zip of the same name so the stream writes a fresh file.
                    zipFile.delete();
                    bis = new BufferedInputStream(conn.getInputStream());
                    os = new FileOutputStream(zipFile);
                    int len;
                    float progress = 0;
                    // getContentLength is -1 when the server sends no length, and the percentage
                    // below is computed only for a positive length.
                    final float contentLength = conn.getContentLength();
                    int lastProgress = 0;
                    while ((len = bis.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                        progress += len;
                        if (contentLength > 0) {
                            int currentProgress = (int)(progress / contentLength * 100);
                            if (lastProgress != currentProgress) {
                                lastProgress = currentProgress;
                            }
                        }
                    }
                    os.flush();
                    if (zipFile.exists()) {
                        File dstDir = new File(params[2]);
                        // Every entry is checked before unzip writes anything, so one bad entry
                        // sends the whole pack down the exception path.
                        checkZipEntries(zipFile, dstDir);
                        ZipUtils.unzip(zipFile, dstDir);
                        // The pack is expected to unpack into a folder named after the zip, e.g.
                        // pack3.zip into fonts/pack3; only that folder is read here.
                        String fontDirName = zipFile.getName().replace(".zip", "");
                        File fontDir = new File(dstDir, fontDirName);
                        File[] fontFiles = listFontFiles(fontDir);
                        if (fontFiles != null) {
                            for (File fontFile : fontFiles) {
                                fonts.add(new TypefaceItem(Typeface.createFromFile(fontFile)));
                            }
                        }
                        // The zip is kept when no fonts came out of it.
                        if (!fonts.isEmpty()) {
                            zipFile.delete();
                        }
                    }
                }
            } catch (Exception e) {
                // Null tells applyResult the attempt failed, so it only restores the download row.
                fonts = null;
            } finally {
                IoUtils.closeQuietly(bis);
                IoUtils.closeQuietly(os);
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return fonts;
        }

        private static void checkZipEntries(File zipFile, File dstDir) throws IOException {
            // The trailing separator stops a sibling such as fontsX from passing the prefix test
            // for fonts.
            String base = dstDir.getCanonicalPath() + File.separator;
            ZipFile zip = new ZipFile(zipFile);
            try {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // Canonical paths resolve .. segments and links, so an entry like ../x lands
                    // outside base and is rejected.
                    String path = new File(dstDir, entry.getName()).getCanonicalPath();
                    if (!path.startsWith(base)) {
                        throw new IOException("Zip entry outside target dir: " + entry.getName());
                    }
                }
            } finally {
                zip.close();
            }
        }

        /**
         * Runs on the UI thread. It removes the last row, the loading row the constructor added,
         * and only on success appends the fonts and bumps loadedPages. It then re-adds the
         * download row while packs remain, so a failed or empty download brings the row back for a
         * retry.
         */
        protected void applyResult(ArrayList<TypefaceItem> fonts) {
            TypefaceTabView typefaceView = viewRef.get();
            if (typefaceView == null) {
                return;
            }
            int position = typefaceView.adapter.getItemCount() - 1;
            typefaceView.adapter.removeItem(position, true);
            if (fonts != null && !fonts.isEmpty()) {
                typefaceView.loadedPages++;
                typefaceView.adapter.addItems(fonts, true);
            }
            if (typefaceView.loadedPages < typefaceView.maxPages) {
                typefaceView.adapter.addItem(new DownloadMoreItem(), true);
            }
        }
    }

    /**
     * Placeholder row with no typeface, shown at the end of the list while a pack downloads.
     */
    private static class LoadingItem extends TypefaceItem implements ClickableItem {

        LoadingItem() {
            super(null);
        }

        @Override
        public void onClick(View clicked, int position) {
        }

    }


    /**
     * Marker row with no typeface; only its type matters, both for view type 1003 and for click
     * routing.
     */
    private static class DownloadMoreItem extends TypefaceItem {

        DownloadMoreItem() {
            super(null);
        }
    }

    private class FontAdapter extends BaseListAdapter<TypefaceItem> {
        private Context context;

        FontAdapter(Context context, ArrayList<TypefaceItem> items) {
            super(context, items);

            this.context = context;
        }

        @Override
        public int getItemType(int position) {
            TypefaceItem item = getItem(position);
            // 1003 marks the download row. Every other item, including the null-typeface first
            // row, uses TYPE_ITEM.
            return item instanceof DownloadMoreItem ? 1003 : TYPE_ITEM;
        }

        @Override
        public ItemListeners.ItemHolder createLoadingViewHolder(ViewGroup parent, int viewType) {
            View mainView = LayoutInflater.from(context).inflate(R.layout.simple_loading_view, parent, false);
            return new LoadingViewHolder(mainView);
        }

        @Override
        public ItemListeners.ItemHolder createItemViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1003) {
                View mainView = LayoutInflater.from(context).inflate(R.layout.simple_list_item_downloading, parent, false);
                return new DownloadingViewHolder(mainView);
            }
            View mainView = LayoutInflater.from(context).inflate(R.layout.simple_list_item_1, parent, false);
            return new FontTextViewHolder(mainView);
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder vh, int position) {
            FontTextViewHolder holder;
            // Only ordinary font rows get bound; the download row shows its layout as inflated.
            int viewType = getItemViewType(position);
            TypefaceItem item = getItem(position);
            if (item != null && viewType == TYPE_ITEM && !TextUtils.isEmpty(text) && vh instanceof FontTextViewHolder) {
                holder = (FontTextViewHolder) vh;
                // Row numbers are 1-based, so the default row is numbered 1.
                holder.numberText.setText(String.valueOf(position + 1));
                holder.nameText.setText(text);
                holder.nameText.setTypeface(item.getTypeface());
            }
        }

        private class LoadingViewHolder extends ItemListeners.ItemHolder {

            LoadingViewHolder(View itemView) {
                super(itemView);
            }

        }

        private class DownloadingViewHolder extends ItemListeners.ItemHolder {

            DownloadingViewHolder(View itemView) {
                super(itemView);
            }

        }

        private class FontTextViewHolder extends ItemListeners.ItemHolder {
            TextView numberText;
            TextView nameText;

            FontTextViewHolder(View itemView) {
                super(itemView);
                numberText = itemView.findViewById(R.id.text1);
                nameText = itemView.findViewById(R.id.text2);
            }
        }
    }

    /**
     * Receives the chosen typeface, or null for the default row.
     */
    public interface OnFontSelectedListener {
        void onFontSelected(Typeface typeface);

    }
}
