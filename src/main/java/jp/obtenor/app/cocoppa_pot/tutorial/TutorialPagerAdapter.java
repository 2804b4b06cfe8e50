package jp.obtenor.app.cocoppa_pot.tutorial;

import android.os.Bundle;
import android.support.v4.a.i;
import android.support.v4.a.p;
import android.support.v4.a.y;

public class TutorialPagerAdapter extends y {

    public TutorialPagerAdapter(p fm) {
        super(fm);
    }

    @Override
    public i a(int position) {

        TutorialFragment fragment = new TutorialFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("page", position);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int b() {
        // Pages 0–3. Other classes treat 3 as the last page, so they must change with this count.
        return 4;
    }

}
