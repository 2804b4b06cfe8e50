/*
 * Callback through which a page index drives the tutorial's skip and finish controls.
 */
package jp.obtenor.app.cocoppa_pot.tutorial;

/**
 * チュートリアルのページ変更リスナ
 *
 */
public interface PageControlListener {
    void updateControls(int page);
}
