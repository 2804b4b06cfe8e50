package jp.obtenor.app.cocoppa_pot.select;

/**
 * コッコッパが選択されたかどうかを受け渡すリスナー
 */
public interface OnSelectedCocoppaDataListener {
    /**
     * コッコッパが選択されたとき
     * @param intentPackageName 対象のコッコッパのパッケージ名
     * @param intentPackageType スキンタイプ
     */
    public void onSelectedCocoppaData(String intentPackageName,String intentPackageType);

}
