/*
 * Draws one dot per ViewPager page, the current page in gray and the others in a semi-transparent
 * color. attachViewPager reads the page count and registers an IndicatorPageListener, which on
 * each selection refreshes the count and calls setPosition. updateCount needs attachViewPager to
 * have run first; until then count is 0 and no dots are drawn.
 */
package jp.obtenor.app.cocoppa_pot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import jp.obtenor.app.cocoppa_pot.tutorial.PageControlListener;

public class ViewPagerIndicator extends View {

    private ViewPager viewPager;

    private Paint paint = new Paint();

    /**
     * Static, so setScale changes radius and spacing for every indicator; values are in pixels.
     */
    private static float dotRadius = 8;
    private static float dotSpacing = 32;

    private int count;
    private int currentPosition;

    PageControlListener tutorialListener;

    public ViewPagerIndicator(Context context) {
        super(context);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    final void updateCount(){

        // A pager without an adapter counts as zero pages, so no dots are drawn.
        if(viewPager.getAdapter() == null)
            count = 0;
        else
            count = viewPager.getAdapter().getCount();
    }

    public void attachViewPager(ViewPager pViewPager){

        viewPager = pViewPager;

        updateCount();

        viewPager.addOnPageChangeListener(new IndicatorPageListener(this));
    }

    public void setTutorialListener(PageControlListener listener){
    	tutorialListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStrokeWidth(1);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);


        for(int i = 0; i < count; ++i) {
            // Dots are centered as a row: width 200, 3 dots and spacing 32 put them at x 68, 100
            // and 132.
            float x = (getWidth()-(count-1)*dotSpacing)/2.0f + i*dotSpacing;
            float y = getHeight()/2.0f;

            if(currentPosition == i){
                paint.setColor(Color.GRAY);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
            } else {
                paint.setColor(Color.argb(100, 133, 104, 84));
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
            }

            canvas.drawCircle(x, y, dotRadius, paint);
        }
    }

    public void setPosition(int position){

        // Positions at or beyond count are ignored; an accepted one also moves the pager and
        // redraws.
        if(position < count){
            currentPosition = position;

            if(viewPager != null) {
                viewPager.setCurrentItem(currentPosition);
            }

            invalidate();
        }
    }

    public void setScale(float radius, float spacing){
        dotRadius = radius;
        dotSpacing = spacing;
    }
}
