/*
 * Stand-in for com.download.dowloadcomple.DownloadManager (the maker's download library, not
 * served by any registry): downloads a zip off the main thread, unpacks it into folder + name and
 * tells CheckDataDownload on the main thread.
 */
package com.download.dowloadcomple;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadManager {
    private final Context context;
    private final String folder;
    private final CheckDataDownload checkDataDownload;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DownloadManager(Context context, String folder, CheckDataDownload checkDataDownload) {
        this.context = context;
        this.folder = folder;
        this.checkDataDownload = checkDataDownload;
    }

    public void downloadFileid(final String link, final String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File dir = new File(folder + name);
                try (InputStream in = new URL(link).openStream()) {
                    unzip(in, dir);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            checkDataDownload.checkData(dir.getPath());
                        }
                    });
                } catch (IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    static void unzip(InputStream in, File dir) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            File file = new File(dir, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = zip.read(buffer)) > 0) out.write(buffer, 0, n);
            }
        }
    }

    public interface CheckDataDownload {
        void checkData(String path);
    }
}
