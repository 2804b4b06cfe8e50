/*
 * Custom view that draws a white plus sign inside a white circle outline, centered in whatever
 * size its parent offers. initPaint turns the dp sizes into pixels using the display density, and
 * onMeasure stores the center that onDraw uses.
 */
package jp.obtenor.app.cocoppa_pot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AddButton extends View
{
    /**
     * Circle radius and half the cross arm length, in dp; at density 3 they become 75 px and 45
     * px.
     */
    private float circleSize = 25f;
    private float crossSize = 15f;

    private float circleRadius;
    private float crossHalfLength;

    private float density;

    private Paint paint;

    private int centerX;
    private int centerY;

    private void initPaint()
    {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);

        density = getResources().getDisplayMetrics().density;

        circleRadius = circleSize * density;
        crossHalfLength = crossSize * density;

        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
    }

    public AddButton(Context context)
    {
        super(context);
        initPaint();
    }

    public AddButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaint();
    }

    public AddButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initPaint();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Cross arms use a 5 dp stroke; the circle then uses 2.5 dp truncated to whole pixels,
        // e.g. 7 px at density 3.
        paint.setStrokeWidth(5 * density);

        canvas.drawLine(centerX - crossHalfLength, centerY, centerX +
           crossHalfLength, centerY, paint);
        canvas.drawLine(centerX, centerY - crossHalfLength, centerX,
           centerY + crossHalfLength, paint);
        paint.setStrokeWidth((int)(2.5 * density));
        canvas.drawCircle(centerX, centerY, circleRadius, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Takes the spec sizes whatever the mode, so the view fills the offered space; a 200x100
        // spec centers the drawing at (100, 50).
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        this.centerX = width;
        this.centerY = height;

        setMeasuredDimension(width, height);

        centerX = width / 2;
        centerY = height / 2;
    }
}
