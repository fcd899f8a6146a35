/*
 * Shows a coach tip bubble with a title, a description and a pointer aimed at an anchor view.
 * update fills the text and calls updateLayout, which measures the bubble at a fixed 250dp width
 * and asks findTipPosition whether the bubble fits below the anchor. It then shifts the bubble and
 * the pointer horizontally to stay inside the visible frame, and calculatePath builds the outline
 * that onDraw paints. mPointerDirection is shared state: findTipPosition sets it and calculatePath
 * reads it, so the tip must be found before the path is built. Until update runs, mPath is null
 * and only the child text views draw.
 */
package com.cydalor.viggle.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.ViggleLog;

public class CoachBubbleView extends LinearLayout {

    private enum PointerDirection {
        TOP,
        LEFT,
        RIGHT,
        BOTTOM
    }

    private SelectableFontTextView mTitleView = null;
    private TextView mDescriptionView = null;

    private Paint mPaint = null;

    private Path mPath = null;
    /**
     * Reused by findTipPosition on every call to receive the anchor's x and y in window
     * coordinates.
     */
    private int[] mTempLocation = new int[2];

    /**
     * Set only by findTipPosition, and only to TOP or BOTTOM; LEFT and RIGHT are never chosen.
     */
    private PointerDirection mPointerDirection = PointerDirection.TOP;

    public CoachBubbleView(Context context) {
        super(context);
        init(context);
    }

    public CoachBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CoachBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CoachBubbleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // mPath stays null until the first update, so nothing is outlined before then.
        if (mPath != null && mPaint != null) {
            canvas.drawPath(mPath, mPaint);
        }
    }

    /**
     * Returns the bubble's left x and the pointer tip's y; the caller positions the view from
     * these. An empty title or description hides that text view before measuring, so the bubble
     * height shrinks to fit.
     */
    public Point update(String title, String description, View anchor) {
        if (anchor == null) {
            ViggleLog.logError("CoachBubbleView", "Anchor view is not valid for the coach bubble.");
        }

        if (TextUtils.isEmpty(title)) {
            mTitleView.setVisibility(View.GONE);
        } else {
            mTitleView.setText(title);
        }

        if (TextUtils.isEmpty(description)) {
            mDescriptionView.setVisibility(View.GONE);
        } else {
            mDescriptionView.setText(description);
        }

        return updateLayout(anchor);
    }

    /**
     * Body width is bubbleWidth minus pointerRound and body height is bubbleHeight minus
     * pointerToBubbleOffset and pointerHeight. The tip sits pointerOffset plus half pointerWidth
     * from the left edge. For directions other than TOP and BOTTOM the switch adds nothing,
     * leaving an empty path.
     */
    private void calculatePath(int bubbleWidth, int bubbleHeight, int pointerWidth, int pointerHeight,
            int pointerRound, int pointerToBubbleOffset, int pointerOffset) {
        mPath = new Path();
        switch (mPointerDirection) {
            case TOP:
                // Pointer on top: the body starts pointerHeight down, the edge rises to the tip at
                // y 0 and falls back, then the outline runs around the body clockwise to its
                // start.
                mPath.moveTo(0,pointerHeight);
                mPath.rLineTo(pointerOffset, 0);
                mPath.rLineTo(pointerWidth/2,-pointerHeight);
                mPath.rLineTo(pointerWidth/2, pointerHeight);
                mPath.rLineTo(bubbleWidth-(pointerOffset+pointerWidth+pointerRound),0);
                mPath.rLineTo(0,bubbleHeight-(pointerToBubbleOffset+pointerHeight));
                mPath.rLineTo(-(bubbleWidth-pointerRound),0);
                mPath.rLineTo(0,-(bubbleHeight-(pointerToBubbleOffset+pointerHeight)));
                break;
            // Pointer on the bottom: the body starts at the origin, and the bottom edge dips
            // pointerHeight below the body to the tip before returning to x 0.
            case BOTTOM:
                mPath.moveTo(0,0);
                mPath.rLineTo(bubbleWidth-pointerRound, 0);
                mPath.rLineTo(0,bubbleHeight-(pointerToBubbleOffset+pointerHeight));
                mPath.rLineTo(-(bubbleWidth-(pointerOffset+pointerWidth+pointerRound)),0);
                mPath.rLineTo(-pointerWidth/2,pointerHeight);
                mPath.rLineTo(-pointerWidth/2, -pointerHeight);
                mPath.rLineTo(-pointerOffset, 0);
                mPath.rLineTo(0,-(bubbleHeight-(pointerToBubbleOffset+pointerHeight)));
                break;
        }
    }

    /**
     * The returned tip is at the anchor's horizontal centre, on its bottom edge when the pointer
     * faces up and on its top edge otherwise.
     */
    private Point findTipPosition(View anchor, Rect displayRect, int bubbleHeight, int pointerToBubbleOffset) {
        Point tip = new Point();
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();

        anchor.getLocationInWindow(mTempLocation);

        // The bubble goes below the anchor only if its full height plus the gap ends strictly
        // above the visible frame's bottom; otherwise it is placed above the anchor.
        if (mTempLocation[1] + anchorHeight + bubbleHeight + pointerToBubbleOffset < displayRect.bottom) {
            mPointerDirection = PointerDirection.TOP;
            tip.x = mTempLocation[0]+anchorWidth/2;
            tip.y = mTempLocation[1]+anchorHeight;
        } else {
            mPointerDirection = PointerDirection.BOTTOM;
            tip.x = mTempLocation[0]+anchorWidth/2;
            tip.y = mTempLocation[1];
        }

        return tip;
    }

    private void init(Context context) {
        // The bubble and its pointer are drawn in onDraw, which a layout without a background skips.
        setWillNotDraw(false);
        View root = LayoutInflater.from(context).inflate(R.layout.coach_bubble_view_layout, this, true);
        mTitleView = (SelectableFontTextView)root.findViewById(R.id.coachBubbleTitle);
        mDescriptionView = (TextView)root.findViewById(R.id.coachBubbleDescription);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        // The shadow uses a 3dp blur radius offset 1dp right and 2dp down.
        mPaint.setShadowLayer(
                GeneralUtils.convertDpToPixels(context,3),
                GeneralUtils.convertDpToPixels(context,1),
                GeneralUtils.convertDpToPixels(context,2),
                ResourcesCompat.getColor(context.getResources(), R.color.coach_bubble_shadow, null));
    }

    private Point updateLayout(View anchor) {
        Context context = getContext();
        Rect displayRect = new Rect();

        anchor.getWindowVisibleDisplayFrame(displayRect);

        View currentView = this;

        // Width is forced to exactly 250dp while height is unconstrained, so the measured height
        // is the content height for that width.
        currentView.measure(
                View.MeasureSpec.makeMeasureSpec(GeneralUtils.convertDpToPixels(context,250), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED));
        int bubbleWidth = currentView.getMeasuredWidth();
        int bubbleHeight = currentView.getMeasuredHeight();

        int pointerWidth = GeneralUtils.convertDpToPixels(context,20);
        int pointerHeight = GeneralUtils.convertDpToPixels(context,10);
        int pointerRound = GeneralUtils.convertDpToPixels(context,4);
        int pointerToBubbleOffset = GeneralUtils.convertDpToPixels(context,8);

        Point tipPoint = findTipPosition(anchor, displayRect, bubbleHeight, pointerToBubbleOffset);
        int padding = GeneralUtils.convertDpToPixels(context, 8);
        int minPointerRightInset = GeneralUtils.convertDpToPixels(context, 10);
        int minPointerLeftInset = GeneralUtils.convertDpToPixels(context, 10);
        // Centre of the body, which is pointerRound narrower than the measured width; with 250px
        // and 4px rounding this is 123.
        int halfBubbleWidth = (bubbleWidth - pointerRound)/2;
        int halfPointerWidth = pointerWidth/2;
        // Default pointer offset centres the tip on the body: 123 - 10 = 113, so the tip lands at
        // 113 + 10 = 123.
        int pointerOffset = halfBubbleWidth - halfPointerWidth;
        // Centres the bubble on the tip: a tip at x 200 gives posX 77, and 77 + 123 = 200.
        int posX = tipPoint.x - halfBubbleWidth;

        // Keep the bubble inside the visible frame, moving the pointer to stay under the tip.
        if (posX <= (displayRect.left + padding)) {
            // The pointer shifts so it stays under the tip, but never closer than
            // minPointerLeftInset to the bubble's left edge.
            pointerOffset = Math.max(tipPoint.x - halfPointerWidth - (displayRect.left + padding),
                    minPointerLeftInset);
            // Left clamp example: frame left 0, padding 8, tip at 50: the pointer offset becomes
            // max(50 - 10 - 8, 10) = 32, and the tip lands at 8 + 32 + 10 = 50.
            posX = padding;
        }
        int rightLimit = displayRect.right - (padding + pointerRound);
        if (tipPoint.x + halfBubbleWidth > rightLimit) {
            // Right clamp example: frame right 400 gives rightLimit 388; for a tip at 350, offset
            // = 123 - (max(388 - 360, 10) + 10) = 85, so posX falls from 227 to 142 and the
            // pointer offset rises to 198, keeping the tip at 142 + 198 + 10 = 350. The body's
            // right edge lands at 142 + 246 = 388.
            int offset = halfBubbleWidth
                    - (Math.max(rightLimit - (tipPoint.x + halfPointerWidth), minPointerRightInset) + halfPointerWidth);
            posX -= offset;
            pointerOffset += offset;
        }

        calculatePath(bubbleWidth, bubbleHeight, pointerWidth, pointerHeight, pointerRound,
                pointerToBubbleOffset, pointerOffset);

        // The y is the tip itself, not the bubble's top; the caller places the bubble above or
        // below it.
        return new Point(posX, tipPoint.y);
    }
}
