/*
 * Builds a modal with an optional title, an optional description and up to two buttons, placed
 * side by side (left/right) or stacked (top/bottom), and routes button taps to a listener. The
 * constructors only store the texts, orientation, listeners and dismiss flag. getView inflates the
 * layout, binds all four button fields and wires only the pair that matches the orientation.
 * onClick hides the error view, dismisses the shared popup when the flag is set, and dispatches to
 * the listener by button identity. Buttons ask this view for analytics parameters, which it
 * collects from the callback and tags with the dialog name.
 */
package com.cydalor.viggle.modals.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.modals.ActionModalPopup;
import com.cydalor.viggle.view.SelectableFontTextView;
import com.cydalor.viggle.view.ViggleButton;

import java.util.HashMap;
import java.util.Map;

/**
 * Generic modal view to render actions modals. Basically doesn't perform any activities other than showing information inflated into layout
 */
public class GenericActionModalView extends ActionModalView implements View.OnClickListener {

    /**
     * Root of the inflated layout; it is null until getView runs.
     */
    private View mActionModalView = null;

    /**
     * Receives button taps and may be null, in which case a tap only hides the error view and, if
     * the flag allows, dismisses the popup.
     */
    private OnButtonClickListener mOnButtonClickListener;

    /**
     * Bound in getView and hidden on every tap; onClick checks it for null because it is only set
     * once getView has run.
     */
    private TextView mErrorView = null;

    private final String mTitle;
    private final String mDescription;

    /**
     * All four buttons are looked up in getView whatever the orientation, so onClick and
     * getAdditionalEventParameters can compare a view against each of them. Only the pair matching
     * mButtonOrientation gets listeners and text.
     */
    private ViggleButton mActionLeftButton = null;
    private ViggleButton mActionRightButton = null;
    private ViggleButton mActionTopButton = null;
    private ViggleButton mActionBottomButton = null;

    /**
     * Null or empty text hides the matching button, so passing null for one of these gives a
     * single-button modal.
     */
    private final String mLeftOrTopButtonText;
    private final String mRightOrBottomButtonText;

    /**
     * Read once in getView, so it must be set before getView runs; otherwise the buttons never get
     * this view as their event-parameter source.
     */
    private OnButtonEventParameterCallback mOnButtonEventParameterCallback = null;

    private final ButtonOrientation mButtonOrientation;

    /**
     * When true, the shared popup is dismissed before the listener runs. The upgrade modal sets it
     * to false so the modal stays open after a tap.
     */
    private boolean mShouldDismissDialogOnButtonClick = true;

    /**
     * Always lays buttons out horizontally and dismisses on click.
     */
    public GenericActionModalView(String title, String description, String leftButtonText, String rightButtonText, OnButtonClickListener buttonClickListener, OnButtonEventParameterCallback buttonEventParameterCallback) {
        mTitle = title;
        mDescription = description;
        mLeftOrTopButtonText = leftButtonText;
        mRightOrBottomButtonText = rightButtonText;
        mOnButtonClickListener = buttonClickListener;
        mButtonOrientation = ButtonOrientation.HORIZONTAL;
        mShouldDismissDialogOnButtonClick = true;
        mOnButtonEventParameterCallback = buttonEventParameterCallback;
    }

    /**
     * Horizontal layout, with the caller choosing whether a tap dismisses the popup.
     */
    public GenericActionModalView(String title, String description, String leftButtonText, String rightButtonText, boolean shouldDismissOnButtonClick, OnButtonClickListener buttonClickListener, OnButtonEventParameterCallback buttonEventParameterCallback) {
        mTitle = title;
        mDescription = description;
        mLeftOrTopButtonText = leftButtonText;
        mRightOrBottomButtonText = rightButtonText;
        mOnButtonClickListener = buttonClickListener;
        mButtonOrientation = ButtonOrientation.HORIZONTAL;
        mShouldDismissDialogOnButtonClick = shouldDismissOnButtonClick;
        mOnButtonEventParameterCallback = buttonEventParameterCallback;
    }

    /**
     * Lets the caller pick the orientation, so the two texts fill either the left/right or the
     * top/bottom buttons. Taps always dismiss unless a subclass changes the flag.
     */
    public GenericActionModalView(String title, String description, String topButtonText, String bottomButtonText, ButtonOrientation buttonOrientation, OnButtonClickListener buttonClickListener, OnButtonEventParameterCallback buttonEventParameterCallback) {
        mTitle = title;
        mDescription = description;
        mLeftOrTopButtonText = topButtonText;
        mRightOrBottomButtonText = bottomButtonText;
        mOnButtonClickListener = buttonClickListener;
        mButtonOrientation = buttonOrientation;
        mShouldDismissDialogOnButtonClick = true;
        mOnButtonEventParameterCallback = buttonEventParameterCallback;
    }

    @Override
    public ActionModalPopup.ActionType getActionType() {
        return ActionModalPopup.ActionType.GENERIC;
    }

    @Override
    public View getView(Activity activity, ViewGroup contentViewGroup) {
        // Inflated with attachToRoot false, so contentViewGroup supplies only layout parameters
        // and the returned view is not yet attached to it.
        mActionModalView = LayoutInflater.from(activity).inflate(R.layout.fragment_action_modal, contentViewGroup, false);
        SelectableFontTextView titleView = (SelectableFontTextView) mActionModalView.findViewById(R.id.action_modal_title);
        TextView descriptionView = (TextView) mActionModalView.findViewById(R.id.action_modal_description);
        View horizontalDivider = mActionModalView.findViewById(R.id.action_modal_horizontal_divider);
        View verticalDivider = mActionModalView.findViewById(R.id.action_modal_vertical_divider);
        mErrorView = (TextView) mActionModalView.findViewById(R.id.action_modal_error);

        mActionLeftButton = (ViggleButton) mActionModalView.findViewById(R.id.action_modal_action_left_button);
        mActionRightButton = (ViggleButton) mActionModalView.findViewById(R.id.action_modal_action_right_button);
        mActionTopButton = (ViggleButton) mActionModalView.findViewById(R.id.action_modal_action_top_button);
        mActionBottomButton = (ViggleButton) mActionModalView.findViewById(R.id.action_modal_action_bottom_button);

        // Only the button pair for this orientation gets a click listener, and only the matching
        // divider is made visible. The other pair is left as the layout defines it.
        switch (mButtonOrientation) {
            case HORIZONTAL:
                mActionLeftButton.setOnClickListener(this);
                mActionRightButton.setOnClickListener(this);
                horizontalDivider.setVisibility(View.VISIBLE);
                break;
            case VERTICAL:
                mActionTopButton.setOnClickListener(this);
                mActionBottomButton.setOnClickListener(this);
                verticalDivider.setVisibility(View.VISIBLE);
                break;
        }

        if (TextUtils.isEmpty(mTitle)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(mTitle);
        }
        if (TextUtils.isEmpty(mDescription)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setText(mDescription);
        }
        // Null or empty text hides the button for the current orientation. For example, new
        // GenericActionModalView(t, d, "OK", null, listener, callback) shows only the left button.
        if (TextUtils.isEmpty(mLeftOrTopButtonText)) {
            switch (mButtonOrientation) {
                case HORIZONTAL:
                    mActionLeftButton.setVisibility(View.GONE);
                    break;
                case VERTICAL:
                    mActionTopButton.setVisibility(View.GONE);
                    break;
            }
        } else {
            switch (mButtonOrientation) {
                case HORIZONTAL:
                    mActionLeftButton.setText(mLeftOrTopButtonText);
                    break;
                case VERTICAL:
                    mActionTopButton.setText(mLeftOrTopButtonText);
                    break;
            }
        }
        if (TextUtils.isEmpty(mRightOrBottomButtonText)) {
            switch (mButtonOrientation) {
                case HORIZONTAL:
                    mActionRightButton.setVisibility(View.GONE);
                    break;
                case VERTICAL:
                    mActionBottomButton.setVisibility(View.GONE);
                    break;
            }
        } else {
            switch (mButtonOrientation) {
                case HORIZONTAL:
                    mActionRightButton.setText(mRightOrBottomButtonText);
                    break;
                case VERTICAL:
                    mActionBottomButton.setText(mRightOrBottomButtonText);
                    break;
            }
        }

        // The buttons are given this view rather than the callback, so
        // getAdditionalEventParameters can add the dialog name to whatever the callback returns.
        if (mOnButtonEventParameterCallback != null) {
            switch (mButtonOrientation) {
                case HORIZONTAL:
                    mActionLeftButton.setAdditionEventParametersCallback(this);
                    mActionRightButton.setAdditionEventParametersCallback(this);
                    break;
                case VERTICAL:
                    mActionTopButton.setAdditionEventParametersCallback(this);
                    mActionBottomButton.setAdditionEventParametersCallback(this);
                    break;
            }
        }

        return mActionModalView;
    }

    @Override
    public void onClick(View v) {
        // Runs on every tap before dismissal and dispatch, so any error message shown earlier
        // disappears.
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
        // Dismissal happens before the listener is called, so a listener that opens another screen
        // or modal does so after this one has been asked to close.
        if (mShouldDismissDialogOnButtonClick) {
            ActionModalPopup.INSTANCE.dismiss(true);
        }
        if (mOnButtonClickListener != null) {
            // Buttons are matched by identity against the fields bound in getView; a view that is
            // none of the four is ignored.
            if (v == mActionLeftButton) {
                mOnButtonClickListener.onLeftOrTopButtonClicked(mActionLeftButton);
            } else if (v == mActionTopButton) {
                mOnButtonClickListener.onLeftOrTopButtonClicked(mActionTopButton);
            } else if (v == mActionRightButton) {
                mOnButtonClickListener.onRightOrBottomButtonClicked(mActionRightButton);
            } else if (v == mActionBottomButton) {
                mOnButtonClickListener.onRightOrBottomButtonClicked(mActionBottomButton);
            }
        }
    }

    @Override
    public Map<String, String> getAdditionalEventParameters(View view) {
        // Returns null when no callback is set. Otherwise it returns the callback's map for the
        // tapped side, or a new map when the callback returns null or the view matches no button,
        // with dialog_name always added. For the upgrade modal's top button this gives
        // {dialog_name=force_upgrade}.
        if (mOnButtonEventParameterCallback != null) {
            Map<String, String> buttonEventParameters = null;

            if (mActionLeftButton == view || mActionTopButton == view) {
                buttonEventParameters = mOnButtonEventParameterCallback.getLeftOrTopButtonAdditionalEventParameters(view);
            } else if (mActionRightButton == view || mActionBottomButton == view) {
                buttonEventParameters = mOnButtonEventParameterCallback.getRightOrBottomButtonAdditionalEventParameters(view);
            }

            if (buttonEventParameters == null) {
                buttonEventParameters = new HashMap<>();
            }
            // This writes into the callback's map, so that map must be mutable; an unmodifiable
            // map would make this put throw.
            buttonEventParameters.put("dialog_name", mOnButtonEventParameterCallback.getDialogName());
            return buttonEventParameters;
        } else {
            return null;
        }
    }

    /**
     * These setters let a subclass register itself after calling super, since Java does not allow
     * passing this to a superclass constructor. Call them before getView.
     */
    protected void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        mOnButtonClickListener = onButtonClickListener;
    }

    protected void setOnButtonEventParameterCallback(OnButtonEventParameterCallback onButtonEventParameterCallback) {
        mOnButtonEventParameterCallback = onButtonEventParameterCallback;
    }

    protected void setShouldDismissDialogOnButtonClick(boolean shouldDismissOnButtonClick) {
        mShouldDismissDialogOnButtonClick = shouldDismissOnButtonClick;
    }

    /**
     * HORIZONTAL uses the left and right buttons with the horizontal divider; VERTICAL uses the
     * top and bottom buttons with the vertical divider.
     */
    public enum ButtonOrientation {
        HORIZONTAL,
        VERTICAL
    }

    public interface OnButtonClickListener {
        void onLeftOrTopButtonClicked(ViggleButton button);

        void onRightOrBottomButtonClicked(ViggleButton button);
    }

    /**
     * Supplies per-button analytics parameters. A returned map may be null; if it is not, it must
     * accept puts.
     */
    public interface OnButtonEventParameterCallback {
        Map<String, String> getLeftOrTopButtonAdditionalEventParameters(View button);

        Map<String, String> getRightOrBottomButtonAdditionalEventParameters(View button);

        String getDialogName();
    }
}
