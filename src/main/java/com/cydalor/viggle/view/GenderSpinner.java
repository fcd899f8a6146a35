/*
 * Button that opens a modal drop-down of the gender strings in R.array.signup_genders and shows
 * the picked entry as its text. performClick opens the inner ListPopupWindow when no click
 * listener took the click. Picking a row calls setSelectedPosition, which stores the index in
 * mSelection and updates the label, and then dismisses the popup. The popup is built in every
 * constructor, so it always exists, and it is dismissed when the button leaves the window.
 */
package com.cydalor.viggle.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.cydalor.viggle.R;

/**
 * Gender Picker spinner
 */
public class GenderSpinner extends Button {

    /**
     * Inner popup anchored to the enclosing button; its calls to setSelectedPosition, getWidth and
     * padding getters resolve to the button, not the popup.
     */
    private class GenderPickerPopup extends ListPopupWindow implements AdapterView.OnItemClickListener {

        public GenderPickerPopup(Context context, AttributeSet attrs, int style) {
            super(context, attrs, 0, style);
            setAnchorView(GenderSpinner.this);
            setModal(true);
            setPromptPosition(ListPopupWindow.POSITION_PROMPT_ABOVE);
            setOnItemClickListener(this);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    context, R.array.signup_genders,
                    android.R.layout.simple_spinner_dropdown_item);
            setAdapter(adapter);
        }

        /**
         * (non-Javadoc)
         * @see android.widget.ListPopupWindow#show()
         */
        @Override
        public void show() {
            // Content width and input mode are set before super.show so the first layout of the
            // popup uses them.
            computeContentWidth();
            setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);

            super.show();

            // ListPopupWindow creates its list view only while showing, so single-choice mode can
            // only be applied after super.show.
            final ListView listView = getListView();
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        /**
         * (non-Javadoc)
         * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            setSelectedPosition(position);
            dismiss();
        }

        private void computeContentWidth() {
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            // The popup matches the button's width less the button's own left and right padding,
            // aligned with no horizontal shift.
            setContentWidth(GenderSpinner.this.getWidth() - paddingLeft - paddingRight);
            setHorizontalOffset(0);
        }
    }

    private GenderPickerPopup mPopup = null;
    /**
     * Index into R.array.signup_genders, or -1 when nothing is selected.
     */
    private int mSelection = -1;

    public GenderSpinner(Context context) {
        super(context);
        mPopup = new GenderPickerPopup(context, null, 0);
    }

    public GenderSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue value = new TypedValue();
        // Resolves the theme attribute to a style resource for the popup, falling back to 0 when
        // the theme does not define it.
        int style = context.getTheme().resolveAttribute(defStyleAttr, value, true) ? value.resourceId : 0;
        mPopup = new GenderPickerPopup(context, attrs, style);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GenderSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mPopup = new GenderPickerPopup(context, attrs, defStyleRes);
    }

    public GenderSpinner(Context context, AttributeSet attrs) {
        // Takes the platform spinner style, so an XML-declared instance looks like a spinner.
        this(context, attrs, android.R.attr.spinnerStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    @Override
    public boolean performClick() {
        // super.performClick returns true when an OnClickListener ran; only otherwise does the
        // popup open, and the click is then reported as handled.
        boolean handled = super.performClick();

        if (!handled) {
            handled = true;

            if (!mPopup.isShowing()) {
                mPopup.show();
            }
        }

        return handled;
    }

    /**
     * Get selected item index.
     * @return selected item index.
     */
    public int getSelectedPosition() {
        return mSelection;
    }

    /**
     * Select an item at the index position.
     * @param position The index.
     */
    public void setSelectedPosition(int position) {
        mSelection = position;
        // The index is stored even when out of range; the label is the matching entry only for a
        // valid index, e.g. 1 shows the second entry, while -1 or a too-large index clears the
        // text.
        if (mSelection != -1 && position < GenderSpinner.this.getResources().getTextArray(R.array.signup_genders).length) {
            setText(GenderSpinner.this.getResources().getTextArray(R.array.signup_genders)[position]);
        } else {
            setText(null);
        }
    }
}
