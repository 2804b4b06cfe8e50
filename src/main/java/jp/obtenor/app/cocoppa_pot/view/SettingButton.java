/*
 * Custom view that draws the setting icon centered inside a white circle outline, filling whatever
 * size its parent offers. init scales the icon and sizes the circle from the display density.
 * onMeasure stores the center that onDraw places both around.
 */
package jp.obtenor.app.cocoppa_pot.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import jp.obtenor.app.cocoppa_pot.R;

public class SettingButton extends View
{
    private Bitmap icon;
    private int iconHalfWidth;
    private int iconHalfHeight;

    /**
     * Field initializers run after the View constructor and before its body, so getContext is
     * available here and this field is set before init reads it.
     */
    Resources resources = getContext().getResources();

    private float circleSize = 25f;

    private float circleRadius;

    private Paint paint;

    private int centerX;
    private int centerY;

    private void init()
    {
        paint = new Paint();

        paint.setStyle(Paint.Style.STROKE);

        float density = getResources().getDisplayMetrics().density;

        paint = new Paint();

        paint.setStyle(Paint.Style.STROKE);

        circleRadius = circleSize * density;

        paint.setStrokeWidth((int)(2.5 * density));

        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

        // The icon is scaled to a square 1.4 times the circle radius; at density 2 the radius is
        // 50 px, the icon 70x70 and each half 35.
        icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources,
           R.drawable.icon_setting), (int)(circleRadius * 1.4), (int)(circleRadius * 1.4), false);

        iconHalfWidth = icon.getWidth() / 2;
        iconHalfHeight = icon.getHeight() / 2;
    }

    public SettingButton(Context context)
    {
        super(context);
        init();
    }

    public SettingButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public SettingButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Offsetting the top-left corner by half the icon size centers the icon on the circle's
        // center.
        canvas.drawBitmap(icon, centerX - iconHalfWidth, centerY - iconHalfHeight, paint);
        canvas.drawCircle(centerX, centerY, circleRadius, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        this.centerX = width;
        this.centerY = height;

        setMeasuredDimension(width, height);

        centerX = width / 2;
        centerY = height / 2;
    }
}
