/*
 * Supplies the tutorial's four pages, creating each as a TutorialFragment that carries its index
 * under "page".
 */
package jp.obtenor.app.cocoppa_pot.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TutorialPagerAdapter extends FragmentPagerAdapter {

    public TutorialPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        TutorialFragment fragment = new TutorialFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("page", position);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }

}
