package com.cydalor.viggle.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.cydalor.viggle.R;
import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.reference.ViggleWeakReference;

/**
 * Empty view with a refresh action for a page that failed to load.
 */
public class ErrorLoadingPageView extends EmptyView implements View.OnClickListener {

    /**
     * These are the title and event name sent to tracking for each refresh tap.
     */
    private final static String REFRESH_TITLE = "refresh";
    private final static String TRACKING_EVENT_NAME = "ERROR_PAGE_CLICK_FOR_ACTION_REFRESH";
    /**
     * The refresh click listener.
     */
    private ViggleWeakReference<OnRefreshClickListener> mOnRefreshClickListenerRef = null;

    /**
     * OnRefreshClickListener
     */
    public interface OnRefreshClickListener {
        void onRefreshClicked();
    }

    /**
     * Constructor.
     *
     * @param context The context.
     */
    public ErrorLoadingPageView(Context context) {

        super(context);

        //  Init.
        this.init();
    }

    /**
     * Constructor.
     *
     * @param context The context.
     * @param attrs   The attributes.
     */
    public ErrorLoadingPageView(Context context, AttributeSet attrs) {

        // This init runs after EmptyView's init, so the image and texts set here replace any given
        // through the evImage, evDescription or evActionDescription attributes.
        super(context, attrs);

        //  Init.
        this.init();
    }

    /**
     * Constructor.
     *
     * @param context  The context.
     * @param attrs    The attributes.
     * @param defStyle The defStyle.
     */
    public ErrorLoadingPageView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        //  Init.
        this.init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ErrorLoadingPageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        //  Init.
        this.init();
    }

    /**
     * Sets the onRefreshClickedListener.
     *
     * @param listener The listener.
     */
    public void setOnRefreshClickedListener(OnRefreshClickListener listener) {

        // Any earlier reference is cleared first, so passing null simply removes the listener.
        if(null != mOnRefreshClickListenerRef) {
            mOnRefreshClickListenerRef.clear();
            mOnRefreshClickListenerRef = null;
        }

        if(null != listener) {
            // The listener is held through ViggleWeakReference. When get() returns null, a tap
            // does nothing and is not tracked.
            mOnRefreshClickListenerRef = new ViggleWeakReference<>(listener);
        }

    }

    @Override
    public void onClick(View view) {

        // Only the refresh image is wired to this listener; clicks from any other view are
        // ignored.
        if( mEmptyViewImage != view ) {
            //  Nothing to do.
            return;
        }

        //  Check for a listener.
        OnRefreshClickListener listener = null;
        if( null != mOnRefreshClickListenerRef ) {
            listener = mOnRefreshClickListenerRef.get();
        }
        if( null != listener ) {

            listener.onRefreshClicked();
            // The click is tracked only when a listener was present, and only after it has run.
            trackClick();
        }
    }

    /**
     * initialize the view.
     */
    private void init() {

        //  Set the image.
        setImage(R.drawable.cta_refresh_ellipse);
        //  Set the description.
        setDescription(R.string.refresh_loading_page);
        //  Set the action description.
        setActionDescription(R.string.refresh_cta_text);
        //  Set the on click listener.
        mEmptyViewImage.setClickable(true);
        // Clicks come back to onClick, which checks that the view is this image.
        mEmptyViewImage.setOnClickListener(this);
        mEmptyViewImage.setTint(R.color.refresh_cta_icon_tint);
    }


    private void trackClick(){
        TrackingUtils.trackAutomatedEvent(getContext(), REFRESH_TITLE, TRACKING_EVENT_NAME, null);
    }
}
