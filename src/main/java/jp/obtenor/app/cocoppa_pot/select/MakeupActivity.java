/*
 * Lets the user pick a downloaded image and apply it to the target named by the "target" extra:
 * icon, board or button. Two CocoppaDataFragment tabs, tab1 and tab2, are switched by the radio
 * group. When a fragment reaches its end it calls onScrollEnd, which waits until ready is true,
 * then registers a JsonDataReceiver for that tab and broadcasts a page request. The reply arrives
 * in onDataForCocoPPaListener, which unregisters the receiver, sets ready again and forwards the
 * lists to that tab's OnNotifyListener. A chosen image is saved by ImageSaveTask and then applied
 * by imageSave, either directly or after a crop whose result onActivityResult handles.
 */
package jp.obtenor.app.cocoppa_pot.select;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.android.volley.RequestQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.task.ImageSaveCallback;
import jp.obtenor.app.cocoppa_pot.task.ImageSaveTask;
import jp.obtenor.app.cocoppa_pot.data.FileManager;
import jp.obtenor.app.cocoppa_pot.data.IconDataManager;
import jp.obtenor.app.cocoppa_pot.data.SharedPreferencesManager;
import jp.obtenor.app.cocoppa_pot.dialog.SelectShapeDialog;
import jp.obtenor.app.cocoppa_pot.util.receiver.JsonDataReceiver;
import jp.obtenor.app.cocoppa_pot.util.toast.ToastUtils;
import jp.obtenor.app.cocoppa_pot.util.crop.ImageCropper;
import jp.obtenor.app.cocoppa_pot.util.resource.CarrierResIds;
import jp.obtenor.app.cocoppa_pot.util.resource.ResourceUtils;
import jp.obtenor.app.cocoppa_pot.view.BitmapShapeUtil;

public class MakeupActivity extends ActionBarActivity implements RadioGroup.OnCheckedChangeListener,OnDataForCocoPPaListener,OnSelectedCocoppaDataListener,OnFragmentScrollListener{

	private RadioGroup mRadioGrp;

	private JsonDataReceiver mLikeReceiver,mRankingReceiver;
	private CocoppaDataFragment mLikeFragment,mRankingFragment;
	private ArrayList<String> url,full,rankingUrl,rankingFull;
	private ArrayList<Integer> height,rankingHeight;

	/**
	 * These are static, so the crop's source and output paths outlive this activity instance until
	 * onActivityResult reads them.
	 */
	private static File croppedFile;
	private int sessionId;
	private static String sourcePath;
	/**
	 * Passed to each JsonDataReceiver, and while it is 0 tab1 gets canAdd true.
	 */
	private static int NoOther=0;

	private String dataMode = "wallPaper";
	private int dataKind = 1;
	Context mContext;
	private String tag;
	private String buttonImagePath;
	RequestQueue mRequestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_icon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		url = new ArrayList<String>();
		full = new ArrayList<String>();
		height = new ArrayList<Integer>();
		rankingUrl = new ArrayList<String>();
		rankingFull = new ArrayList<String>();
		rankingHeight = new ArrayList<Integer>();

		FragmentTransaction fmgr = getSupportFragmentManager().beginTransaction();

		mLikeFragment = new CocoppaDataFragment();
		Bundle arg = new Bundle();
		arg.putStringArrayList("url", url);
		arg.putStringArrayList("full", full);
		arg.putIntegerArrayList("height", height);
		arg.putString("tag", "tab1");
		Bundle extra = getIntent().getExtras();
		// With no extras the mode falls back to "icon". Any mode other than "wallPaper" or "icon"
		// leaves dataKind at 1.
		if(extra!=null){
			dataMode = extra.getString("mode");
		}else{
			dataMode = "icon";
		}


		// dataKind picks the data kind: 0 for icon and 1 for wallpaper. callReceiver adds 2 for tab2,
		// e.g. icon ranking gives mode 2.
		if(dataMode.equals("wallPaper")){
			dataKind = 1;
		}else if(dataMode.equals("icon")){
			dataKind = 0;
		}

		if(NoOther == 0){
			arg.putBoolean("canAdd", true);
		}else{
			arg.putBoolean("canAdd", false);
		}
		mLikeFragment.setArguments(arg);
		fmgr.add(R.id.icon_fragment,mLikeFragment,"iconLike");
		mRankingFragment = new CocoppaDataFragment();
		arg = new Bundle();
		arg.putStringArrayList("url", rankingUrl);
		arg.putStringArrayList("full", rankingFull);
		arg.putIntegerArrayList("height", rankingHeight);
		arg.putString("tag", "tab2");
		// The tab2 fragment never gets canAdd.
		arg.putBoolean("canAdd", false);
		mRankingFragment.setArguments(arg);
		fmgr.add(R.id.icon_fragment,mRankingFragment,"iconRanking");
		// tab2 is added hidden. Checking select_image_source1 below fires onCheckedChanged, which
		// keeps tab1 shown.
		fmgr.hide(mRankingFragment);
		fmgr.commit();

		mRadioGrp = findViewById(R.id.radioGrp);
		mRadioGrp.setOnCheckedChangeListener(this);
		mRadioGrp.check(R.id.select_image_source1);

		mContext = this;

		ImageView default_icon = findViewById(R.id.view_default_icon);
		Drawable icon = null;
		String iconTitle = null;
		// The "target" extra is required, because a switch on a null String throws.
		switch(getIntent().getStringExtra("target")) {
		case "icon":
			if(getIntent().getBooleanExtra("isMakeupCocoPPa", false)){
				try {
					// isCocoPPa defaults to true and takes the icon of the package named by the
					// primary resource string. Otherwise the bundled cocoppaplay drawable is used.
					// NameNotFoundException leaves icon null, so the image view shows nothing.
					icon = getIntent().getBooleanExtra("isCocoPPa", true)? 
							getPackageManager().getApplicationIcon(ResourceUtils.getString(this,CarrierResIds.primaryResId)):
								getResources().getDrawable(R.drawable.cocoppaplay) ;
				} catch (PackageManager.NameNotFoundException e) {
				}
			}else{
				try {

					icon = getPackageManager().getApplicationIcon(getIntent().getStringExtra("PackageName"));
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
			iconTitle = ResourceUtils.getString(this, R.string.icon_select);
			break;
		case "board":
			icon = getResources().getDrawable(R.drawable.icon_default);
			iconTitle = ResourceUtils.getString(this, R.string.board_select);
			break;
		case "button":
			final SharedPreferencesManager spmManager = new SharedPreferencesManager(this, "button_background");
			String backgroundPath = spmManager.getJsonData();
			// "NoData" from the preferences means no background was saved, so the launcher icon is
			// shown. Otherwise the saved file is shaped by the stored button_shape.
			if(backgroundPath.equals("NoData")){
				icon = getResources().getDrawable(R.drawable.ic_launcher);
			}else{
				SharedPreferencesManager spmShapeManager = new SharedPreferencesManager(this, "button_shape");
				if(spmShapeManager.getJsonData().equals("circle")){
					icon = new BitmapDrawable(getResources(), BitmapShapeUtil.toCircle(BitmapFactory.decodeFile(backgroundPath), this));
				}else{
					icon = new BitmapDrawable(getResources(), BitmapShapeUtil.toSquare(BitmapFactory.decodeFile(backgroundPath), this));
				}
			}
			iconTitle = ResourceUtils.getString(this, R.string.button_select);
			break;

		default:
			icon = getResources().getDrawable(R.drawable.ic_launcher);
			iconTitle = ResourceUtils.getString(this, R.string.icon_select);
			break;
		}
		default_icon.setImageDrawable(icon);
		getSupportActionBar().setTitle(iconTitle);
		// Allows the first page request through onScrollEnd.
		ready = true;
	}

	public String getDataState(){
		return getIntent().getStringExtra("target");
	}

	/**
	 * Saves the chosen shape, then registers buttonImagePath under tag. Those two fields must
	 * already be set by imageSave or by the 52877 crop result.
	 */
	public void setButtonImage(boolean isCircle){
		SharedPreferencesManager spm = new SharedPreferencesManager(mContext, "button_shape");
		if(isCircle){
			spm.writeData("circle");
		}else{
			spm.writeData("square");
		}
		String title = ResourceUtils.getString(mContext,R.string.action_makeup_button);
		IconDataManager.setDataButtonImage(getApplication(), buttonImagePath,title, tag);
		ToastUtils.showMessage(this, R.string.dialog_message_makeup);
		finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentTransaction fmgr = getSupportFragmentManager().beginTransaction();
		switch(checkedId){
		case R.id.select_image_source1:
			fmgr.hide(mRankingFragment);
			fmgr.show(mLikeFragment);
			break;
		case R.id.select_image_source2:
			fmgr.hide(mLikeFragment);
			fmgr.show(mRankingFragment);
			break;
		}
		fmgr.commit();
	}

	/**
	 * Both tabs listen for the same quaternary action. JsonDataReceiver receives the tag so a
	 * reply can be matched to its tab.
	 */
	private void createReceiver(final String tag, boolean flag){
		if(tag.equals("tab1")){
			mLikeReceiver = new JsonDataReceiver(sessionId,this,true,NoOther,tag,flag);
			IntentFilter filter = new IntentFilter();
			filter.addAction(ResourceUtils.getString(this,CarrierResIds.quaternaryResId));
			registerReceiver(mLikeReceiver,filter);
		}else if(tag.equals("tab2")){
			mRankingReceiver = new JsonDataReceiver(sessionId,this,true,NoOther,tag,flag);
			IntentFilter filter = new IntentFilter();
			filter.addAction(ResourceUtils.getString(this,CarrierResIds.quaternaryResId));
			registerReceiver(mRankingReceiver,filter);
		}
	}

	private OnNotifyListener likeListener,rankingListener;
	private NoLikeListener noLikeListener;

	boolean ready;
	@Override
	public void onScrollEnd(final int page,final OnNotifyListener listener,final NoLikeListener noLikeListener,final String tag,final int delay,final boolean flag){
		final Timer timer = new Timer(true);
		final Handler mHandler = new Handler();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.post( new Runnable() {
					public void run() {
						if(ready){
							// Cleared before the request, so later scroll ends wait until a reply
							// sets ready back to true.
							ready = false;
							callPage(listener,noLikeListener,tag,page,flag);
						}else{
							onScrollEnd(page,listener,noLikeListener,tag,delay+1000,flag);
						}
					}
				});
				// One task a timer: its thread ends here.
				timer.cancel();
			}
		}, delay);
	}


	/**
	 * Stores the tab's listeners so the reply handlers can route by tag. It registers the receiver
	 * before broadcasting, so the receiver is already listening when the reply comes.
	 */
	final void callPage(OnNotifyListener listener,NoLikeListener noLikeListener,String tag,int page,boolean flag){
		switch(tag){
		case "tab1":
			likeListener=listener;
			this.noLikeListener = noLikeListener;
			break;
		case "tab2":
			rankingListener=listener;
			break;
		}
		createReceiver(tag,flag);
		switch(tag){
		case "tab1":
			callReceiver(dataKind+0,page);
			break;
		case "tab2":
			callReceiver(dataKind+2,page);
			break;
		}
	}

	/**
	 * Sends the request on the tertiary action with the mode and page, for example mode 3 for a
	 * wallpaper tab2 request. The reply is expected on the quaternary action registered in
	 * createReceiver.
	 */
	private void callReceiver(int mode,int page){
		Intent intent = new Intent();
		intent.setAction(ResourceUtils.getString(this,CarrierResIds.tertiaryResId));
		intent.putExtra("get_data_mode", mode);
		intent.putExtra("page_num", page);
		sendBroadcast(intent);
	}

	@Override
	public void onDataForCocoPPaListener(ArrayList<String> url,
			ArrayList<String> fullUrls, ArrayList<Integer> height, boolean isMoreLoad) {
		// Only mLikeReceiver is unregistered, whatever tab made the request.
		unregisterReceiver(mLikeReceiver);
	}

	/**
	 * An empty fullUrls falls back to url. Missing heights are padded with 2000 in the caller's
	 * list, so a reply with 5 URLs and 3 heights gets two 2000 entries added. tab2 always passes
	 * isMoreLoad as false.
	 */
	@Override
	public synchronized void onDataForCocoPPaListener(ArrayList<String> url,
			ArrayList<String> fullUrls, ArrayList<Integer> height, boolean isMoreLoad,
			String tag) {

		switch(tag){
		case "tab1":
			unregisterReceiver(mLikeReceiver);
			break;
		case "tab2":
			unregisterReceiver(mRankingReceiver);
			break;
		}
		ready = true;
		if(fullUrls == null || fullUrls.size() == 0){
			fullUrls = url;
		}

		while( height.size() < url.size()){
			height.add(2000);
		}

		switch(tag){
		case "tab1":
			likeListener.onNotify(url,fullUrls,height,isMoreLoad);
			break;
		case "tab2":
			rankingListener.onNotify(url,fullUrls,height,false);
			break;
		}
	}

	@Override
	public void onDataForCocoPPaListener(boolean setNoLike) {
		unregisterReceiver(mLikeReceiver);
		if(!setNoLike){
			noLikeListener.onNoLikeNotify(dataMode);
		}
		ready = true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			returnValue = true;
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

	public boolean isDataIcon(){
		return dataKind == 0;
	}

	public String getDataMode(){
		return dataMode;
	}

	/**
	 * For an icon the path is stored at once and the activity finishes. A board is cropped 3:4 at
	 * 300 by 400 dp, for example 600 by 800 px at density 2.0, under request code 42348. A button
	 * in icon mode goes straight to the shape dialog. In any other mode it is cropped 1:1 at 144
	 * px under code 52877. Both crop codes are matched in onActivityResult.
	 */
	public void imageSave(Uri uri, String tag) {
		String target = getIntent().getStringExtra("target");
		float density = getResources().getDisplayMetrics().density;
		if(target.equals("icon")){
			if(getIntent().getBooleanExtra("isMakeupCocoPPa", false)){
				IconDataManager.setCocoppaIconPath(uri.getPath(), getApplication(),tag, 
						getIntent().getBooleanExtra("isCocoPPa", true)?
								ResourceUtils.getString(this, CarrierResIds.primaryResId):
									getString(R.string.cocoppa_play_package));
			}else{
				IconDataManager.addShortcutPage(
						getIntent().getStringExtra("Title"), 
						getIntent().getStringExtra("PackageName"), 
						getIntent().getStringExtra("ClassName"), uri.getPath(), getApplication(),tag, this);
			}
			finish();
		}else if(target.equals("board")){

			FileManager fileManager = new FileManager(this);
			// sourcePath keeps the temporary source path so it can be deleted once cropping ends.
			sourcePath = uri.getPath();
			croppedFile = fileManager.getNewFile();

			//アクションを作る
			ImageCropper.crop(null
					, 3 // アスペクト X
					, 4 // アスペクト Y
					, (int)(300 * density) // 出力 X
					, (int)(400 * density) // 出力 Y
					, 42348
					, this, uri, croppedFile);
			this.tag = tag;

		}else if(target.equals("button")){
			if(dataMode.equals("icon")){
				this.tag = tag;
				this.buttonImagePath = uri.getPath();
				SelectShapeDialog dialog = SelectShapeDialog.newInstance("makeup");
	            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
	            transaction.add(dialog, null);
	            // commitAllowingStateLoss lets the dialog be added even after the activity state
	            // has been saved.
	            transaction.commitAllowingStateLoss();
			}else{
				FileManager fileManager = new FileManager(this);
				sourcePath = uri.getPath();
				croppedFile = fileManager.getNewFile();


				ImageCropper.crop(null
						, 1 // アスペクト X
						, 1 // アスペクト Y
						, 144 // 出力 X
						, 144 // 出力 Y
						, 52877
						, this, uri, croppedFile);

				this.tag = tag;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			// Without a tag from imageSave, the result is stored under "error".
			if(tag == null){
				tag="error";
			}
			switch(requestCode){
			case 42348:

				String title = ResourceUtils.getString(mContext, R.string.action_makeup_board);
				IconDataManager.setDataWindowPath(getApplication(), croppedFile.getAbsolutePath(),title, tag);

				FileManager.deleteFile(sourcePath);
				ToastUtils.showMessage(this, R.string.dialog_message_makeup);
				finish();
				break;
			// Swaps buttonImagePath to the cropped file and shows the shape dialog, which leads to
			// setButtonImage.
			case 52877:
				buttonImagePath = croppedFile.getAbsolutePath();
				FileManager.deleteFile(sourcePath);
				SelectShapeDialog dialog = SelectShapeDialog.newInstance("makeup");
	            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
	            transaction.add(dialog, null);
	            transaction.commitAllowingStateLoss();
				break;
			}
		}else{
			// On a cancelled or failed crop, the temporary source file is deleted and the path
			// cleared.
			if(sourcePath!=null){
				FileManager.deleteFile(sourcePath);
			}
			sourcePath = null;
		}
	}

	@Override
	protected void onDestroy() {
		// A request still pending leaves its receiver registered.
		for (JsonDataReceiver receiver : new JsonDataReceiver[] { mLikeReceiver, mRankingReceiver }) {
			try {
				unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				// already unregistered
			}
		}
		super.onDestroy();
	}

	@Override
	public void onSelectedCocoppaData(String tag, final String path) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		if(getIntent().getStringExtra("target").equals("icon")){
			if(getIntent().getBooleanExtra("isMakeupCocoPPa", false)){
				builder.setMessage(R.string.makeup_cocoppa_icon);
			}else{
				builder.setMessage(R.string.action_set_icon_message);
			}
		}else{
			builder.setMessage(R.string.action_change_background_message);
		}
		builder.setPositiveButton(this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				File file = new FileManager(mContext).getNewFile();

				ImageSaveCallback callback = new ImageSaveCallback() {

					@Override
					public void onImageSave(Uri uri) {
						imageSave(uri,tag);
					}

					public void onImageSave(String path) {
					}
				};
				// Calls stop() on the request queue, when one is set, before the save starts.
				if(mRequestQueue!= null){
					mRequestQueue.stop();
				}
				new ImageSaveTask(mContext, path, file, callback).execute();

			}
		});

		builder.setNegativeButton(this.getResources().getString(R.string.no), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
			}
		});
		builder.show();
	}



}
