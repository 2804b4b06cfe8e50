package jp.obtenor.app.cocoppa_pot.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The shapes stored images are drawn in: a circle or a rounded square for the button and the board
 * icons, and a rounded rectangle for the board background. A null bitmap throws.
 */
public class BitmapShapeUtil {

    /**
     * Keeps the centre square of the bitmap inside a circle; the rest is transparent.
     */
    public static Bitmap toCircle(Bitmap source, Context context) {
        Rect square = centerSquare(source);
        return clip(source, square, square.width() / 2f);
    }

    /**
     * Keeps the centre square of the bitmap with corners rounded by a fifth of its side.
     */
    public static Bitmap toSquare(Bitmap source, Context context) {
        Rect square = centerSquare(source);
        return clip(source, square, square.width() / 5f);
    }

    /**
     * Keeps the whole bitmap with corners rounded by 10 dp.
     */
    public static Bitmap toBackgroundBitmap(Bitmap source, Context context) {
        float radius = 10 * context.getResources().getDisplayMetrics().density;
        return clip(source, new Rect(0, 0, source.getWidth(), source.getHeight()), radius);
    }

    private static Rect centerSquare(Bitmap source) {
        int side = Math.min(source.getWidth(), source.getHeight());
        int left = (source.getWidth() - side) / 2;
        int top = (source.getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /**
     * Draws a white rounded rectangle, then keeps the source pixels of area only inside it with
     * SRC_IN.
     */
    private static Bitmap clip(Bitmap source, Rect area, float radius) {
        Bitmap bitmap = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF rectF = new RectF(0, 0, area.width(), area.height());

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, area, rectF, paint);
        return bitmap;
    }
}
