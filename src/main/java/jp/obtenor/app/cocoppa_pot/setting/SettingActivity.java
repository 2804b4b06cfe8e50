/*
 * Settings screen for the Pot overlay. onCreate inflates the layout and wires the two
 * preference-backed seek bars, the clickable rows, the install button, the help icons, the ads and
 * the version label; onResume uses the stored "first" state to show the tutorial or start
 * LayerService. Changing the button or board image is a chain of activity results: a gallery or
 * camera result is cropped into outputFile under a second request code. The board image is then
 * stored at once, while the button image waits for the shape dialog to call saveButtonShape.
 * pendingLabel, imageUri and outputFile carry state between those steps.
 */
package jp.obtenor.app.cocoppa_pot.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetix.view.BannerView;
import com.google.android.gms.ads.AdView;

import java.io.File;

import jp.obtenor.app.cocoppa_pot.InstallDialogFragment;
import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.ad.AdHelper;
import jp.obtenor.app.cocoppa_pot.data.FileManager;
import jp.obtenor.app.cocoppa_pot.data.IconDataManager;
import jp.obtenor.app.cocoppa_pot.data.SharedPreferencesManager;
import jp.obtenor.app.cocoppa_pot.dialog.SelectShapeDialog;
import jp.obtenor.app.cocoppa_pot.dialog.install.InstallDialog;
import jp.obtenor.app.cocoppa_pot.dialog.makeup.ItemDialog;
import jp.obtenor.app.cocoppa_pot.select.MakeupActivity;
import jp.obtenor.app.cocoppa_pot.service.LayerService;
import jp.obtenor.app.cocoppa_pot.tutorial.TutorialActivity;
import jp.obtenor.app.cocoppa_pot.util.analytics.AnalyticsTracker;
import jp.obtenor.app.cocoppa_pot.util.crop.ImageCropper;
import jp.obtenor.app.cocoppa_pot.util.receiver.ImagePicker;
import jp.obtenor.app.cocoppa_pot.util.install.PackageHelper;
import jp.obtenor.app.cocoppa_pot.util.resource.CarrierResIds;
import jp.obtenor.app.cocoppa_pot.util.resource.ResourceUtils;
import jp.obtenor.app.cocoppa_pot.util.toast.ToastUtils;
import jp.obtenor.app.cocoppa_pot.view.ColorItem;

/***
 * アプリの設定やインストールを行う場所
 */
public class SettingActivity extends android.support.v7.app.ActionBarActivity implements ColorPickerDialog.ColorPickListener {

    /**
     * Only one pair of ad views is created, chosen by AdHelper.isAdstirEnabled in setupAds.
     * onPause, onResume and onDestroy act only on the AdMob pair and skip it while it is null.
     */
    private AdView footerAdView = null;
    private AdView headerAdView = null;
    private BannerView adstirFooterAd = null;
    private BannerView adstirHeaderAd = null;

    /**
     * Returns the width in dp divided by 250, used to scale text. Before HONEYCOMB_MR2 the width
     * comes from DisplayMetrics, later from Display.getSize. Example: 1080 px at density 3.0 is
     * 360 dp, giving 1.44.
     */
    public static float getWidthScale(Context mycontext) {
        Display dispInfo = ((WindowManager) mycontext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        float density = mycontext.getResources().getDisplayMetrics().density;
        int display_width = -1;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            display_width = mycontext.getResources().getDisplayMetrics().widthPixels;
        } else {
            Point realSize = new Point();
            dispInfo.getSize(realSize);
            display_width = realSize.x;
        }
        float display_width_dp = display_width / density;

        return display_width_dp / 250;
    }

    /**
     * Label for the image being chosen. It is set when the gallery or camera starts, read when the
     * result is stored, and replaced by "error" in onActivityResult if it is still null.
     */
    private String pendingLabel;
    private static int textSizeDp = 15;
    private ItemDialog.ItemSelectionListener buttonMakeupListener; // ダイアログのリスナー
    private ItemDialog.ItemSelectionListener boardMakeupListener; // ダイアログのリスナー
    /**
     * Assigned in onCreate; methods that read it, such as showMakeupDialog and saveButtonShape,
     * need onCreate to have run.
     */
    Activity activity;

    /**
     * URI of the camera's temporary output file, passed to ImageCropper with the capture result.
     * It is null for gallery picks and after deleteTempImage.
     */
    private Uri imageUri;
    /**
     * Crop destination, set in onActivityResult and cleared once the image is stored. Because it
     * is static, every instance of this activity in the process shares it.
     */
    private static File outputFile;

    // タイトル・メッセージ・画像を指定してダイアログを表示する
    void showImageDialog(int titleText, int messageText, int imageId) {
        // The three resource ids go into the fragment's arguments under title_text, message_text
        // and image_id, and the dialog is shown with the tag "install".
        InstallDialogFragment dialog = InstallDialogFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("title_text", titleText);
        bundle.putInt("message_text", messageText);
        bundle.putInt("image_id", imageId);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "install");
    }

    /****
     * メイクアップ画面を開くための関数
     * @param mode 0 - アイコン, 1 - 壁紙
     * @param target 対象
     */
    void openMakeup(int mode, String target) {
        // A mode other than 0 or 1 adds no mode extra, so MakeupActivity receives only target.
        Intent intent = new Intent(this, MakeupActivity.class);
        switch (mode) {
            case 0:
                intent.putExtra("mode", "icon");
                break;
            case 1:
                intent.putExtra("mode", "wallPaper");
                break;
            default:
                break;
        }
        intent.putExtra("target", target);
        startActivity(intent);
    }

    /**
     * Adstir uses a 320x50 header and a 300x250 footer, AdMob a BANNER header and a
     * MEDIUM_RECTANGLE footer. Either pair goes into layout_ad_header and layout_ad_footer, so the
     * content view must already be set.
     */
    private void setupAds() {
        if (AdHelper.isAdstirEnabled()) {
            adstirHeaderAd = AdHelper.createAdstirView(this, R.string.adstir_media, R.integer.adstir_setting_header, AdHelper.AdstirAdSize.SIZE320x50);
            adstirFooterAd = AdHelper.createAdstirView(this, R.string.adstir_media, R.integer.adstir_setting_footer, AdHelper.AdstirAdSize.SIZE300x250);
            AdHelper.addAdView(findViewById(R.id.layout_ad_header), adstirHeaderAd);
            AdHelper.addAdView(findViewById(R.id.layout_ad_footer), adstirFooterAd);

        } else {
            headerAdView = AdHelper.createAdmobView(this, R.string.admob_setting_header, AdHelper.AdmobAdSize.BANNER);
            footerAdView = AdHelper.createAdmobView(this, R.string.admob_setting_footer, AdHelper.AdmobAdSize.MEDIUM_RECTANGLE);
            AdHelper.addAdView(findViewById(R.id.layout_ad_header), headerAdView);
            AdHelper.addAdView(findViewById(R.id.layout_ad_footer), footerAdView);
        }
    }

    /**
     * Must run before any showMakeupDialog call, which passes these listeners to ItemDialog;
     * onCreate calls it before the rows get their click listeners.
     */
    private void initDialogListeners() {
        buttonMakeupListener = new ButtonMakeupListener(this); // ダイアログのリスナー
        boardMakeupListener = new BoardMakeupListener(this); // ダイアログのリスナー
    }

    /**
     * Maps each known row id to its click listener; an id outside this chain gets none.
     */
    private void setupLayoutClick(int id) {
        LinearLayout l = findViewById(id);
        if (id == R.id.setting_add_app) {
            l.setOnClickListener(new ApplicationListClickListener(this));
        } else if (id == R.id.setting_board) {
            l.setOnClickListener(new BoardClickListener(this));
        } else if (id == R.id.setting_color) {
            l.setOnClickListener(new AppNameColorClickListener(this));
        } else if (id == R.id.setting_button) {
            l.setOnClickListener(new ButtonClickListener(this));
        } else if (id == R.id.faq) {
            l.setOnClickListener(new HelpClickListener(this));
        } else if (id == R.id.how_to_cocoppa_pot) {
            l.setOnClickListener(new TutorialClickListener(this));
        } else if (id == R.id.what_up_cocoppa) {
            l.setOnClickListener(new CocoppaClickListener(this));
        }
    }

    private void startOverlayService() {
        Intent service = new Intent(this, LayerService.class);
        startService(service);
    }

    /****
     * ボタンまたはボードのメイクアップ方法を選ぶダイアログを出す
     * @param id 対象のレイアウトID
     */
    final void showMakeupDialog(int id) {
        // Uses the icon of the package named by the CarrierResIds.primaryResId string. A missing
        // package lands in the empty catch and leaves the drawable null, so icon_cocoppa is used
        // instead.
        PackageManager pm = this.activity.getPackageManager();
        Drawable icon_drawable = null;
        try {
            icon_drawable = pm.getApplicationIcon(ResourceUtils.getString(this, CarrierResIds.primaryResId));
        } catch (PackageManager.NameNotFoundException e1) {
        }
        if (icon_drawable == null) {
            icon_drawable = getResources().getDrawable(R.drawable.icon_cocoppa);
        }

        // The button list has five entries and the board list four, without the first icon entry,
        // so the same position means a different choice in each list.
        if (id == R.id.setting_button) {
            ItemDialog.DialogItem items[] = new ItemDialog.DialogItem[]{new ItemDialog.DialogItem(getResources().getString(R.string.dialog_icon), icon_drawable), new ItemDialog.DialogItem(getResources().getString(R.string.dialog_wallpaper), icon_drawable), new ItemDialog.DialogItem(getResources().getString(R.string.dialog_gallery), getResources().getDrawable(R.drawable.icon_gallery)), new ItemDialog.DialogItem(getResources().getString(R.string.dialog_camera), getResources().getDrawable(R.drawable.icon_camera)), new ItemDialog.DialogItem(getResources().getString(R.string.dialog_default), getResources().getDrawable(R.drawable.ic_launcher))};
            ItemDialog.show(this.activity, buttonMakeupListener, items, ResourceUtils.getString(activity, R.string.makeup_dialog_title_button));

        } else if (id == R.id.setting_board) {

            ItemDialog.DialogItem items[] = new ItemDialog.DialogItem[]{
                    new ItemDialog.DialogItem(getResources().getString(R.string.dialog_wallpaper), icon_drawable),
                    new ItemDialog.DialogItem(getResources().getString(R.string.dialog_gallery), getResources().getDrawable(R.drawable.icon_gallery)),
                    new ItemDialog.DialogItem(getResources().getString(R.string.dialog_camera), getResources().getDrawable(R.drawable.icon_camera)),
                    new ItemDialog.DialogItem(getResources().getString(R.string.dialog_default), getResources().getDrawable(R.drawable.ic_launcher))
            };

            ItemDialog.show(this.activity, boardMakeupListener, items, ResourceUtils.getString(activity, R.string.makeup_dialog_title_board));
        }
    }

    /**
     * Stores "NoData" as the image path, together with the default label; this class uses the same
     * marker for "no stored value" when reading preferences.
     */
    final void resetButtonDefault() {
        IconDataManager.setDataButtonImage(getApplication(), "NoData", ResourceUtils.getString(this, R.string.action_makeup_button), ResourceUtils.getString(this, R.string.label_button_default));
        Toast.makeText(this, getResources().getString(R.string.dialog_message_makeup), Toast.LENGTH_LONG).show();
    }

    final void resetBoardDefault() {
        IconDataManager.setDataWindowPath(getApplication(), "NoData", ResourceUtils.getString(this, R.string.action_makeup_board), ResourceUtils.getString(this, R.string.label_board_default));
        Toast.makeText(this, getResources().getString(R.string.dialog_message_makeup), Toast.LENGTH_LONG).show();
    }

    private void setupWakeupButton(int id) {
        Button l = findViewById(id);
        // Text size is 15 scaled by getWidthScale, for example 15 × 1.44 = 21.6 on a 360 dp wide
        // screen.
        l.setTextSize(textSizeDp * SettingActivity.getWidthScale(this));
        if (id == R.id.cocoppa_wakeup) {
            // Only the label depends on the install check; the same InstallAppClickListener is
            // attached either way.
            if (!PackageHelper.isCocoppaInstalled(this.getApplication())) {
                // インストールされていない場合は、「インストール」になる
                l.setText(R.string.install_dialog_button);
            }
            l.setOnClickListener(new InstallAppClickListener(this));
        }
    }

    private void setupQaClick(int id) {
        ImageView q = findViewById(id);
        if (id == R.id.board_qa) {
            q.setOnClickListener(new WhatUpBoardHelpListener(this));
        } else if (id == R.id.button_qa) {
            q.setOnClickListener(new WhatUpButtonHelpListener(this));
        }
    }

    /**
     * Reads the stored progress under a key named after the bar, falling back to 10 for size and
     * 90 for clear when nothing is stored. The same SharedPreferencesManager goes to the bar's
     * listener, so changes use the same key.
     */
    private SeekBar setupSeekBar(int id) {
        SeekBar s = findViewById(id);
        String key = null;
        int default_value = 0;


        switch (id) {
            case R.id.button_size_seekbar:
                key = "button_size_seekbar";
                break;
            case R.id.button_clear_seekbar:
                key = "button_clear_seekbar";
                break;
        }
        SharedPreferencesManager sp = new SharedPreferencesManager(this, key);
        String data = sp.getJsonData();
        int value;
        if (data.equals("NoData")) {
            switch (id) {
                case R.id.button_size_seekbar:
                    default_value = 10;
                    break;
                case R.id.button_clear_seekbar:
                    default_value = 90;
                    break;
            }
            value = default_value;
        } else {
            // A stored value that is not an integer makes parseInt throw NumberFormatException.
            value = Integer.parseInt(data);
        }
        // Progress is set before the listener is attached, so this initial value does not reach
        // SizeSeekBarListener or ClearSeekBarListener.
        s.setProgress(value);

        switch (id) {
            case R.id.button_size_seekbar:
                s.setOnSeekBarChangeListener(new SizeSeekBarListener(this, sp));
                break;
            case R.id.button_clear_seekbar:
                s.setOnSeekBarChangeListener(new ClearSeekBarListener(this, sp));
        }
        return s;
    }

    /**
     * Shows InstallDialog with the install action string and the makeup label string, under the
     * tag "install".
     */
    final void showInstallCocoppaDialog() {
        String action = ResourceUtils.getString(activity, R.string.action_install_cocoppa);
        String label = ResourceUtils.getString(activity, R.string.label_install_cocoppa_makeup);

        InstallDialog dialog = InstallDialog.newInstance(action, label);
        dialog.show(getSupportFragmentManager(), "install");
    }

    /***
     * 解析ログを送信する
     */
    final void logStartAnalytics() {
        AnalyticsTracker.sendEvent(getApplication(), ResourceUtils.getString(activity, R.string.category_start_app), ResourceUtils.getString(activity, R.string.action_start_cocoppa), ResourceUtils.getString(this, R.string.label_cocoppa_setting));
    }

    /*****
     * ギャラリーから画像を選択し、
     * 対応するラベルを記録する
     * @param id
     */
    final void requestGalleryPick(int id) {
        // The picker is started first and the label set afterwards; the result only arrives later
        // in onActivityResult, so the label is ready by then. Ids other than 3242 and 5643 leave
        // pendingLabel as it was.
        ImagePicker.pickFromGallery(this, this, id);
        switch (id) {
            case 3242:
                // ボード(ギャラリー)
                pendingLabel = ResourceUtils.getString(this, R.string.label_board_gallery);
                break;
            case 5643:
                // ボタン(ギャラリー)
                pendingLabel = ResourceUtils.getString(this, R.string.label_button_gallery);
                break;
        }
    }

    /***
     * 撮影用の一時ファイルを削除する
     */
    private void deleteTempImage() {
        // Deletes the camera temp file and clears imageUri, so a second call does nothing.
        if (imageUri != null) {
            FileManager.deleteFile(imageUri.getPath());
            imageUri = null;
        }
    }


    final void launchCamera(int id) {
        // EXTRA_OUTPUT asks the camera app to write the photo into this temp file. Its URI is kept
        // for cropping and later deletion, and the request code comes back to onActivityResult.
        File tmpFile = new FileManager(this).getTmpFile();
        imageUri = Uri.fromFile(tmpFile);

        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, id);
        // Only 5763 and 54382 set a label; any other id keeps the previous pendingLabel.
        switch (id) {
            case 5763:
                pendingLabel = ResourceUtils.getString(this, R.string.label_button_camera);
                break;
            case 54382:
                pendingLabel = ResourceUtils.getString(this, R.string.label_board_camera);
                break;
        }
    }


    /***
     * カメラやギャラリーから情報を保存する
     * @param requestCode
     */
    private void applyPendingImage(int requestCode) {
        // Does nothing without a crop destination. For 52877 the file is kept and the shape dialog
        // is added; its choice reaches saveButtonShape, which stores the button.
        // commitAllowingStateLoss avoids the IllegalStateException that a plain commit throws once
        // the activity's state has been saved.
        if (outputFile != null) {
            switch (requestCode) {
                case 52877:
                    // ボタンの形を選ぶダイアログを表示
                    SelectShapeDialog shapeDialog = SelectShapeDialog.newInstance("setting");
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(shapeDialog, null);
                    fragmentTransaction.commitAllowingStateLoss();
                    break;
                case 42348:
                    // ボードイメージを保存
                    IconDataManager.setDataWindowPath(getApplication(),
                            outputFile.getAbsolutePath(),
                            ResourceUtils.getString(activity, R.string.action_makeup_board),
                            pendingLabel);
                    // Clearing outputFile turns a repeated crop result into a no-op. The camera
                    // temp file is removed after the board path is saved.
                    outputFile = null;
                    ToastUtils.showMessage(this, R.string.dialog_message_makeup);
                    deleteTempImage();
                    break;
            }
        }
    }

    /**
     * Only RESULT_OK is handled. Board picks are cropped 3:4 to 300×400 dp (600×800 px at density
     * 2.0) and come back as 42348. Button picks are cropped 1:1 to a fixed 144×144 px and come
     * back as 52877. Both crop results go to applyPendingImage.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        FileManager fileManager = new FileManager(this);

        if (pendingLabel == null) {
            pendingLabel = "error";
        }

        if (resultCode == Activity.RESULT_OK) {
            float density = getResources().getDisplayMetrics().density;
            switch (requestCode) {
                case 3242: // ボード(ギャラリー)
                case 54382: // ボード(カメラ)
                    outputFile = fileManager.getNewFile();
                    int width_board = (int) (300 * density);
                    int height_board = (int) (400 * density);
                    ImageCropper.crop(intent, 3, 4, width_board, height_board, 42348, this, imageUri, outputFile);
                    break;
                case 5643: // ボタン(ギャラリー)
                case 5763: // ボタン(カメラ)
                    outputFile = fileManager.getNewFile();
                    int width_button = 144;
                    int height_button = 144;
                    ImageCropper.crop(intent, 1, 1, width_button, height_button, 52877, this, imageUri, outputFile);
                    break;

                // 切り抜き後の画像を取得した場合
                case 42348:
                case 52877:
                    applyPendingImage(requestCode);
                    break;
            }
        }
    }

    /**
     * Required by ColorPickerDialog.ColorPickListener; a picked color is ignored here.
     */
    @Override
    public void onColorPicked(ColorItem color) {
    }

    /**
     * Shows the app's versionName; if the package lookup fails, the label is set to an empty
     * string.
     */
    public void setVersionText(int id) {
        TextView t = findViewById(id);
        PackageManager manager = getPackageManager();
        String version = "";
        try {
            version = manager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        t.setText("" + version);
    }

    /**
     * Called after the shape dialog. outputFile must still hold the cropped button image from the
     * 52877 path, since its absolute path is stored as the button image.
     */
    public void saveButtonShape(boolean is_circle) {
        SharedPreferencesManager pref = new SharedPreferencesManager(activity, "button_shape");
        if (is_circle) {
            pref.writeData("circle");
        } else {
            pref.writeData("square");
        }
        IconDataManager.setDataButtonImage(getApplication(), outputFile.getAbsolutePath(), ResourceUtils.getString(activity, R.string.action_makeup_button), pendingLabel);
        outputFile = null;
        ToastUtils.showMessage(this, R.string.dialog_message_makeup);
        deleteTempImage();
    }

    /**
     * setContentView must come before every setup call that uses findViewById, and activity is
     * assigned here for the methods that read it. A "back" extra of true shows the Up arrow, which
     * onOptionsItemSelected handles by finishing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsTracker.sendScreenView(getApplication(), ResourceUtils.getString(this, R.string.viewname_setting));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getBoolean("back", false)) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true); //action bar backbutton
            }
        }

        setContentView(R.layout.activity_setting);
        activity = this;

        // ボタンサイズ設定
        setupSeekBar(R.id.button_size_seekbar);
        setupSeekBar(R.id.button_clear_seekbar);

        // ボタン設定系
        initDialogListeners();
        setupLayoutClick(R.id.setting_add_app);
        setupLayoutClick(R.id.setting_board);
        setupLayoutClick(R.id.setting_button);
        setupLayoutClick(R.id.setting_color);

        setupLayoutClick(R.id.how_to_cocoppa_pot);
        setupLayoutClick(R.id.faq);
        setupLayoutClick(R.id.what_up_cocoppa);

        setupWakeupButton(R.id.cocoppa_wakeup);

        setupQaClick(R.id.board_qa);
        setupQaClick(R.id.button_qa);

        setupAds();

        setVersionText(R.id.t_version);
    }

    /**
     * Returns true without adding any items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    /**
     * Destroys the AdMob views when they were created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (headerAdView != null) {
            headerAdView.destroy();
        }

        if (footerAdView != null) {
            footerAdView.destroy();
        }
    }

    /**
     * Actionバーの処理
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow, enabled by the "back" extra, closes this screen; other items go to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (headerAdView != null) {
            headerAdView.pause();
        }

        if (footerAdView != null) {
            footerAdView.pause();
        }
    }

    /**
     * Runs on every resume. "NoData" under "first" opens the tutorial; "read" starts LayerService,
     * stores "true" and closes this screen; any other value starts LayerService and keeps the
     * screen open. The AdMob views are resumed in every case.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferencesManager sp = new SharedPreferencesManager(this,
                "first");
        String firstLaunchState = sp.getJsonData();

        // 初回起動判定を行う
        if (firstLaunchState.equals("NoData")) {
            // 1回目の起動のため、チュートリアルの表示
            Intent intent = new Intent(getApplicationContext(), TutorialActivity.class);
            // NEW_TASK is needed because the tutorial is started from the application context
            // rather than from this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (firstLaunchState.equals("read")) {
            // チュートリアル既読。Potを立ち上げる
            startOverlayService();
            // "フラグ更新"
            sp.writeData("true");
            finish();
        } else {
            startOverlayService();
        }

        if (headerAdView != null) {
            headerAdView.resume();
        }
        if (footerAdView != null) {
            footerAdView.resume();
        }
    }

    /**
     * onStart and onStop only call through to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
