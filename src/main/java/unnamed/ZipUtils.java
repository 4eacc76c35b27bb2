/*
 * Copies each file entry of an archive to the same relative path under a destination folder,
 * making folders as needed.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    /**
     * Extracts every entry of zipFile under dstDir, keeping the folders of the archive.
     */
    public static void unzip(File zipFile, File dstDir) throws IOException {
        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            // One 16 KB buffer serves the copies of all entries.
            byte[] buffer = new byte[16 * 1024];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // A name with '/' separators lands in matching subfolders of dstDir.
                File file = new File(dstDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // The parent is made here because an archive may list a file without listing its
                // folder first.
                file.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                // An existing file at that path is overwritten.
                OutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    // Both streams close even when a copy fails, and the IOException still reaches
                    // the caller.
                    IoUtils.closeQuietly(in);
                    IoUtils.closeQuietly(out);
                }
            }
        } finally {
            // Closes the archive whether or not extraction ends normally.
            zip.close();
        }
    }
}
