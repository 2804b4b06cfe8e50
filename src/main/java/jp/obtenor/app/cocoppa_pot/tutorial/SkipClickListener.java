/*
 * Jumps to the last tutorial page when the skip text is tapped, by asking the indicator attached
 * to the pager for position 3, the fourth and final page.
 */
package jp.obtenor.app.cocoppa_pot.tutorial;

import android.view.View;

import jp.obtenor.app.cocoppa_pot.view.ViewPagerIndicator;

class SkipClickListener implements View.OnClickListener {
    final TutorialActivity activity;
    private final ViewPagerIndicator indicator;

    SkipClickListener(TutorialActivity activity, ViewPagerIndicator indicator) {
        this.activity = activity;
        this.indicator = indicator;
    }

    @Override
    public void onClick(View v) {
        indicator.setPosition(3);
    }
}
