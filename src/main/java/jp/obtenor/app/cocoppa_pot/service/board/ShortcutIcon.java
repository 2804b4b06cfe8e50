/*
 * Plain data holder for one grid shortcut: its title, target package and class, position, stored
 * image path, deletability, and a display state that GridViewAdapter reads.
 */
package jp.obtenor.app.cocoppa_pot.service.board;

import android.content.Context;
import android.graphics.Bitmap;

public class ShortcutIcon {
	public static enum state {
		/** このショートカットアイコンの通常状態 */
		NORMAL,
		/** 広告 */
		AD,
		/** cocoppa,cocoppaplay */
		COCOPPA
	};

	public Bitmap mIcon;
	public String mTitle;
	public String mPackage;
	public String mClass;
	public int mPos;
	public String mImagePath;
	public boolean mIsDeleteable;
	public state eState = state.NORMAL;

	/**
	 * Blank icon with no package or class, not deletable, and its image path set to the string
	 * NoData.
	 */
	public ShortcutIcon(Context context) {
		mTitle = "";
		mPackage = null;
		mClass = null;
		mPos = 0;
		mImagePath = "NoData";
		mIsDeleteable = false;
		eState = state.NORMAL;
	}

	public ShortcutIcon(Context context, String title, String pkgname, String classname, int index, String pngPath) {
		mTitle = title;
		mPackage = pkgname;
		mClass = classname;
		mPos = index;
		mImagePath = pngPath;
		mIsDeleteable = true;
		eState = state.NORMAL;
	}

	/**
	 * A non-deletable icon built here gets state COCOPPA; a deletable one keeps the field default
	 * NORMAL.
	 */
	public ShortcutIcon(Context context, String title, String pkgname, String classname, int index, String pngPath, boolean isDeletable) {
		mTitle = title;
		mPackage = pkgname;
		mClass = classname;
		mPos = index;
		mImagePath = pngPath;
		mIsDeleteable = isDeletable;
		if (!isDeletable) eState = state.COCOPPA;
	}

	/**
	 * The state is taken as given, independent of isDeletable.
	 */
	public ShortcutIcon(Context context, String title, String pkgname, String classname, int index, String pngPath, boolean isDeletable, state eState) {
		mTitle = title;
		mPackage = pkgname;
		mClass = classname;
		mPos = index;
		mImagePath = pngPath;
		mIsDeleteable = isDeletable;
		this.eState = eState;
	}
}
