/*
 * Downloads a URL to a local file over HttpURLConnection and reports whole-number percent progress
 * to an optional listener. Any status other than 200 raises NetworkErrorException, and I/O errors
 * pass on to the caller. The finally block closes the streams and disconnects.
 */
package unnamed;

import android.accounts.NetworkErrorException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
    static String DEFAULT_STORAGE_PATH = "/mnt/sdcard";

    public static void download(String sourceUrl, String destPath, ProgressListener listener)
            throws NetworkErrorException, IOException {
        HttpURLConnection urlConnection = null;
        OutputStream out = null;
        InputStream in = null;

        try {
            URL url = new URL(sourceUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Allows five minutes for connecting and five minutes for any single read wait.
            urlConnection.setConnectTimeout(5 * 60 * 1000);
            urlConnection.setReadTimeout(5 * 60 * 1000);
            urlConnection.connect();

            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new NetworkErrorException("Невозможно скачать файл");
            }

            long bytesRead = 0L;
            // This is -1 when the server sends no length, and then no progress is reported.
            int contentLength = urlConnection.getContentLength();
            in = urlConnection.getInputStream();

            out = new FileOutputStream(destPath);

            int percent = 0;
            int lastPercent = 0;

            byte[] buffer = new byte[4096];
            int read;

            while ((read = in.read(buffer)) != -1){
                bytesRead+=read;
                out.write(buffer, 0, read);
                if (listener != null && contentLength > 0){
                    // The percent is rounded and reported only when it changes. For example, 2,048
                    // of 10,000 bytes gives round(20.48) = 20, and later chunks that still round
                    // to 20 report nothing.
                    percent = Math.round(((float) bytesRead * 100 / contentLength));
                    if (percent != lastPercent){
                        listener.onProgress(percent);
                    } else {
                        percent = lastPercent;
                    }
                    lastPercent = percent;
                }
            }

        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();


    public interface ProgressListener
    {
        public void onProgress(int percent);
    }
}
