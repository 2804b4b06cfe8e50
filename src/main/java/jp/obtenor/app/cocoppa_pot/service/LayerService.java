/*
 * Keeps a draggable floating button on screen as a system overlay window from a foreground
 * service, and turns a tap on it into a full-screen board panel with a paged drag-and-drop grid of
 * shortcuts. Settings stored through SharedPreferencesManager (button image, shape, size,
 * transparency, panel background and the shortcut pages) are read when the windows are built.
 * Broadcast receivers registered in onCreate call back into the listener methods to change those
 * settings live. The service implements every listener interface itself, so the grid adapter, the
 * receivers and the touch handler all report back to it. The two flags isPanelOpening and
 * isPanelShown track whether the board is up, and each window added to the window manager is
 * removed again in onCloseWindow, refreshGridWindow or onDestroy.
 */
package jp.obtenor.app.cocoppa_pot.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.lanteria.mobile.pageddragdropgrid.PagedDragDropGrid;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.StartActivity;
import jp.obtenor.app.cocoppa_pot.SystemDialogReceiver;
import jp.obtenor.app.cocoppa_pot.data.Page;
import jp.obtenor.app.cocoppa_pot.data.SharedPreferencesManager;
import jp.obtenor.app.cocoppa_pot.dialog.makeup.CocoppaMakeupActivity;
import jp.obtenor.app.cocoppa_pot.select.MakeupBroadcastReceiver;
import jp.obtenor.app.cocoppa_pot.select.OnMakeUpButtonListener;
import jp.obtenor.app.cocoppa_pot.service.board.GridViewAdapter;
import jp.obtenor.app.cocoppa_pot.service.board.LongClickCocoppaListener;
import jp.obtenor.app.cocoppa_pot.service.board.OnCloseWindowListener;
import jp.obtenor.app.cocoppa_pot.service.board.OnDragDropListener;
import jp.obtenor.app.cocoppa_pot.service.board.OnDropListener;
import jp.obtenor.app.cocoppa_pot.service.button.ClearBroadcastReceiver;
import jp.obtenor.app.cocoppa_pot.service.button.ClearListener;
import jp.obtenor.app.cocoppa_pot.service.button.MoveViewListener;
import jp.obtenor.app.cocoppa_pot.service.button.OnClickListenerForShortcut;
import jp.obtenor.app.cocoppa_pot.service.button.OnTouchMoveListener;
import jp.obtenor.app.cocoppa_pot.service.button.SizeBroadcastReceiver;
import jp.obtenor.app.cocoppa_pot.service.button.SizeListener;
import jp.obtenor.app.cocoppa_pot.service.notify.NotificationBroadcastReceiver;
import jp.obtenor.app.cocoppa_pot.service.notify.OnNotificationListener;
import jp.obtenor.app.cocoppa_pot.util.install.PackageHelper;
import jp.obtenor.app.cocoppa_pot.util.analytics.AnalyticsTracker;
import jp.obtenor.app.cocoppa_pot.util.resource.CarrierConfig;
import jp.obtenor.app.cocoppa_pot.util.resource.CarrierResIds;
import jp.obtenor.app.cocoppa_pot.util.resource.ResourceUtils;
import jp.obtenor.app.cocoppa_pot.view.BitmapShapeUtil;

public class LayerService extends Service implements View.OnClickListener,
        OnMakeUpButtonListener, LongClickCocoppaListener,
        OnCloseWindowListener, OnDragDropListener, OnDropListener,
        ClearListener, OnClickListenerForShortcut, OnTouchMoveListener,
        SizeListener, OnNotificationListener {

    /**
     * Button width and height in pixels, set by loadButtonSize or onSetSizeListener and read by
     * createButtonLayoutParams each time the button window is laid out; being static, the last
     * value set in the process is the one used.
     */
    public static int mButtonSize;
    /**
     * Seekbar values are shifted and scaled by these. A size setting s becomes (s + 10) * 3 dp,
     * while the default of 20 is only scaled, giving 60 dp. A clear setting c becomes (c + 10) *
     * 0.01 before setImageAlpha adds a further 0.1, while the default clear value 100 gives 1.0
     * before that addition.
     */
    private static final int defaultButtonSizeDp = 20, defaultClearValue = 100,
            clearValueOffset = 10, sizeValueOffset = 10,
            sizeScale = 3;
    /**
     * Both window managers come from getSystemService(WINDOW_SERVICE) in onCreate. The button
     * window goes through this one; the panel, grid, dialog and wait windows go through
     * panelWindowManager.
     */
    private WindowManager buttonWindowManager;
    WindowManager panelWindowManager;
    /**
     * Set when the button is tapped so a second tap cannot open the panel twice; cleared by
     * onCloseWindow and by the shortcut and settings handlers.
     */
    boolean isPanelOpening;
    /**
     * Full-screen panel holding the background layers and the add and setting buttons; it is added
     * once in onCreate and afterwards only shown or hidden.
     */
    private View panelView;
    /**
     * makeupDialogView holds the confirmation dialog most recently inflated by showMakeupDialog
     * and stays null until the first long click.
     */
    View floatingButton, makeupDialogView;
    /**
     * Grid window inflated anew by each showGridWindow call and removed by onCloseWindow or
     * refreshGridWindow; null before the panel first opens.
     */
    private View gridWindowView;
    /**
     * Wrap-sized window shown by showWakeupDialog after another screen is launched, and hidden by
     * closeWaitDialog.
     */
    private View wakeWaitDialog;
    /**
     * Each receiver is created in registerReceivers or registerNotificationReceiver and
     * unregistered in onDestroy, so these fields must stay set for the whole life of the service.
     */
    private MakeupBroadcastReceiver makeupBroadcastReceiver;
    private ClearBroadcastReceiver clearBroadcastReceiver;
    private SizeBroadcastReceiver sizeBroadcastReceiver;
    private SystemDialogReceiver systemDialogReceiver;
    private NotificationBroadcastReceiver notificationBroadcastReceiver;
    /**
     * Last drag position reported by the move listener. It is kept so that a size change re-lays
     * out the button where it was left rather than at the origin.
     */
    private int touchX, touchY;
    /**
     * Stored clear setting plus clearValueOffset, or defaultClearValue when nothing is saved.
     */
    private int clearAlphaValue;
    /**
     * Read by onNotificationListener to decide whether unhiding brings back the board or only the
     * button.
     */
    private boolean isPanelShown = false; // パネルが表示されている場合true



    /**
     * Returning null means the service cannot be bound; it runs only as a started service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Defers to Service's default start mode. All setup happens in onCreate, so repeated start
     * requests add no further windows.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * Order matters here. The button view must be inflated before the image, size and alpha
     * loaders look up its image view, and loadButtonSize must set mButtonSize before
     * createButtonLayoutParams sizes the window. Receivers are registered before the foreground
     * notification is posted, so its tap broadcast already has a listener.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        final LayoutInflater layoutInflater = LayoutInflater.from(this);

        buttonWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        panelWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        floatingButton = layoutInflater.inflate(R.layout.floating_button, null);
        // This one image view gets both the touch listener and the click listener, so drags are
        // reported to onTouchMoveListener and taps arrive in onClick under R.id.image.
        final View touchView = floatingButton.findViewById(R.id.image);

        // タッチ時="MoveViewListener"
        // ボタンにリスナーの設定
        touchView.setOnTouchListener(new MoveViewListener(this, this));
        touchView.setOnClickListener(this);
        ((ImageView) floatingButton.findViewById(R.id.image))
                .setScaleType(ScaleType.FIT_CENTER);

        // The button starts at 0,0 until the first drag reports a position.
        touchX = 0;
        touchY = 0;

        loadButtonImage();
        loadButtonSize();
        loadClearAlpha();

        // ボタンを画面に追加
        buttonWindowManager.addView(floatingButton, createButtonLayoutParams());
        registerReceivers();
        registerNotificationReceiver();
        startForegroundNotification();

        // The panel is added now but invisible, so opening it later only flips its visibility
        // instead of adding a window. Its layout depends on CarrierConfig.isNormal.
        panelView = layoutInflater.inflate(getFloatingWindowLayout(), null);
        panelView.setVisibility(View.INVISIBLE);
        panelWindowManager.addView(panelView, createPanelLayoutParams(false));
        // The wait dialog is added with wrap-content size (createPanelLayoutParams(true)) and
        // stays invisible until showWakeupDialog.
        wakeWaitDialog = layoutInflater.inflate(
                R.layout.wake_app_waitting_dialog, null);
        wakeWaitDialog.setVisibility(View.INVISIBLE);
        panelWindowManager.addView(wakeWaitDialog,
                createPanelLayoutParams(true));
        isPanelOpening = false;
    }

    /**
     * The panel and wait dialog were added in onCreate and are removed unconditionally. The grid
     * and makeup windows may never have been added or may already be gone, so each of those is
     * tried separately and any failure is ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        floatingButton.setVisibility(View.INVISIBLE);
        // The windows and receivers go with the service, so a restart does not add them twice.
        buttonWindowManager.removeView(floatingButton);
        panelWindowManager.removeView(panelView);
        panelWindowManager.removeView(wakeWaitDialog);
        for (View window : new View[] { gridWindowView, makeupDialogView }) {
            try {
                panelWindowManager.removeView(window);
            } catch (Exception e) {
                // not showing
            }
        }
        // Each receiver registered in onCreate is unregistered here once; onCreate runs once per
        // service instance.
        unregisterReceiver(makeupBroadcastReceiver);
        unregisterReceiver(clearBroadcastReceiver);
        unregisterReceiver(sizeBroadcastReceiver);
        unregisterReceiver(systemDialogReceiver);
        unregisterReceiver(notificationBroadcastReceiver);
    }

    // ボタン用
    private WindowManager.LayoutParams createButtonLayoutParams() {
        // Square window of mButtonSize pixels per side. FLAG_NOT_FOCUSABLE and
        // FLAG_NOT_TOUCH_MODAL let key events and touches outside the button reach the app
        // underneath, and TYPE_SYSTEM_ALERT needs the overlay permission.
        return new WindowManager.LayoutParams(mButtonSize, mButtonSize,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
    }

    /**
     * Builds fresh params, so mButtonSize is read again on every call; x and y become the window
     * offsets.
     */
    private WindowManager.LayoutParams createLayoutParamsAt(int x, int y) {
        WindowManager.LayoutParams lp = createButtonLayoutParams();
        lp.x = x;
        lp.y = y;
        return lp;

    }

    // Demensionの定義
    private WindowManager.LayoutParams createPanelLayoutParams(boolean wrap) {// パネルのレイアウトを変えたい場合は、このメソッード
        // true gives a wrap-content window (the wait dialog); false gives a full-screen one (the
        // panel, the grid and the makeup dialog).
        int size = (wrap) ? WindowManager.LayoutParams.WRAP_CONTENT
                : WindowManager.LayoutParams.MATCH_PARENT;
        return new WindowManager.LayoutParams(size, size,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
    }

    /**
     * Called both after drags and after size changes. Each call rebuilds the params from touchX,
     * touchY and the current mButtonSize.
     */
    private void updateButtonPosition() {
        // ボタンのアップデート
        // ボタンを離した場所を基準にボタンのlayoutparamを作り新たにセットする。
        buttonWindowManager.updateViewLayout(
                floatingButton,
                createLayoutParamsAt(touchX,
                        touchY));
    }

    /**
     * ドラッグ中の座標を基準にレイアウトを作り新たにセットする。
     */
    @Override
    public void onTouchMoveListener(int x, int y) {

        // Stored before the update so later size changes reuse this spot.
        touchX = x;
        touchY = y;
        updateButtonPosition();// ボタンをタッチした場所に移動させる

    }

    /**
     * 背景の変更
     */
    private void setPanelBackground(Drawable drawable) {
        // Precondition: the windowView background must be a LayerDrawable with a layer whose id is
        // background_drawable, or the cast or the layer lookup fails.
        LinearLayout linear = panelView
                .findViewById(R.id.windowView);
        LayerDrawable layerDrawable = (LayerDrawable) linear.getBackground();
        if (drawable != null) {
            // The old layer's bounds are copied onto the new drawable so it draws in the same
            // rectangle right away, without waiting for a new bounds pass.
            drawable.setBounds(layerDrawable.findDrawableByLayerId(
                    R.id.background_drawable).getBounds());
            layerDrawable.setDrawableByLayerId(R.id.background_drawable,
                    drawable);
        } else {// nullの場合はデフォルト画像を設定しなおす
            layerDrawable.setDrawableByLayerId(R.id.background_drawable,
                    this.getResources().getDrawable(R.drawable.background));
        }

        // Requests a redraw so the swapped layer shows.
        linear.invalidate();
    }

    // インターフェース系

    // リスナー
    // Clear変更処理
    @Override
    public void onSetClearListener(int alphaValue) { // seekbarから引数を受け取る
        // Example: a seekbar value of 50 becomes 60 here, then 0.6 in the call below, then 0.7
        // once setImageAlpha adds its own 0.1.
        alphaValue += clearValueOffset;

        setImageAlpha(floatingButton.findViewById(R.id.image),
                (float) (alphaValue * 0.01));

    }

    // Size変更処理
    @Override
    public void onSetSizeListener(int changedSize) {// seekbarから引数を受け取る

        // Same formula as loadButtonSize, rounded to the nearest pixel by the + 0.5f. For example,
        // a seekbar value of 10 on density 2.0 gives (10 + 10) * 3 * 2.0 + 0.5 = 120.5, so 120 px.
        // Only the live window changes here; nothing is stored.
        mButtonSize = (int) ((changedSize + sizeValueOffset) * sizeScale * getResources()
                .getDisplayMetrics().density + 0.5f); // seekbarから引数を受け取る
        // ボタンのレイアウトParamのアップデート
        updateButtonPosition();

    }

    @Override
    public void onClick(View v) {

        // In the code shown, only the button image is registered with this listener; any other id
        // falls through.
        switch (v.getId()) {
            case R.id.image:

                // Guards against a second tap while the panel is already opening. Hiding the
                // button right after keeps it from showing on top of the panel.
                if (!isPanelOpening) {
                    isPanelOpening = true;
                    openPanel();
                    floatingButton.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                break;
        }
    }

    private void openPanel() {

        // Opening the board is recorded as a screen view for analytics.
        AnalyticsTracker.sendScreenView(this.getApplication(), ResourceUtils.getString(this,R.string.viewname_board)); //スクリーンビューを送信する
        //SP取得
        SharedPreferences sp = getSharedPreferences("review", MODE_PRIVATE);
        // This counter in the private "review" preferences rises by one per opening until it
        // reaches 10 and then stays there; negative values are left unchanged. Example: 9 becomes
        // 10, and 10 is no longer changed.
        int count = sp.getInt("count", 0);
        if(count < 10 && count >= 0){
        	//レビュー用カウンター
        	SharedPreferences.Editor editor = sp.edit();
        	editor.putInt("count", count + 1);
        	editor.commit();
        }
        
        // The grid window is added over the now visible panel, then the background and the add and
        // setting buttons are restored. isPanelShown then tells the notification toggle to bring
        // both back.
        panelView.setVisibility(View.VISIBLE);
        showGridWindow();
        loadPanelBackground();
        isPanelShown = true;
    }

    private void showMakeupDialog(final String packageName) {

        // 破壊的な行動確認ダイアログ
        LayoutInflater inflater = LayoutInflater.from(this);

        // Precondition: packageName must be non-null. The package equal to the cocoppa_package
        // string gets caution_makeup_dialog; every other package gets
        // caution_makeup_dialog_ccplay.
        if (packageName
                .equals(this.getResources().getString(R.string.cocoppa_package))) {
            makeupDialogView = inflater.inflate(
                    R.layout.caution_makeup_dialog, null);

        } else {
            makeupDialogView = inflater.inflate(
                    R.layout.caution_makeup_dialog_ccplay, null);
        }
        // The buttons are wired only after inflation because they are looked up inside the new
        // makeupDialogView.
        setupMakeupButtons(packageName);

        // The dialog is its own full-screen window over the grid, and the grid stays in place
        // underneath.
        panelWindowManager.addView(makeupDialogView,
                createPanelLayoutParams(false));

    }

    private void setupMakeupButtons(final String packageName) {
        // When PackageHelper reports the app installed, the positive button opens the makeup
        // screen. Otherwise the title is swapped to the install text and the positive button sends
        // the user to the store.
        if (PackageHelper.isCocoppaInstalled(this)) {

            makeupDialogView.findViewById(R.id.positive_button)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Each button removes the dialog window first, but makeupDialogView
                            // still refers to it, which is why onDestroy wraps its removal in a
                            // catch.
                            panelWindowManager.removeView(makeupDialogView);
                            Intent intent = new Intent(getApplicationContext(),
                                    CocoppaMakeupActivity.class);
                            intent.putExtra(
                                    "key_packagename",
                                    packageName);
                            // A service has no activity task of its own, so FLAG_ACTIVITY_NEW_TASK
                            // is required to start an activity from here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            // Closing the board brings the floating button back while the makeup
                            // screen takes over.
                            onCloseWindow();
                        }
                    });
        } else {
            ((TextView) makeupDialogView.findViewById(R.id.title))
                    .setText(R.string.install_dialog_button);
            makeupDialogView.findViewById(R.id.positive_button)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            panelWindowManager.removeView(makeupDialogView);
                            // The store address is built from the string behind
                            // CarrierResIds.primaryResId, the same resource that
                            // trackLaunchAnalytics compares package names against.
                            final String marketUri = "market://details?id="
                                    + ResourceUtils.getString(LayerService.this
							.getApplication(),
                                            CarrierResIds.primaryResId);

                            Intent createIntent = new Intent(
                                    android.content.Intent.ACTION_VIEW,
                                    Uri.parse(marketUri));
                            createIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // PackageHelper.openStore launches the intent, and the analytics event
                            // is sent after the board closes.
                            PackageHelper.openStore(LayerService.this, createIntent);
                            onCloseWindow();
                            Application app=getApplication();
							AnalyticsTracker
									.sendEvent(
											getApplication(),
											ResourceUtils
													.getString(
															app,
                                                                    R.string.category_app_install), //Category
											ResourceUtils
													.getString(
															app,
                                                                    R.string.action_install_cocoppa), //Action
											ResourceUtils
													.getString(
															app,
                                                                    R.string.label_install_cocoppa_board)); //Label

                        }
                    });
        }
        // Cancelling removes only the dialog and leaves the board open.
        makeupDialogView.findViewById(R.id.negative_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        panelWindowManager.removeView(makeupDialogView);
                    }
                });
    }

    /**
     * ボタン画像の透明度を設定する
     */
    private void setImageAlpha(ImageView imageView, float alpha) {
        // clearValueOffset is added once more as a fraction: 10 * 0.01 = 0.1. Callers pass values
        // that already include the offset, so the result sits 0.1 above them.
        alpha = alpha + (float) (clearValueOffset * 0.01);
        // A zero-length animation whose start and end alpha are equal, kept after it ends by
        // setFillAfter, fixes the view's drawn alpha without changing the image itself.
        AlphaAnimation animation = new AlphaAnimation(alpha, alpha);

        animation.setDuration(0);
        animation.setFillAfter(true);

        imageView.startAnimation(animation);

    }

    /**
     * 表示するwindowビューのレイアウトを返す
     */
    private int getFloatingWindowLayout() {
        // The normal configuration uses floating_window and the other uses
        // floating_window_none_ad. showGridWindow wires the search box only under the same flag.
        if (CarrierConfig.isNormal) {
            return R.layout.floating_window;

        } else {
            return R.layout.floating_window_none_ad;
        }

    }

    /**
     * パネルを更新する。
     */
    private void refreshGridWindow() {
        // The grid may not be attached, so a failed removal is ignored and a fresh grid is added
        // either way.
        try {
            panelWindowManager.removeView(gridWindowView);
        } catch (Exception e) {
            // nothing
        }

        showGridWindow();

    }

    /**
     * ボード用コンテンツ表示
     */
    private void showGridWindow() {
        // Shortcut pages are stored as JSON under "ShortcutIconData". "NoData" is treated as an
        // empty store and leaves an empty page list for the adapter.
        SharedPreferencesManager manager = new SharedPreferencesManager(
                getApplicationContext(),
                "ShortcutIconData");

        String jsonData = manager.getJsonData();
        ArrayList<Page> pages = new ArrayList<Page>();
        if (!jsonData.equals("NoData")) {
            // データを取得しページ一覧をつくる
            pages = manager.decodeJsonToArrayListPage(jsonData, pages);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        // A new view is inflated on every call, so this field refers only to the grid added most
        // recently. The previous one must be removed first, as refreshGridWindow and onCloseWindow
        // do.
        this.gridWindowView = inflater.inflate(R.layout.floating_window_grid,
                null);
        PagedDragDropGrid windowGrid = this.gridWindowView
                .findViewById(R.id.gridView);
        // The adapter gets this service in every listener slot, so long clicks, drag start, drops
        // and shortcut taps come back to onLongClickCocoppa, onStartDragDropMode, onDrop and
        // onClickListenerForShortcut.
        windowGrid.setAdapter(new GridViewAdapter(this, // コンテキスト
                windowGrid, this, // ロングクリックリスナ
                this, // DragAndDropリスナ
                this, // onDropリスナ
                this, // ショートカットリスナ
                pages // リスト
                ));

        // 画面構成
        this.panelWindowManager.addView(this.gridWindowView,
                createPanelLayoutParams(false));

        // baseView...ボードクラスを選択したとき。
        View closeView = this.gridWindowView.findViewById(R.id.baseView);

        // Tapping the base area of the grid window closes the board and shows the button again.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingButton.setVisibility(View.VISIBLE);
                onCloseWindow();
            }
        });

        // 設定画面へのボタン。
        View settingButton = this.gridWindowView
                .findViewById(R.id.button_setting);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 設定画面のintent
                Intent intent = new Intent(getApplication(),
                        StartActivity.class);
                // CLEAR_TOP together with NEW_TASK reuses an existing StartActivity.
                // next_activity_num tells it which screen follows: 0 here for settings and 1 below
                // for adding.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("next_activity_num",
                        0);
                startActivity(intent);
                onCloseWindow();
                isPanelOpening = false;
                // The wait dialog covers the gap until the started activity appears, but only if
                // SystemDialogReceiver.shouldShowWakeup allows it.
                showWakeupDialog();
            }
        });

        // Addボタン
        View addButton = this.gridWindowView.findViewById(R.id.button_add);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // アドアクティビティのintent
                Intent addIntent = new Intent(getApplicationContext(),
                        StartActivity.class);
                addIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                addIntent.putExtra("next_activity_num",
                        1);
                startActivity(addIntent);
                onCloseWindow();
                showWakeupDialog();
            }
        });
        if (CarrierConfig.isNormal) {
            TextView searchEdit = this.gridWindowView
                    .findViewById(R.id.windowSearchEdit);
            // 検索欄を押したときブラウザで検索ページを開く
            searchEdit.setOnClickListener(new View.OnClickListener(){

				// Tapping the search field opens a web search page in the browser instead of
				// taking text input, then closes the board, records the search and may show the
				// wait dialog.
				@Override
				public void onClick(View v) {
					final String marketUri = "http://search.board.example/?Keywords=&ref=potandroid";

					Intent createIntent = new Intent(
							android.content.Intent.ACTION_VIEW, Uri
									.parse(marketUri));
					createIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(createIntent);
					onCloseWindow();
					trackWebSearch();
					showWakeupDialog();
					
				}
            	
            });
            // The text size comes from an integer resource and is applied in dp.
            searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    ResourceUtils.getInteger(this,
                            R.integer.websearch_text));

        }
    }

    /**
     * 背景画像のロード
     */
    private void loadPanelBackground() {
        // The background comes from the "window_background" store. A null drawable makes
        // setPanelBackground fall back to the default image.
        setPanelBackground(new SharedPreferencesManager(this,
                "window_background")
                .getWindowBackgroundDrawable(this));

        // Shown again in case a drag left them hidden.
        panelView.findViewById(R.id.button_add).setVisibility(View.VISIBLE);
        panelView.findViewById(R.id.button_setting).setVisibility(
                View.VISIBLE);
    }

    private void loadButtonImage() {
        SharedPreferencesManager manager = new SharedPreferencesManager(this,
                "button_background");
        // The image path and the shape are read from two separate stores. "NoData" for the path
        // selects the launcher icon.
        final String resourcePath = manager.getJsonData();
        SharedPreferencesManager shapeManager = new SharedPreferencesManager(this,
                "button_shape");
        final String buttonShape = shapeManager.getJsonData();

        if (resourcePath.equals("NoData")) {

            ImageView imageView = floatingButton
                    .findViewById(R.id.image);
            imageView.setScaleType(ScaleType.FIT_CENTER);
            imageView.setImageResource(R.drawable.ic_launcher);

        } else {

            ImageView imageView = floatingButton
                    .findViewById(R.id.image);
            imageView.setScaleType(ScaleType.FIT_CENTER);

            BitmapDrawable drawable;
            // If the file cannot be decoded, the image view keeps whatever it already shows, such
            // as a previously loaded image.
            Bitmap tempBitmap = BitmapFactory.decodeFile(resourcePath);
            if (tempBitmap != null) {
                // Only the exact value "circle" selects a round crop. Any other stored shape,
                // including "NoData", gives a square.
                if (buttonShape.equals("circle")) {
                    drawable = new BitmapDrawable(getResources(),
                            BitmapShapeUtil.toCircle(tempBitmap, this));
                } else {
                    drawable = new BitmapDrawable(getResources(),
                            BitmapShapeUtil.toSquare(tempBitmap, this));
                }
                if (drawable != null) {
                    imageView.setImageDrawable(drawable);
                }
            }
        }
    }

    private void loadButtonSize() {
        SharedPreferencesManager manager = new SharedPreferencesManager(this,
                "button_size_seekbar");
        final String size = manager.getJsonData();
        // Precondition: a saved size must be integer text, or parseInt throws. Example on density
        // 3.0: a saved "0" gives (0 + 10) * 3 * 3.0 + 0.5 = 90.5, so 90 px; nothing saved gives 20
        // * 3 * 3.0 + 0.5, so 180 px.
        if (size.equals("NoData")) {
            mButtonSize = (int) (defaultButtonSizeDp * sizeScale
                    * getResources().getDisplayMetrics().density + 0.5f);
        } else {
            mButtonSize = (int) ((Integer.parseInt(size) + sizeValueOffset)
                    * sizeScale * getResources().getDisplayMetrics().density + 0.5f);

        }
    }

    private void loadClearAlpha() {
        SharedPreferencesManager manager = new SharedPreferencesManager(this,
                "button_clear_seekbar");
        final String clear = manager.getJsonData();
        // Example: a saved "40" gives 50, which is passed as 0.5 and drawn at 0.6. Nothing saved
        // gives 100, passed as 1.0.
        if (clear.equals("NoData")) {
            clearAlphaValue = defaultClearValue;
        } else {
            clearAlphaValue = Integer.parseInt(clear) + clearValueOffset;

        }
        setImageAlpha(floatingButton.findViewById(R.id.image),
                (float) (clearAlphaValue * 0.01));

    }

    /**
     * Each receiver gets this service as its listener. The actions are matched as plain strings,
     * so a sender must use exactly the same text to reach them.
     */
    private void registerReceivers() {
        // Makeupリスナの登録
        makeupBroadcastReceiver = new MakeupBroadcastReceiver(this);
        IntentFilter makeupFilter = new IntentFilter();
        makeupFilter.addAction("MAKEUP_ACTION"); // メイクアップアクションの登録
        registerReceiver(makeupBroadcastReceiver, makeupFilter);// リシーバーの登録

        clearBroadcastReceiver = new ClearBroadcastReceiver(this);
        IntentFilter clearFilter = new IntentFilter();
        clearFilter.addAction("CLEAR_ACTION");
        registerReceiver(clearBroadcastReceiver, clearFilter);

        sizeBroadcastReceiver = new SizeBroadcastReceiver(this);
        IntentFilter sizeFilter = new IntentFilter();
        sizeFilter.addAction("SIZE_ACTION"); // サイズを登録
        registerReceiver(sizeBroadcastReceiver, sizeFilter);

        // ACTION_CLOSE_SYSTEM_DIALOGS is a system broadcast, received here alongside the app's own
        // actions.
        systemDialogReceiver = new SystemDialogReceiver(this);
        IntentFilter dialogFilter = new IntentFilter();
        dialogFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(systemDialogReceiver, dialogFilter);

    }

    private void registerNotificationReceiver() {
        notificationBroadcastReceiver = new NotificationBroadcastReceiver(
                this);
        IntentFilter notificationFilter = new IntentFilter();
        notificationFilter.addAction("POT_NOTIFICATION_ACTION");
        // This is the action the notification's PendingIntent broadcasts, so the receiver must be
        // registered before the notification is posted.
        registerReceiver(notificationBroadcastReceiver, notificationFilter);
    }

    private void startForegroundNotification() {
        Intent intent = new Intent();
        // A tap on this first notification carries isVisible=false, a request to hide the overlay.
        intent.putExtra("isVisible", false);
        intent.setAction("POT_NOTIFICATION_ACTION");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                this);
        builder.setContentTitle(getResources().getString(R.string.app_name));
        builder.setTicker(getResources().getString(R.string.app_name));
        builder.setContentText(getResources().getString(R.string.tap_to_invisible));
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon144));
        builder.setSmallIcon(R.drawable.icon144);
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        // Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same
        // broadcast.
        PendingIntent  pendingIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);

        // Id 1 is also used by onNotificationListener's startForeground call, so each replaces the
        // notification the other posted. The notify call afterwards posts the same content again
        // under that id.
        startForeground(1, builder.build());
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, builder.build());
    }

    // ボタンを戻すメソッド
    @Override
    public void onCloseWindow() {
        // Shown first and outside the try, so the button comes back even when the grid removal
        // throws.
        floatingButton.setVisibility(View.VISIBLE);
        try {
            panelView.setVisibility(View.INVISIBLE);
            // panelView itself stays added and is only hidden.
            panelWindowManager.removeView(gridWindowView);

        } catch (Exception e) {
            // OK.使ってないウインドウを消そうとするとエラーになるが、エラーを無視する
            
        }
        // Both flags are reset whatever happened above, so the next tap can open the board again.
        isPanelOpening = false;
        isPanelShown = false;
    }

    // インターフェース系終了

    @Override
    public void onMakeUpButtonListener(String packageName) {

        // A makeup broadcast only reloads the button image from storage; packageName is not used
        // here.
        loadButtonImage();

    }

    @Override
    public void onDrop(boolean planMovement) {
        // アドボタンと設定ボタン用
        panelView.findViewById(R.id.button_add).setVisibility(View.VISIBLE);
        panelView.findViewById(R.id.button_setting).setVisibility(View.VISIBLE);
        // A true planMovement rebuilds the grid from the stored data. A false planMovement only
        // restores the buttons.
        if (planMovement) {
            refreshGridWindow();
        }

    }

    /**
     * Hides the panel's add and setting buttons while an item is dragged; onDrop shows them again.
     */
    @Override
    public void onStartDragDropMode() {

        // アドボタンと設定ボタン用
        panelView.findViewById(R.id.button_add).setVisibility(View.INVISIBLE);
        panelView.findViewById(R.id.button_setting).setVisibility(
                View.INVISIBLE);

    }

    @Override
    public void onLongClickCocoppa(String pkgName) {
        // メイクアップ確認ダイアログを表示する
        showMakeupDialog(pkgName);
    }

    @Override
    public void onClickListenerForShortcut(String intentPackageName,
            String intentClassName) {

        // Closed first so the board is gone before another app or the store comes up.
        try {
            onCloseWindow();
        } catch (Exception e) {
            //nothing
        }

        floatingButton.setVisibility(View.VISIBLE);

        try {
            // Any exception below, for example when no activity handles an intent, is dropped by
            // the outer catch. The method then still resets isPanelOpening and may show the wait
            // dialog.
            if (PackageHelper.isPackageInstalled(this, intentPackageName)) {

                // An explicit launcher intent whose package and class come from the tapped
                // shortcut. RESET_TASK_IF_NEEDED brings an existing task of that app forward.
                Intent cocoppaIntent = new Intent();
                cocoppaIntent.setAction(Intent.ACTION_MAIN);
                cocoppaIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                cocoppaIntent
                        .setClassName(intentPackageName, intentClassName);
                cocoppaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                if (cocoppaIntent != null) {
                    startActivity(cocoppaIntent);
                }
                trackLaunchAnalytics(intentPackageName);

            } else {
                // If the play package is missing, a fixed web address is opened in the browser.
                // Any other missing package gets its store page instead.
                if (intentPackageName.equals(ResourceUtils.getString(getApplication(),
                        R.string.cocoppa_play_package))) {
                    // cocoppa_playの場合
                    final String marketUri = "https://t.metaps.biz/v1/cpi/click?append_app_conv_trk_params=1&campaign_id=YOUR_CAMPAIGN_ID&network_id=1599&device_id=device_id&site_id=1";
                    Intent createIntent = new Intent(
                            android.content.Intent.ACTION_VIEW,
                            Uri.parse(marketUri));
                    createIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(createIntent);

                } else {
                    final String marketUri = "market://details?id="
                            + intentPackageName;

                    Intent createIntent = new Intent(
                            android.content.Intent.ACTION_VIEW,
                            Uri.parse(marketUri));
                    createIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    PackageHelper.openStore(this, createIntent);
                    // コッコッパがインストールされていない場合
					if (intentPackageName.equals(ResourceUtils
							.getString(getApplication(),
									CarrierResIds.primaryResId))) {
						// Only the package named by CarrierResIds.primaryResId sends an install
						// event here, with the same category, action and label as the makeup
						// dialog's install button.
						AnalyticsTracker
								.sendEvent(
										getApplication(),
										ResourceUtils
												.getString(
														getApplication(),
                                                                R.string.category_app_install), //Category
										ResourceUtils
												.getString(
														getApplication(),
                                                                R.string.action_install_cocoppa), //Action
										ResourceUtils
												.getString(
														getApplication(),
                                                                R.string.label_install_cocoppa_board)); //Label

                    }
                }

            }

        } catch (Exception e) {
            // nothing
        }
        // Reset after every outcome so the button can open the panel again.
        isPanelOpening = false;
        showWakeupDialog();

    }

    /**
     * 起動したアプリを解析イベントとして送信する
     * 
     * @param intentPackageName
     */
    private void trackLaunchAnalytics(String intentPackageName) {

        // Example: launching the primary package sends this category with action_start_cocoppa and
        // label_cocoppa_board. Launching the play package sends action_start_cocoppa_play with the
        // same label. Any other package sends action_start_application, with the package name
        // itself as the label.
        String category = ResourceUtils.getString(this,
                        R.string.category_start_app);
        String action = "";
        String label = intentPackageName;

        if (intentPackageName.equals(ResourceUtils.getString(this,
                        CarrierResIds.primaryResId))) {
            // コッコッパのパッケージ
            action = ResourceUtils.getString(this,
                            R.string.action_start_cocoppa);
            label = ResourceUtils.getString(this,
                            R.string.label_cocoppa_board);
        } else if (intentPackageName.equals(ResourceUtils.getString(this,
                        R.string.cocoppa_play_package))) {
            // コッコッパプレイのパッケージ
            action = ResourceUtils.getString(this,
                            R.string.action_start_cocoppa_play);
            label = ResourceUtils.getString(this,
                            R.string.label_cocoppa_board);
        } else {
            // BOADから起動されたアプリ
            action = ResourceUtils.getString(this,
                            R.string.action_start_application);
        }

        AnalyticsTracker.sendEvent(getApplication(), category, action, label);

    }

    /**
     * Same category and label as a board launch, but with the web search action.
     */
    final void trackWebSearch() {

        String category = ResourceUtils.getString(this,
                        R.string.category_start_app);
        String action = ResourceUtils.getString(this,
                        R.string.action_start_web_search);
        String label = ResourceUtils.getString(this,
                        R.string.label_cocoppa_board);

        AnalyticsTracker.sendEvent(getApplication(), category, action, label);

    }

    final void showWakeupDialog() {

        // A static flag on SystemDialogReceiver decides this, so the dialog stays hidden while
        // that flag is false.
        if (SystemDialogReceiver.shouldShowWakeup) {
            ((TextView)wakeWaitDialog.findViewById(R.id.title)).setText(R.string.wakeup_app);
            wakeWaitDialog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only hides the view; the window stays attached until onDestroy.
     */
    public void closeWaitDialog() {
        wakeWaitDialog.setVisibility(View.INVISIBLE);
        
    }

    /**
     * Making things visible restores what was showing before the hide: the panel and grid if the
     * board was open, otherwise only the floating button. Hiding covers all three and leaves
     * isPanelShown unchanged, so that state survives the hide.
     */
    @Override
    public void onNotificationListener(boolean visible, Notification n) {
        if (visible) {
            if (isPanelShown) {
                if (panelView != null) {

                    panelView.setVisibility(View.VISIBLE);
                }
                if (gridWindowView != null) {
                    gridWindowView.setVisibility(View.VISIBLE);

                }

            } else {
                floatingButton.setVisibility(View.VISIBLE);

            }

        } else {
            floatingButton.setVisibility(View.INVISIBLE);
            if (panelView != null) {

                panelView.setVisibility(View.INVISIBLE);
            }
            if (gridWindowView != null) {
                gridWindowView.setVisibility(View.INVISIBLE);

            }
        }
        // Puts the notification passed by the caller in place under the same id 1 that
        // startForegroundNotification used.
        startForeground(1, n);

    }

}
