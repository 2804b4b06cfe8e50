/*
 * Keeps the launcher's saved pages of shortcut icons consistent and records the image choices made
 * for icons, the button and the window. Page lists are read from and written back to the
 * "ShortcutIconData" preference as Gson JSON through SharedPreferencesManager, where "NoData"
 * means nothing has been saved yet. checkIconData, initialize, overIconMove and removeNoneDataPage
 * only edit a list in memory and leave saving to the caller. Pages hold nine icons by convention:
 * addShortcutPage fills the first page with room, and overIconMove pushes extra deletable icons
 * onward. Icons move between the AD, COCOPPA and NORMAL states as packages come and go, and image
 * files that are replaced are deleted.
 */
package jp.obtenor.app.cocoppa_pot.data;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Iterator;

import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.dialog.review.ReviewDialogLauncher;
import jp.obtenor.app.cocoppa_pot.service.board.ShortcutIcon;
import jp.obtenor.app.cocoppa_pot.util.analytics.AnalyticsTracker;
import jp.obtenor.app.cocoppa_pot.util.install.PackageHelper;
import jp.obtenor.app.cocoppa_pot.util.resource.ResourceUtils;
import jp.obtenor.app.cocoppa_pot.util.toast.ToastUtils;

public class IconDataManager {

	private static void trackEvent(Application application, String category, String action,String label){
		AnalyticsTracker.sendEvent(application, category, action, label);
	}
	/**
	 * "ShortcutIconData"からPage一つにアイコンを登録し保存する
	 * @param shortcutName　ショートカット名
	 * @param shortcutPackage　ショートカットパッケージ名
	 * @param shortcutClass　ショートカットクラス名
	 * @param shortcutImage　ショートカット画像ファイルパス　null時はデフォルトアイコンとしてセット
	 * @param application
	 * @param shortcutTitle　アナリティクス用のラベル
	 * @param activity
	 */
	public static void addShortcutPage(String shortcutName, String shortcutPackage,String shortcutClass, String shortcutImage, Application application, String shortcutTitle, FragmentActivity activity) {
		// Loads the saved pages; on first use the preference returns "NoData" and the list stays
		// empty, so the two partner icons are seeded below the same way initialize does it.
		SharedPreferencesManager manager = new SharedPreferencesManager(application,
				"ShortcutIconData");
		String GsonData = manager.getJsonData();
		ArrayList<Page> BootIcondata = new ArrayList<Page>();
		if (!GsonData.equals("NoData")) {
			BootIcondata = manager.decodeJsonToArrayListPage(GsonData,
					BootIcondata);
		}
		// ブートアイコンのデータが一つもない場合
		if (BootIcondata.size() == 0) {
			BootIcondata.add(new Page());
			BootIcondata.get(0).addShortcutIcon(
					createAdIcon(application, ResourceUtils.getString(
							application, R.string.cocoppa_package)));
			BootIcondata.get(0).addShortcutIcon(
					createAdIcon(application, ResourceUtils.getString(
							application, R.string.cocoppa_play_package)));
		}
		// Adds the icon to the first page with fewer than nine icons; if every page is full, the
		// last pass appends a new page holding only the new icon. Example: pages of 9 and 9 icons
		// gain a third page of 1.
		for (int i = 0; i < BootIcondata.size(); i++) {
			// アイコンを追加できる空きがあるページの場合
			if (BootIcondata.get(i).getShortcutIcons().size() < 9) {
				BootIcondata.get(i).getShortcutIcons().add(
						createShortcut(shortcutName, shortcutPackage,shortcutClass, shortcutImage,
								application));
				break;
				// アイコンを追加したいページがない場合で且つ最後のループの場合
			} else if (i == BootIcondata.size() - 1) {
				BootIcondata.add(new Page());
				BootIcondata.get(BootIcondata.size() - 1).getShortcutIcons()
						.add(createShortcut(shortcutName, shortcutPackage,shortcutClass,
								shortcutImage, application));
				break;
			}
		}
		// The whole page list is written back as one JSON string under the same preference.
		manager.writeData(manager.parseJsonFromArrayListPage(BootIcondata));

		String actionName = null;
		// A null image means the default icon was used, and that selects which analytics action
		// name is sent.
		if(shortcutImage==null){
			actionName = ResourceUtils.getString(application, R.string.action_add_shortcut_default);
		}else{
			actionName = ResourceUtils.getString(application, R.string.action_add_shortcut_makeup);
		}
		trackEvent(application,ResourceUtils.getString(application, R.string.category_add_shortcut),actionName,shortcutTitle);
		// Runs after the save and the event; activity must be non-null, since its fragment manager
		// is taken here.
		ReviewDialogLauncher.launchReviewDialog(application, activity.getSupportFragmentManager());
	}

	/**
	 * アプリのインストール状態に合わせてアイコンの状態を更新する<br>
	 * 未インストールになったユーザー追加のアイコンは削除する
	 *
	 * @param context
	 * @param BootIcondata
	 */
	public static void checkIconData(Context context,
			ArrayList<Page> BootIcondata) {
		// Icons are changed in place, and some are removed through the iterator so the page's list
		// can shrink during the walk; pages are never removed, even if they end up empty.
		for (Page page : BootIcondata) {
			Iterator<ShortcutIcon> iterator = page.getShortcutIcons().iterator();
			while (iterator.hasNext()) {
				ShortcutIcon item = iterator.next();
				// 端末にアプリがインストールされていない場合
				if (PackageHelper.isPackageInstalled(context, item.mPackage) == false) {
					// User Add Shortcutアイコンで
					if (item.eState == ShortcutIcon.state.NORMAL) {
						if (item.mImagePath != null) {
							// The user icon's own image file is deleted before the icon itself is
							// dropped.
							FileManager.deleteFile(item.mImagePath);
						}
						// User Add Shorcutの場合はアイコン自体を消す
						iterator.remove();
						continue;
						// Cocoppa Appのアイコンで
					} else if (item.eState == ShortcutIcon.state.COCOPPA) {
						if(item.mImagePath != null){
							FileManager.deleteFile(item.mImagePath);
						}
						// A COCOPPA icon is kept rather than removed, so its slot survives the
						// uninstall; being non-deletable means overIconMove never moves it and
						// setCocoppaIconPath can still update it.
						item.mImagePath = null;
						// ユーザー追加のショートカットフラグをOFF
						item.mIsDeleteable = false;
						// Ad状態へと変化させる
						item.eState = ShortcutIcon.state.AD;
						continue;
					} else {
						// AD icons for a missing package are already in their uninstalled form and
						// stay unchanged.
						continue;
					}
				} else {
					// 端末にアプリがインストールされていて、現在のiconがAD状態の場合
					if (item.eState == ShortcutIcon.state.AD
							&& PackageHelper.isPackageInstalled(context,
									item.mPackage)) {
						// タイトルとクラス名を更新する
						item.mTitle = PackageHelper.getAppLabel(context,
								item.mPackage);
						// An AD icon whose package is now installed takes the real label and
						// launcher class. It becomes COCOPPA for both partner packages, as in
						// createAdIcon, and NORMAL for everything else.
						item.mClass = PackageHelper.getLauncherClassName(
								context, item.mPackage);
						if (item.mPackage.equals(ResourceUtils.getString(
								context, R.string.cocoppa_package))
								|| item.mPackage.equals(ResourceUtils.getString(
										context, R.string.cocoppa_play_package))) {
							item.eState = ShortcutIcon.state.COCOPPA;
						} else {
							item.eState = ShortcutIcon.state.NORMAL;
						}
					}
				}
			}
		}
	}

	/**
	 * Picks the icon by two checks: which group the package falls in (first partner package,
	 * second partner package, or any other) and whether it is installed. Installed partner
	 * packages become COCOPPA and missing ones AD; both partner cases are non-deletable. Other
	 * packages are deletable and become NORMAL or AD. Every result starts with no image.
	 */
	public static ShortcutIcon createAdIcon(Context context, String packagename) {

		// Cocoppaショートカットの場合
		if (packagename.equals(ResourceUtils.getString(context,
				R.string.cocoppa_package))) {
			if (PackageHelper.isPackageInstalled(context, packagename)) {
				return new ShortcutIcon(
						context,
						PackageHelper.getAppLabel(context,packagename),
						packagename,
						PackageHelper.getLauncherClassName(context,packagename),
						0,
						null,
						false, ShortcutIcon.state.COCOPPA);
			} else {
				// The package is missing, so a fixed label and the class name from resources are
				// used in place of values read from the package.
				return new ShortcutIcon(
						context,"CocoPPa",
								packagename,
						ResourceUtils.getString(context, R.string.cocoppa_class),
								0,
						null, false, ShortcutIcon.state.AD);
			}
				// CocoppaPlayショートカットの場合
		} else if (packagename.equals(ResourceUtils.getString(context,
				R.string.cocoppa_play_package))) {
			if (PackageHelper.isPackageInstalled(context, packagename)) {
				return new ShortcutIcon(context,
						PackageHelper.getAppLabel(context,packagename),
						packagename,
						PackageHelper.getLauncherClassName(context,packagename),
						0,
						null,
						false, ShortcutIcon.state.COCOPPA);
			} else {
				return new ShortcutIcon(context, "CocoPPaPlay",
						packagename,
						ResourceUtils.getString(context, R.string.cocoppa_play_class),
						0,
						null, false, ShortcutIcon.state.AD);
			}
			// 通常のショートカット、広告の場合
		} else {
			// 端末にPackageが登録されていた場合
			if (PackageHelper.isPackageInstalled(context, packagename)) {
				return new ShortcutIcon(context,
						PackageHelper.getAppLabel(context,packagename),
						packagename,
						PackageHelper.getLauncherClassName(context,packagename),
						0,
						null, true,
						ShortcutIcon.state.NORMAL);
			} else {
				// Unlike the partner cases, the class name is still asked of getLauncherClassName
				// although the package is not installed.
				return new ShortcutIcon(context, ResourceUtils
						.getString(context, R.string.ad_icon_name), packagename,
						PackageHelper.getLauncherClassName(context,packagename),
						0,
						null, true, ShortcutIcon.state.AD);
			}

		}
	}


	/**
	 * Builds a user-added icon whose image path may be null; its state and deletable flag come
	 * from the six-argument ShortcutIcon constructor.
	 */
	public static ShortcutIcon createShortcut(String shortcutName, String shortcutPackage,String shortcutClass,String shortcutImage, Context context){
		return new ShortcutIcon(
				context, shortcutName,shortcutPackage,shortcutClass,0,shortcutImage);
	}
	
	/**
	 * データの不足がないか、初期化を行う
	 *
	 * @param context
	 * @param shortcutsdata　Bootのデータ
	 */
	public static void initialize(Context context,
			ArrayList<Page> shortcutsdata) {
		// ブートアイコンのデータが一つもない場合
		if (shortcutsdata.size() == 0) {
			// Only an empty list is seeded; a list that already has pages is left as it is, even
			// if neither partner icon is in it.
			shortcutsdata.add(new Page());
			shortcutsdata.get(0)
					.addShortcutIcon(
							createAdIcon(
									context,
									ResourceUtils.getString(context, R.string.cocoppa_package)));
			shortcutsdata
					.get(0)
					.addShortcutIcon(
							createAdIcon(
									context,
									ResourceUtils.getString(context, R.string.cocoppa_play_package)));
		}
	}

	/**
	 * Walks the pages from first to last. For any page over nine icons it moves deletable icons
	 * from that page's end to the front of the next page, creating that page if needed, until nine
	 * are left. The size check runs again on each pass, so a page that overflows from the icons it
	 * received, or a page just created, is handled in turn. Returns true if an overflowing page
	 * had a non-deletable icon at index 9 or later; such icons are not moved.
	 */
	public static boolean overIconMove(ArrayList<Page> shortcutsdata) {
		// origin:元データのページのオリジナル番号
			int origin = -1;
			boolean planMovement=false;
			while(origin + 1 < shortcutsdata.size()){
				origin++;
				Page page=shortcutsdata.get(origin);
				// The cast holds because Page stores an ArrayList, and edits to shortcuts change
				// the page itself.
				ArrayList<ShortcutIcon> shortcuts=(ArrayList<ShortcutIcon>) page.getShortcutIcons();
				//データが9個を超える場合
				if(shortcuts.size()>9){
					//最終Pageの場合は次のPageを作成する
					if(origin == shortcutsdata.size() - 1){
						shortcutsdata.add(new Page());
					}
					//9個目以降にユーザーが追加したものではないショートカットがあるか否か
					// Only needs to know whether any non-deletable icon sits at index 9 or later.
					for(int i=9;i<shortcuts.size();i++){
						if(shortcuts.get(i).mIsDeleteable==false){
							planMovement=true;
							break;
						}
					}
					// The last size-9 deletable icons move, so every non-deletable icon stays.
					int start=shortcuts.size();
					// Counts back from the end until size-9 deletable icons have been passed.
					// Example: 11 icons with index 10 fixed and indices 8 and 9 deletable; start
					// goes to 10, 9, 8 and stops at 8 with found at 2.
					for(int found=0;found<shortcuts.size()-9;){
						if(shortcuts.get(--start).mIsDeleteable==true){
							found++;
						}
					}
					for(int i=start;i<shortcuts.size();i++){
						//ユーザーが追加した他のアプリの場合は次のPageデータ(既存、もしくは新規作成)に追加
						if(shortcuts.get(i).mIsDeleteable==true){
							// Each icon is inserted at index 0, so the moved icons land at the
							// front of the next page in reverse order; in the example, icon 9
							// comes before icon 8.
							shortcutsdata.get(origin+1).addShortcutIcon(0,shortcuts.get(i));
						}
					}
					// The moved icons leave this page; the non-deletable ones among them stay.
					for(int i=shortcuts.size()-1;i>=start;i--){
						// Removing from the end keeps the lower indices valid; the example page
						// keeps indices 0 to 7 plus the fixed icon, nine in all.
						if(shortcuts.get(i).mIsDeleteable==true){
							shortcuts.remove(i);
						}
					}
				}
			}
			return planMovement;
		}

	/**
	 * 空のPageを消す(boot画面以外用)
	 * @param BootIcondata
	 */
		public static void removeNoneDataPage(ArrayList<Page> BootIcondata){
		// Drops every page with no icons; if all pages were empty the list ends up empty, which
		// initialize would seed again.
		for(Iterator<Page> it=BootIcondata.iterator();it.hasNext();){
        	if(it.next().getShortcutIcons().size()==0){
            	it.remove();
            }
        }
	}



	/**
	 * Updates the image on the first non-deletable icon whose package equals packageName on each
	 * page. The old image file is deleted, then everything is saved, the toast shown and the event
	 * tracked. This happens once per matching page.
	 */
	public static void setCocoppaIconPath(String imagePath,Application application, String shortcutTitle, String packageName) {
		SharedPreferencesManager manager = new SharedPreferencesManager(
				application, "ShortcutIconData");
		String GsonData = manager.getJsonData();
		ArrayList<Page> Icondata = new ArrayList<Page>();
		// On "NoData" the list stays empty and the loops do nothing, so nothing is saved, no toast
		// is shown and no event is sent.
		if (!GsonData.equals("NoData")) {
			Icondata = manager.decodeJsonToArrayListPage(GsonData,
					Icondata);
		}
		// 事前に画像が登録されていた場合は既存のデータを削除し、新しいデータを登録し保存する
		for (int i = 0; i < Icondata.size(); i++) {
			for (int j = 0; j < Icondata.get(i).getShortcutIcons().size(); j++) {
				// ユーザーが追加したデータは飛ばす
				if (Icondata.get(i).getShortcutIcons().get(j).mIsDeleteable == true) {
					// Only non-deletable icons are candidates, so user-added shortcuts to the same
					// package keep their own images.
					continue;
					// cocoppaBootのデータの場合
				} else if (Icondata.get(i).getShortcutIcons().get(j).mPackage
						.equals(packageName)) {
					// アイコンが既に登録されていた場合削除
					if (Icondata.get(i).getShortcutIcons().get(j).mImagePath!=null) {
						FileManager
								.deleteFile(Icondata.get(i).getShortcutIcons().get(j).mImagePath);
					}
					// 新しく登録
					Icondata.get(i).getShortcutIcons().get(j).mImagePath = imagePath;
					// 保存
					manager.writeData(manager
							.parseJsonFromArrayListPage(Icondata));
					// Shown and tracked inside the loop, right after each save.
					ToastUtils.showMessage(application, R.string.dialog_message_makeup);
					trackEvent(application, ResourceUtils.getString(application, R.string.category_makeup), ResourceUtils.getString(application, R.string.action_makeup_cocoppa),shortcutTitle);
					break;
				}
			}
		}
	}

	/**
	 * ボタン画像を設定する
	 *
	 * @param application
	 *            　Application
	 * @param imagePath
	 *            　画像のパス
	 */
	public static void setDataButtonImage(Application application,
			String imagePath,String action,String label) {
		SharedPreferencesManager manager = new SharedPreferencesManager(
				application, "button_background");
		// Read before the write so the previous image file can be deleted afterward; it is
		// "NoData" on first use.
		String oldImagePath = manager.getJsonData();
		// データを保存
		manager.writeData(imagePath);
		// ボタン画像の更新をブロードキャストで通知
		Intent intent = new Intent();
		intent.setAction("MAKEUP_ACTION");
		intent.putExtra("path", imagePath);
		// Receivers of "MAKEUP_ACTION" get the new path in the "path" extra; the old file is
		// deleted only after this broadcast is sent.
		application.sendBroadcast(intent);
		// データが既にあった場合
		if (!oldImagePath.equals("NoData")) {
			// 既存の画像を削除
			FileManager.deleteFile(oldImagePath);
		}
		trackEvent(application, ResourceUtils.getString(application, R.string.category_makeup), action,label);
	}

	/**
	 * ウィンドウ背景画像を設定する
	 *
	 * @param application
	 * @param imagePath
	 */
	public static void setDataWindowPath(Application application,
			String imagePath,String action,String label) {
		SharedPreferencesManager manager = new SharedPreferencesManager(
				application, "window_background");
		String oldImagePath = manager.getJsonData();
		// データを保存
		manager.writeData(imagePath);
		// Unlike the button image, no broadcast is sent; getWindowBackgroundDrawable reads the new
		// path the next time it is called.
		if (!oldImagePath.equals("NoData")) {
			FileManager.deleteFile(oldImagePath);
		}
		trackEvent(application, ResourceUtils.getString(application, R.string.category_makeup), action,label);
	}

}
