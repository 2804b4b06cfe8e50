/*
 * Callback interface with one no-argument method, onCloseWindow.
 */
package jp.obtenor.app.cocoppa_pot.service.board;

public interface OnCloseWindowListener {

    void onCloseWindow();

}
