/*
 * Stores and reads one string per preference file, with the file name also serving as its key, and
 * converts page and icon lists to and from JSON with Gson. IconDataManager keeps the page list
 * under "ShortcutIconData" and image paths under "button_background" and "window_background". An
 * unsaved value reads back as "NoData", which callers check for before decoding or deleting.
 */
package jp.obtenor.app.cocoppa_pot.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.obtenor.app.cocoppa_pot.service.board.ShortcutIcon;
import jp.obtenor.app.cocoppa_pot.view.BitmapShapeUtil;

/**
 * SharedPreferencesを利用したデータの読み込み、保存を
 * 管理するクラス。
 *
 */
public class SharedPreferencesManager {
	private SharedPreferences preferences;
	private String key;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param preferencekey
	 */
	public SharedPreferencesManager(Context context, String preferencekey) {
		// The same string names the file and the key, so each manager holds exactly one value.
		key = preferencekey;
		preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
	}

	public ArrayList<ShortcutIcon> decodeJsonToArrayList(String shortcuts,
			ArrayList<ShortcutIcon> shortcutIcons) {
		Type collectionType = new TypeToken<ArrayList<ShortcutIcon>>() {
		}.getType();
		Gson gson = new Gson();
		// The incoming list argument is ignored and replaced by Gson's result, so callers must use
		// the return value; decodeJsonToArrayListPage works the same way.
		shortcutIcons = gson.fromJson(shortcuts, collectionType);
		return shortcutIcons;
	}

	public ArrayList<Page> decodeJsonToArrayListPage(String pageJson,
			ArrayList<Page> pages) {
		Type collectionType = new TypeToken<ArrayList<Page>>() {
		}.getType();
		Gson gson = new Gson();
		pages = gson.fromJson(pageJson, collectionType);
		return pages;
	}

	/**
	 * 保存済みの文字列を取得する。未保存の場合は"NoData"
	 *
	 * @return
	 */
	public String getJsonData() {
		return preferences.getString(key, "NoData");
	}

	/**
	 * Ignores this instance's key and reads the "window_background" path. Returns null when
	 * nothing is saved or the file cannot be decoded as a bitmap; otherwise returns a drawable of
	 * the bitmap after BitmapShapeUtil reshapes it.
	 */
	public Drawable getWindowBackgroundDrawable(Context context){
		SharedPreferencesManager manager = new SharedPreferencesManager(context,
				"window_background");
		if (!manager.getJsonData().equals("NoData")) {
			Bitmap bitmap = BitmapFactory.decodeFile(manager.getJsonData());
			// 既にある画像を使って背景を作る
			if (bitmap != null) {
				bitmap = BitmapShapeUtil.toBackgroundBitmap(bitmap, context);
				BitmapDrawable newDrawableBitmap = new BitmapDrawable(
						context.getResources(), bitmap);
				if (newDrawableBitmap != null) {
					return newDrawableBitmap;
				}
			}
		}
		return null;
	}

	/**
	 * リストをJson形式の文字列に変換する
	 *
	 * @param data
	 *            変換するリスト
	 * @return JsonデータのString型文字列
	 */
	public String parseJsonFromArrayList(ArrayList<ShortcutIcon> data) {
		return new Gson().toJson(data);
	}

	/**
	 * リストをJson形式の文字列に変換する
	 *
	 * @param pages
	 *            変換するリスト
	 * @return JsonデータのString型文字列
	 */
	public String parseJsonFromArrayListPage(ArrayList<Page> pages) {
		return new Gson().toJson(pages);
	}

	/**
	 * 文字列を保存する
	 *
	 * @param str
	 */
	public void writeData(String str) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, str);
		// commit writes synchronously before returning, and its success result is ignored.
		editor.commit();
	}
}
