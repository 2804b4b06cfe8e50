package jp.obtenor.app.cocoppa_pot.util.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Hands a picked image to the system's crop activity, which writes the crop into a file.
 */
public class ImageCropper {

    /**
     * Crops the image in the result intent's data, or the camera Uri when the intent carries none,
     * at aspectX:aspectY scaled to outputX x outputY into outputFile. The crop reports back to the
     * activity as requestCode; the image is then in outputFile, not in the result.
     */
    public static void crop(Intent data, int aspectX, int aspectY, int outputX, int outputY, int requestCode, Activity activity, Uri cameraUri, File outputFile) {
        Uri source = cameraUri;
        if (data != null && data.getData() != null) {
            source = data.getData();
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        activity.startActivityForResult(intent, requestCode);
    }
}
