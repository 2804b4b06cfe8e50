/*
 * Network image view that sizes itself to its drawable's aspect ratio, can round the corners of
 * each image it is given, and darkens while pressed through ScaleTouchListener. onMeasure fits the
 * image to a bounded width, or else to a bounded height. The setImage methods route bitmaps
 * through toRounded when rounding is on. Rounding needs the context field, which only the
 * constructor taking the boolean sets.
 */
package jp.obtenor.app.cocoppa_pot.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;

public class ScaleImageView extends NetworkImageView {

    /**
     * Set on each measure: true when width drives the size, false when height does.
     */
    private boolean widthBounded = false;

    private boolean roundCorners = false;

    /**
     * Corner radius in pixels, applied as-is with no density scaling.
     */
    private float cornerRadius = 29.5f;

    private Context context;

    public ScaleImageView(Context context) {
        super(context);
        init();
    }
    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The only constructor that stores context, so the only one through which roundCorners takes
     * effect.
     */
    public ScaleImageView(Context context, boolean roundCorners){
        super(context);
        this.roundCorners = roundCorners;
        this.context = context;
        init();
    }

    /**
     * Returns a new bitmap of the same size in which the source shows only inside a rounded
     * rectangle; SRC_IN keeps source pixels only where the white shape was drawn, so the corners
     * stay transparent.
     */
    private Bitmap toRounded(Bitmap pBitmap) {

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        Bitmap bitmap = Bitmap.createBitmap(pBitmap.getWidth(), pBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawColor(Color.parseColor("#00000000"));
        Rect rect = new Rect(0, 0, pBitmap.getWidth(), pBitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(pBitmap, rect, rectF, paint);

        paint.setXfermode(null);

        return bitmap;
    }

    private void init(){

    	// Starts as CENTER_INSIDE; onMeasure switches to CENTER_CROP in the width-bounded case,
    	// and nothing switches it back.
    	setScaleType(ImageView.ScaleType.CENTER_INSIDE);

    	setOnTouchListener(new ScaleTouchListener(this));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if((widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)){
            widthBounded = true;
        } else if((heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST)){
            widthBounded = false;
        } else {
            // With both dimensions unspecified the default measuring applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // A drawable with no intrinsic width or height falls back to default measuring, which
        // avoids dividing by zero below.
        if (getDrawable() == null || getDrawable().getIntrinsicWidth() == 0 || getDrawable().getIntrinsicHeight() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {

            if(widthBounded){
                int intrinsicWidth = getDrawable().getIntrinsicWidth();
                int intrinsicHeight = getDrawable().getIntrinsicHeight();

                // Height follows the aspect ratio; if it exceeds a non-zero height limit, the
                // width is shrunk instead. E.g. width 300 and a 600x400 image give height 200;
                // with a limit of 150 the result is 225x150.
                int newHeight = (widthSize * intrinsicHeight) / intrinsicWidth;

                if(heightSize > 0 && newHeight > heightSize){
                    widthSize = (heightSize * intrinsicWidth) / intrinsicHeight;
                    newHeight = heightSize;
                }

                setScaleType(ImageView.ScaleType.CENTER_CROP);
                setMeasuredDimension(widthSize, newHeight) ;
            } else {

                // The grandparent's top and bottom padding come off the height; with no
                // grandparent nothing is subtracted.
                int globalMargin = 0;
                if(getParent() != null && getParent().getParent() != null) {
                    globalMargin += ((View)getParent().getParent()).getPaddingTop();
                    globalMargin += ((View)getParent().getParent()).getPaddingBottom();
                }

                // The image's aspect ratio; a 300x200 image gives 1.5.
                float widthScale = (float) getDrawable().getIntrinsicWidth() / getDrawable().getIntrinsicHeight();

                // Width follows the ratio, minus one pixel; heightSize 400, ratio 1.5 and 10 px of
                // padding top and bottom give 599x380.
                int newPanelWidth = ((int)(widthScale * heightSize)) - 1;
                int newPanelHeight = heightSize - globalMargin;

                setMeasuredDimension(newPanelWidth, newPanelHeight) ;
            }

        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {

        // With rounding on, a null bitmap is ignored and the current image stays.
        if(context != null && roundCorners) {

            if (bm != null) {
                Bitmap roundedBitmap = toRounded(bm);
                super.setImageBitmap(toRounded(roundedBitmap));
            }
        } else {
            super.setImageBitmap(bm);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {

        // Rounding assumes a BitmapDrawable; any other drawable type fails the cast. A null
        // drawable clears the image.
        if(context != null && roundCorners && drawable != null){

            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

            Bitmap roundedBitmap = toRounded(bitmap);

            super.setImageDrawable(new BitmapDrawable(getResources(), toRounded(roundedBitmap)));
        } else {
            super.setImageDrawable(drawable);
        }
    }

    @Override
    public void setImageResource(int resId) {

        // Decoding the resource to a bitmap routes it through setImageBitmap, so it is rounded as
        // well.
        if(context != null && roundCorners)
            setImageBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
        else
            super.setImageResource(resId);
    }
}
