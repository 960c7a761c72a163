package com.galnenix.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Plain HTTP(S) requests: a GET that returns the body, and a download with progress.
 */
public class HttpUtils {
    public interface IProgress {
        /** Returning false stops the download. */
        boolean OnProgress(int readed, int total);
    }

    /**
     * The body of a successful answer, or null when there is none.
     */
    public static String HttpGet(String url, Map<String, String> headers) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 gives null, as does any IOException.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(conn.getInputStream(), body, null, 0);
            // Decoded as UTF-8, whatever charset the server names.
            return body.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean DownloadFile(String url, String path, IProgress progress) throws FileNotFoundException {
        return DownloadFile(url, new File(path), progress);
    }

    /**
     * Downloads url into file; true when it was read to the end. A missing file or folder, or an
     * answer of 404, throws.
     */
    public static boolean DownloadFile(String url, File file, IProgress progress) throws FileNotFoundException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // HttpURLConnection throws FileNotFoundException for 404 and 410, and it is rethrown.
            // Other error statuses throw IOException and give false.
            InputStream in = conn.getInputStream();
            // The file is created or emptied before any byte arrives; a missing folder also throws
            // FileNotFoundException.
            try (OutputStream out = new FileOutputStream(file)) {
                // total is -1 when the server sends no length.
                return copy(in, out, progress, conn.getContentLength());
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean copy(InputStream in, OutputStream out, IProgress progress, int total) throws IOException {
        try (InputStream input = in) {
            byte[] buffer = new byte[8192];
            int readed = 0;
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                readed += n;
                // Stopping returns false and leaves the part already written in the file.
                if (progress != null && !progress.OnProgress(readed, total)) {
                    return false;
                }
            }
            return true;
        }
    }
}
