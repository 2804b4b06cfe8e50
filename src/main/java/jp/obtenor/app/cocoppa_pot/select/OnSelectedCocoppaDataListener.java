package jp.obtenor.app.cocoppa_pot.select;

/**
 * コッコッパが選択されたかどうかを受け渡すリスナー
 */
public interface OnSelectedCocoppaDataListener {
    /**
     * コッコッパが選択されたとき
     * @param tag 選択元のタブ
     * @param imageUrl 選択された画像のURL
     */
    public void onSelectedCocoppaData(String tag,String imageUrl);

}
