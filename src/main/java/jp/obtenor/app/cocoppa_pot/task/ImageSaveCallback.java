package jp.obtenor.app.cocoppa_pot.task;

import android.net.Uri;

/**
 * Told on the main thread once ImageSaveTask has written the image into its file.
 */
public interface ImageSaveCallback {

    void onImageSave(Uri uri);
}
