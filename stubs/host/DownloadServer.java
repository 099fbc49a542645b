/*
 * Stand-in for the app's download server (https://download.example/), which cannot be had here: a
 * URLStreamHandlerFactory that answers that host's addresses from the files of one folder (the
 * theme and emoji lists, their thumbnails and zips) and refuses every other http or https address.
 * Installed once by the tests and the start example with DownloadServer.install(folder).
 */
package host;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class DownloadServer implements URLStreamHandlerFactory {
    private static final String HOST = "download.example";
    private final File folder;

    private DownloadServer(File folder) {
        this.folder = folder;
    }

    /** Once a JVM: each Robolectric sandbox loads this class anew, but all share java.net.URL. */
    public static synchronized void install(File folder) {
        if (System.getProperty(HOST) != null) return;
        URL.setURLStreamHandlerFactory(new DownloadServer(folder));
        System.setProperty(HOST, folder.getPath());
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (!protocol.equals("http") && !protocol.equals("https")) return null;
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!HOST.equals(url.getHost())) throw new IOException("No network here: " + url);
                return new FileConnection(url, new File(folder, url.getPath()));
            }
        };
    }

    /** One file of the folder, served as an HTTP answer: 200 with its bytes, or 404. */
    private static class FileConnection extends HttpURLConnection {
        private final File file;

        FileConnection(URL url, File file) {
            super(url);
            this.file = file;
        }

        @Override
        public void connect() {
            connected = true;
            responseCode = file.isFile() ? HTTP_OK : HTTP_NOT_FOUND;
        }

        @Override
        public int getResponseCode() {
            connect();
            return responseCode;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            if (getResponseCode() != HTTP_OK) throw new FileNotFoundException(url.toString());
            return new FileInputStream(file);
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
