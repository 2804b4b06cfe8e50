/*
 * Lets the user set an icon for the package named by the key_packagename intent extra. ItemDialog
 * offers four choices: the makeup editor, the photo gallery, the camera, or the default icon.
 * Gallery and camera results return on request 543, which starts a crop whose result returns on
 * 2353. That result is stored through IconDataManager.setCocoppaIconPath with a source label.
 * iconFile, sourceUri and iconSourceLabel carry state between these steps and across recreation.
 * The activity sets no layout; its screen is the item dialog.
 */
package jp.obtenor.app.cocoppa_pot.dialog.makeup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;

import java.io.File;

import jp.obtenor.app.cocoppa_pot.ConnectionHelper;
import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.data.FileManager;
import jp.obtenor.app.cocoppa_pot.data.IconDataManager;
import jp.obtenor.app.cocoppa_pot.dialog.install.CocoppaInstallActivity;
import jp.obtenor.app.cocoppa_pot.dialog.network.NetworkDialogActivity;
import jp.obtenor.app.cocoppa_pot.select.MakeupActivity;
import jp.obtenor.app.cocoppa_pot.util.crop.ImageCropper;
import jp.obtenor.app.cocoppa_pot.util.install.PackageHelper;
import jp.obtenor.app.cocoppa_pot.util.receiver.ImagePicker;
import jp.obtenor.app.cocoppa_pot.util.resource.CarrierResIds;
import jp.obtenor.app.cocoppa_pot.util.resource.ResourceUtils;

public class CocoppaMakeupActivity extends FragmentActivity implements ItemDialog.ItemSelectionListener {

    /**
     * Set on result 543 and read on result 2353. It is kept in the saved state with sourceUri and
     * iconSourceLabel, so the results still find them after the activity is recreated.
     */
    private File iconFile = null;

    /**
     * Set only by the camera choice, as the file the camera writes to, and handed to ImageCropper.
     * For the gallery it keeps whatever was restored, which is null on a fresh start.
     */
    private Uri sourceUri;

    /**
     * Label stored with the icon path. It is set from a resource string when gallery or camera is
     * chosen, and becomes "error" at result 2353 if it is still null.
     */
    private String iconSourceLabel;

    /**
     * True when key_packagename equals the string at CarrierResIds.primaryResId. It selects the
     * install check and the default-icon drawable, and is passed to the editor.
     */
    private boolean isCocoppaPackage = true;

    /**
     * Package-private so DefaultIconListener can pass it to IconDataManager.
     */
    String packageName;

    /**
     * Opens MakeupActivity in icon mode, passing isCocoppaPackage as the isCocoPPa extra.
     */
    private void startMakeupEditor() {
        final Intent intent = new Intent(this, MakeupActivity.class);
        intent.putExtra("mode", "icon");
        intent.putExtra("isMakeupCocoPPa", true);
        //カードのitemをCocoPPa Playにするか判定
        intent.putExtra("isCocoPPa", isCocoppaPackage);
        intent.putExtra("target", "icon");
        startActivity(intent);
    }

    public void openInstallActivity() {
        final Intent intent = new Intent(this, CocoppaInstallActivity.class);
        startActivity(intent);
    }

    public void openNetworkDialog() {
        final Intent intent = new Intent(this, NetworkDialogActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, including a cancelled pick or crop, ends the activity without storing
        // anything.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

            // 画像選択後、切り抜きを開始
            case 543:
                // A fresh file from FileManager receives the crop output. It is assigned before
                // the crop starts so result 2353 can read it, and onSaveInstanceState keeps it if
                // the activity is recreated in between.
                iconFile = new FileManager(this).getNewFile();
                ImageCropper.crop(data, 1,
                        1, 144, 144,
                        2353, this, sourceUri,
                        iconFile);
                break;

            // 切り抜き完了
            case 2353:
                // After this fallback, the label passed to IconDataManager is non-null.
                if (iconSourceLabel == null) {
                    iconSourceLabel = "error";
                }
                
                // Stores the cropped file's path for the package taken from the launch intent,
                // then closes.
                IconDataManager.setCocoppaIconPath(iconFile.getAbsolutePath(), this.getApplication(), iconSourceLabel, getIntent().getStringExtra("key_packagename"));
                finish();
                break;
            }
        } else {
            finish();
        }
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onClickItem(int position) {
        switch (position) {

        case 0: {
            // CocoPPaアイコンを選択
            if (ConnectionHelper.getServiceState(getApplicationContext()) != ConnectionHelper.ServiceState.OFF) {
                // The primary package needs isCocoppaInstalled and any other package needs
                // isCocoppaPlayInstalled. When the check fails, the user is sent to the install
                // activity or to an external web page instead of the editor.
                if (isCocoppaPackage) {
                    if(PackageHelper.isCocoppaInstalled(this.getApplication())){
                        startMakeupEditor();                        
                    }else{
                        openInstallActivity();
                    }
                } else {
                    if(PackageHelper.isCocoppaPlayInstalled(this.getApplication())){
                        startMakeupEditor();
                    }else{
                        //MetaPSリンク
                        final Uri uri = Uri.parse("https://t.metaps.biz/v1/cpi/click?append_app_conv_trk_params=1&campaign_id=YOUR_CAMPAIGN_ID&network_id=1599&device_id=device_id&site_id=1");
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            } else {
                openNetworkDialog();
            }
            // Whatever screen was started above, this activity closes right away.
            finish();
            break;
        }

        case 1: {
            // フォトギャラリーを選択
            ImagePicker.pickFromGallery(this, this, 543);
            iconSourceLabel = ResourceUtils.getString(this.getApplication(), R.string.label_cocoppa_gallery);
            break;
        }

        case 2: {
            // カメラを選択
            sourceUri = Uri.fromFile(new FileManager(this).getNewFile());
            ImagePicker.captureFromCamera(sourceUri, this, 543);
            iconSourceLabel = ResourceUtils.getString(this.getApplication(), R.string.label_cocoppa_camera);
            break;
        }

        case 3: {
            // デフォルトアイコンを選択
            final Context ctx = new ContextThemeWrapper(this, R.style.AppTheme);
            final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setMessage(R.string.default_cocoppa_icon);
            builder.setPositiveButton(getResources().getString(R.string.yes), new DefaultIconListener(this));
            builder.setNegativeButton(getResources().getString(R.string.no), new CancelIconListener(this));
            builder.setOnCancelListener(new ItemCancelListener(this));
            builder.show();
            break;
        }

        // Any position outside 0 to 3 just closes the activity.
        default: {
            finish();
            break;
            }
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the three fields onActivityResult needs. File is Serializable and Uri is
        // Parcelable, so both fit in the Bundle.
        outState.putSerializable("iconFile", iconFile);
        outState.putParcelable("sourceUri", sourceUri);
        outState.putString("iconSourceLabel", iconSourceLabel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores those fields before the dialog is shown again, so a result that arrives after
        // recreation sees the same file, Uri and label.
        if (savedInstanceState != null) {
            iconFile = (File) savedInstanceState.getSerializable("iconFile");
            sourceUri = savedInstanceState.getParcelable("sourceUri");
            iconSourceLabel = savedInstanceState.getString("iconSourceLabel");
        }
        getPackageManager();
        packageName = getIntent().getStringExtra("key_packagename");
        // The launch intent must carry key_packagename, since equals is called on it. The
        // comparison picks the install check and default icon.
        isCocoppaPackage = packageName.equals(ResourceUtils.getString(this, CarrierResIds.primaryResId));
        final Drawable defaultIcon = getResources().getDrawable(R.drawable.icon_cocoppa);
        // Array order fixes the positions handled in onClickItem: 0 editor, 1 gallery, 2 camera, 3
        // default.
        final ItemDialog.DialogItem[] items = {
                new ItemDialog.DialogItem(getResources().getString(R.string.dialog_icon), defaultIcon),
                new ItemDialog.DialogItem(getResources().getString(R.string.dialog_gallery), getResources().getDrawable(R.drawable.icon_gallery)),
                new ItemDialog.DialogItem(getResources().getString(R.string.dialog_camera), getResources().getDrawable(R.drawable.icon_camera)),
                new ItemDialog.DialogItem(getResources().getString(R.string.dialog_default), getResources().getDrawable((isCocoppaPackage ? R.drawable.icon_cocoppa : R.drawable.cocoppaplay))),
        };
        final String title = ResourceUtils.getString(this.getApplication(), R.string.makeup_dialog_title_icon);
        ItemDialog.show(this, this, items, title);
    }
}
