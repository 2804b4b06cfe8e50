/*
 * Relays page selections from a ViewPager to its ViewPagerIndicator and to the indicator's
 * tutorial listener, which must be set before any page changes.
 */
package jp.obtenor.app.cocoppa_pot.view;

import android.support.v4.view.ViewPager;

class IndicatorPageListener implements ViewPager.OnPageChangeListener {

        final ViewPagerIndicator indicator;

        IndicatorPageListener(ViewPagerIndicator pIndicator){
            indicator = pIndicator;
        }

        @Override
        public void onPageScrollStateChanged(int state) {};

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        };

        @Override
        public void onPageSelected(int position) {
            // The count is refreshed first because setPosition ignores positions that are not
            // below it.
            indicator.updateCount();
            indicator.setPosition(position);
            indicator.tutorialListener.updateControls(position);
        }

    }
