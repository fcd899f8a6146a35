package com.cydalor.viggle.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalor.viggle.R;

/**
 * Provides a reusable empty state view within the application.
 */
public class EmptyView extends LinearLayout {

    /**
     * Image button for the empty state view.
     */
    protected ViggleImageButton mEmptyViewImage = null;

    /**
     * Text view for the empty state view description.
     */
    private TextView mEmptyViewDescription = null;

    /**
     * Text view for the empty state view action description.
     */
    private TextView mEmptyViewActionDescription = null;

    /**
     * Constructor.
     *
     * @param context The context.
     */
    public EmptyView(Context context) {

        // With no attributes, init only sets the orientation and inflates the layout.
        super(context);

        //  Init.
        this.init(context, null);
    }

    /**
     * Constructor.
     *
     * @param context The context.
     * @param attrs   The attributes.
     */
    public EmptyView(Context context, AttributeSet attrs) {

        super(context, attrs);

        //  Init.
        this.init(context, attrs);
    }

    /**
     * Constructor.
     *
     * @param context  The context.
     * @param attrs    The attributes.
     * @param defStyle The defStyle.
     */
    public EmptyView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        //  Init.
        this.init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        //  Init.
        this.init(context, attrs);
    }

    /**
     * Sets the action description using a resource id.
     *
     * @param resId The resource id.
     */
    public void setActionDescription(int resId) {

        //  Set the action description.
        mEmptyViewActionDescription.setText(resId);
    }

    /**
     * Sets the action description.
     *
     * @param description The description.
     */
    public void setActionDescription(CharSequence description) {

        //  Set the action description.
        mEmptyViewActionDescription.setText(description);

        //  Check for clickable spans.
        if (description instanceof SpannableString && ((SpannableString) description).getSpans(0, description.length(), ClickableSpan.class).length > 0) {
            // Links only respond to taps after a LinkMovementMethod is set. It is added only for a
            // SpannableString that contains a ClickableSpan, and a later plain text keeps it.
            mEmptyViewActionDescription.setMovementMethod(new LinkMovementMethod());
        }
    }

    /**
     * Sets the action description visibility.
     *
     * @param visibility The visibility.
     */
    public void setActionDescriptionVisibility(int visibility) {

        //  Set the action description visibility.
        mEmptyViewActionDescription.setVisibility(visibility);
    }

    /**
     * Sets the description.
     *
     * @param resId The resource id.
     */
    public void setDescription(int resId) {

        //  Set the description.
        mEmptyViewDescription.setText(resId);
    }

    /**
     * Sets the description.
     *
     * @param description The description.
     */
    public void setDescription(CharSequence description) {

        //  Set the description.
        mEmptyViewDescription.setText(description);
    }

    /**
     * Sets the image.
     *
     * @param resId The resource id.
     */
    public void setImage(int resId) {

        //  Set the image.
        mEmptyViewImage.setImageResource(resId);
    }

    /**
     * Initialize the view.
     *
     * @param context  The context.
     * @param attrs    The attributes.
     */
    private void init(Context context, AttributeSet attrs) {

        //  Set the orientation.
        setOrientation(LinearLayout.VERTICAL);

        //  Setup the layout.
        View root = LayoutInflater.from(context).inflate(R.layout.empty_view_layout, this, true);
        // Inflating with attachToRoot true returns this view, so these lookups search this view's
        // new children.
        mEmptyViewImage = root.findViewById(R.id.emptyViewImage);
        mEmptyViewDescription = root.findViewById(R.id.emptyViewDescription);
        mEmptyViewActionDescription = root.findViewById(R.id.emptyViewActionDescription);
        // The image is not clickable by default; ErrorLoadingPageView turns clicks back on for its
        // refresh action.
        mEmptyViewImage.setClickable(false);

        //  Check for attributes.
        if (null != attrs) {

            //  Set the attributes.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmptyView);
            // getResourceId returns -1 when the attribute is missing, and in that case the
            // layout's own image is kept.
            int imageResId = typedArray.getResourceId(R.styleable.EmptyView_evImage, -1);
            if (imageResId != -1) {
                mEmptyViewImage.setImageResource(imageResId);
            }
            String description = typedArray.getString(R.styleable.EmptyView_evDescription);
            // A missing or empty string leaves the layout's default text in place.
            if (!TextUtils.isEmpty(description)) {
                mEmptyViewDescription.setText(description);
            }
            String actionDescription = typedArray.getString(R.styleable.EmptyView_evActionDescription);
            if (!TextUtils.isEmpty(actionDescription)) {
                mEmptyViewActionDescription.setText(actionDescription);
            }
            // The TypedArray must be recycled once reading is done, and nothing is read from it
            // afterwards.
            typedArray.recycle();
        }
    }
}
