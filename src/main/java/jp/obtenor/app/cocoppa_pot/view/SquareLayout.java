/*
 * Frame layout that measures with the width spec for both dimensions, so its height matches its
 * width.
 */
package jp.obtenor.app.cocoppa_pot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareLayout extends FrameLayout {

    public SquareLayout(Context context){
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming height spec is ignored entirely.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
