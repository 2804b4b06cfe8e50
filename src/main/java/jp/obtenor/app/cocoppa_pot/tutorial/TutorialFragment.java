/*
 * Builds one tutorial page from its "page" argument, inflating one of four layouts and scaling its
 * texts to the screen width. getScaleFactor turns the width in dp into a factor that is 1 at 250
 * dp, and each text size is a base size times it.
 */
package jp.obtenor.app.cocoppa_pot.tutorial;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import jp.obtenor.app.cocoppa_pot.R;

public class TutorialFragment extends Fragment{
    /**
     * Divides the screen width in density-independent pixels by 250, e.g. 1080 px at density 3 is
     * 360 dp, giving 1.44.
     */
    public static float getScaleFactor(Context context) {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        float density = context.getResources().getDisplayMetrics().density;
        int width = 0;
        // Display.getSize exists only from API 13, so older versions read the width from the
        // display metrics instead.
        if (sdkVersion < android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            width = context.getResources().getDisplayMetrics().widthPixels;
        } else {
            Point screenSize = new Point();
            display.getSize(screenSize);
            width = screenSize.x;
        }
        return (width / density) / 250.0f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = null;
        // The argument is set by TutorialPagerAdapter; a fragment created without it has no
        // arguments and fails here.
        switch (getArguments().getInt("page")) {
            case 0:
                // Inflated without a parent, so the fragment manager adds the view to the pager
                // itself.
                v = inflater.inflate(R.layout.tutorial_fragment, null);
                TextView tutorialHello = v.findViewById(R.id.tutorial_hello);
                // setTextSize takes scaled pixels here, so 20 at factor 1.44 becomes 28.8 sp;
                // titles use 15 and messages 12 on every page.
                tutorialHello.setTextSize(20 * getScaleFactor(getActivity()));
                TextView tutorialOpenWindow = v.findViewById(R.id.tutorial_open_window);
                tutorialOpenWindow.setTextSize(15 * getScaleFactor(getActivity()));
                TextView tutorialOpenWindowMessage = v.findViewById(R.id.tutorial_open_window_message);
                tutorialOpenWindowMessage.setTextSize(12 * getScaleFactor(getActivity()));
                break;
            case 1:
                v = inflater.inflate(R.layout.tutorial_fragment2, null);
                TextView tutorialAddShortcut = v.findViewById(R.id.tutorial_add_shortcut);
                tutorialAddShortcut.setTextSize(15 * getScaleFactor(getActivity()));
                TextView tutorialAddShortcutMessage = v.findViewById(R.id.tutorial_add_shortcut_message);
                tutorialAddShortcutMessage.setTextSize(12 * getScaleFactor(getActivity()));
                break;
            case 2:
                v = inflater.inflate(R.layout.tutorial_fragment3, null);
                TextView tutorialChangePos = v.findViewById(R.id.tutorial_change_pos);
                tutorialChangePos.setTextSize(15 * getScaleFactor(getActivity()));
                TextView tutorialChangePosMessage = v.findViewById(R.id.tutorial_change_pos_message);
                tutorialChangePosMessage.setTextSize(12 * getScaleFactor(getActivity()));
                break;
            case 3:
                v = inflater.inflate(R.layout.tutorial_fragment4, null);
                TextView tutorialMakeup = v.findViewById(R.id.tutorial_makeup);
                tutorialMakeup.setTextSize(15 * getScaleFactor(getActivity()));
                TextView tutorialMakeupMessage = v.findViewById(R.id.tutorial_makeup_message);
                tutorialMakeupMessage.setTextSize(12 * getScaleFactor(getActivity()));
                break;
            // Any other index leaves v null, so no view is returned; the adapter only asks for 0
            // to 3.
            default:
                break;
        }
        return v;
    }
}
