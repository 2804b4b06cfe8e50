/*
 * Copies the bytes at a web address into a given file on a background thread, streaming them
 * through an 8 KB buffer. doInBackground reports whether the copy finished as a Boolean.
 * onPostExecute, which runs on the main thread, checks that Boolean before calling back.
 */
package jp.obtenor.app.cocoppa_pot.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image address into a file off the main thread, then hands the file's Uri to the
 * callback on the main thread. A failed download calls nothing.
 */
public class ImageSaveTask extends AsyncTask<Void, Void, Boolean> {

    private final String url;
    private final File file;
    private final ImageSaveCallback callback;

    public ImageSaveTask(Context context, String url, File file, ImageSaveCallback callback) {
        this.url = url;
        this.file = file;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        // An IOException while connecting, reading or writing ends the copy with false. Bytes
        // already written stay in the file.
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 only at the end of the stream. Each pass writes just the bytes read,
            // so a last read of 300 bytes writes 300, not 8192.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // The streams are closed whether the copy succeeded or failed. An error while closing
            // leaves the returned result unchanged.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            // The connection is released outside the inner try, so a failed close cannot skip it.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        if (saved) {
            callback.onImageSave(Uri.fromFile(file));
        }
    }
}
