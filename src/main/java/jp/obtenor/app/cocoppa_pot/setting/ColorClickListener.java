/*
 * Forwards a tapped swatch's ColorItem to the listener held by its ColorAdapter; the field is read
 * at click time, so whichever listener the adapter holds then receives it.
 */
package jp.obtenor.app.cocoppa_pot.setting;

import android.view.View;

import jp.obtenor.app.cocoppa_pot.view.ColorItem;

class ColorClickListener implements View.OnClickListener {
    final ColorAdapter adapter;
    private final ColorItem item;

    ColorClickListener(final ColorAdapter adapter, final ColorItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(final View v) {
        adapter.listener.onColorSelected(item);

    }
}
