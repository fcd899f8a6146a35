/*
 * Draws the view's bitmap drawable cropped to a circle whose diameter is the view width. On each
 * draw, onDraw takes the drawable's bitmap and hands it to createCroppedBitmap, which scales it to
 * a square, paints a circle mask into a new bitmap through a shared canvas and paint, and
 * composites the image into that mask. Drawables that are not bitmaps, or that have a zero
 * intrinsic size, draw nothing, because the superclass drawing is never invoked.
 */
package com.cydalor.viggle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.cydalor.viggle.R;

/**
 * Image view that draws its bitmap cropped to a circle.
 */
public class CircularImageView extends AppCompatImageView {

    /**
     * Created once in init and reused by each createCroppedBitmap call; the canvas is pointed at
     * each new result bitmap in turn.
     */
    private Canvas mBitmapCanvas = null;
    private Paint mBitmapPaint = null;
    private Rect mBitmapRect = null;
    
    /**
     * The constuctor.
     *
     * @param context The context.
     */
    public CircularImageView(Context context) {
        super(context);
        init();
    }

    /**
     * The constuctor.
     *
     * @param context The context.
     * @param attrs The attributes from xml.
     */
    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The constuctor.
     *
     * @param context The context.
     * @param attrs The attributes from xml.
     * @param defStyle The style from xml.
     */
    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Draw.
     *
     * @param canvas The canvas.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        Drawable drawable = this.getDrawable();

        if (drawable == null || !(drawable instanceof BitmapDrawable)) {
            return;
        }

        if ((drawable.getIntrinsicHeight() == 0) || (drawable.getIntrinsicWidth() == 0)) {
            return;
        }

        Bitmap b =  ((BitmapDrawable)drawable).getBitmap();
        // Both sides of the target come from the view width, so a 120x80 view gets a 120x120
        // circle drawn from its top-left corner.
        Bitmap  bitmap = createCroppedBitmap(b, getWidth());

        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
    }


    /**
     * Initialize the view.
     */
    private void init() {
        setClickable(false);
        mBitmapCanvas = new Canvas();
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.triviaProfileCircleColor, null));
        mBitmapPaint.setFilterBitmap(true);
        mBitmapRect = new Rect();
    }

    private Bitmap createCroppedBitmap(Bitmap bitmap, int w) {
        // Scaling ignores the aspect ratio: a 200x100 bitmap drawn at w 100 is squeezed to
        // 100x100.
        if (w != bitmap.getWidth() || w != bitmap.getHeight()) {
            bitmap = Bitmap.createScaledBitmap(bitmap, w, w, false);
        }
        Bitmap result = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
        mBitmapCanvas.setBitmap(result);
        // Clears the result to fully transparent so pixels outside the circle stay see-through.
        mBitmapCanvas.drawARGB(0, 0, 0, 0);
        // The shared paint still carries SRC_IN from the previous call, so it is reset before the
        // mask circle is drawn normally.
        mBitmapPaint.setXfermode(null);
        mBitmapCanvas.drawCircle(w / 2, w / 2, w / 2, mBitmapPaint);
        // SRC_IN keeps the image only where the mask already has alpha; for w 100 that is the
        // circle centred at (50,50) with radius 50.
        mBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mBitmapRect.set(0, 0, w, w);
        mBitmapCanvas.drawBitmap(bitmap, mBitmapRect, mBitmapRect, mBitmapPaint);
        return result;
    }
}
