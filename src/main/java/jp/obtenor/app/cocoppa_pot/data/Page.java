/*
 * Holds the shortcut icons of one launcher page in a single ArrayList, which Gson serializes as
 * the page's only field. getShortcutIcons hands out that live list, so callers add, remove and
 * reorder icons through it directly as well as through the methods here.
 */
package jp.obtenor.app.cocoppa_pot.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.obtenor.app.cocoppa_pot.service.board.ShortcutIcon;

/**
 * ページ単位のショートカットアイコン一覧
 */
public class Page {
	// 保存済みJsonとの互換のためキー名を固定
	@SerializedName("a")
	private ArrayList<ShortcutIcon> shortcutIcons;

	public Page(){
		shortcutIcons = new ArrayList<ShortcutIcon>();
	}

	/**
	 * Inserts at position by appending and then swapping the last element into each slot from
	 * position upward. Example: x at 0 in [a,b] gives [a,b,x], then swap 0,2 gives [x,b,a], then
	 * swap 1,2 gives [x,a,b]. A position equal to the old size just appends.
	 */
	public void addShortcutIcon(int position,ShortcutIcon shortcutIcon){
		shortcutIcons.add(shortcutIcon);

		for(int i=position; i < shortcutIcons.size() - 1; i++)
					swapShortcutIcons(i, shortcutIcons.size() - 1);
	}

	public void addShortcutIcon(ShortcutIcon shortcutIcon){
		shortcutIcons.add(shortcutIcon);
	}

	public void deleteItem(int position){
		shortcutIcons.remove(position);
	}

	public List<ShortcutIcon> getShortcutIcons(){
		return shortcutIcons;
	}


 	public ShortcutIcon removeShortcutIcon(int position){
		ShortcutIcon item=shortcutIcons.get(position);
		shortcutIcons.remove(position);
		return item;
	}

	/**
	 * Replaces the list reference, so later getShortcutIcons calls return the given list.
	 */
	public void setShortcutIcons(ArrayList<ShortcutIcon> shortcutIcons) {
		this.shortcutIcons = shortcutIcons;
	}

	public void swapShortcutIcons(int CellNumb1,int CellNumb2){
		Collections.swap(shortcutIcons, CellNumb1, CellNumb2);
	}

	public void swapShortcutIcons(int CellNumb1,int CellNumb2,ShortcutIcon shortcutIcon){
			//末尾にアイコンを追加してから交換
			shortcutIcons.add(shortcutIcon);
			// The list has already grown by one, so the new icon moves only if CellNumb1 or
			// CellNumb2 is the last index.
			Collections.swap(shortcutIcons, CellNumb1, CellNumb2);
		}

}
