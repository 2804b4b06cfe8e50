/*
 * Listens to the tutorial pager and, once a swipe starts settling, shows the finish button on the
 * last of the four pages and the skip text on any other page. It reads the pager and both controls
 * through the activity it is given, so that activity must have built its pager and layout first.
 */
package jp.obtenor.app.cocoppa_pot.tutorial;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.obtenor.app.cocoppa_pot.R;

class PageChangeHandler implements ViewPager.OnPageChangeListener {
    final TutorialActivity activity;

    PageChangeHandler(TutorialActivity activity) {
        this.activity = activity;
    }

    /**
     * Left empty; the controls change only from the settling state below.
     */
    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Repeats updateControls. Acting on the settling state switches the controls once the target
     * page is known, before the scroll animation ends.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_SETTLING) {
            int page = activity.pager.getCurrentItem();
            TextView tutorialSkip = activity.findViewById(R.id.tutorial_skip);
            Button tutorialButton = activity.findViewById(R.id.tutorial_button);
            // Index 3 is the last page because the adapter holds four.
            if (page == 3) {
                tutorialSkip.setVisibility(View.INVISIBLE);
                tutorialButton.setVisibility(View.VISIBLE);
            } else {
                tutorialSkip.setVisibility(View.VISIBLE);
                tutorialButton.setVisibility(View.INVISIBLE);
            }
        }
    }
}
