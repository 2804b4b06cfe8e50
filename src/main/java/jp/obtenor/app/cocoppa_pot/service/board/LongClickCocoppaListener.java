/*
 * Callback receiving the package of a non-deletable icon held for the long-press delay.
 */
package jp.obtenor.app.cocoppa_pot.service.board;

/**
 * 長押しとロングタッチを判断するための
 * インターフェース
 * 
 *
 */
public interface LongClickCocoppaListener {

    void onLongClickCocoppa(String packageName);
}
