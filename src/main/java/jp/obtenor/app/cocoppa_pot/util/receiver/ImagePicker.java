package jp.obtenor.app.cocoppa_pot.util.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Asks other apps for an image: a gallery pick or a camera shot, each reporting back to the
 * activity as the given request code.
 */
public class ImagePicker {

    /**
     * The picked image's Uri comes back as the result intent's data. The context is not used.
     */
    public static void pickFromGallery(Context context, Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The camera writes the photo into uri; the result intent may carry no data.
     */
    public static void captureFromCamera(Uri uri, Activity activity, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, requestCode);
    }
}
