/*
 * A TextView that reads custom XML attributes once, at construction, and reports handled clicks to
 * TrackingUtils. The attributes pick a typeface from CustomFont and up to four compound drawables,
 * all tinted with one shared color list when one is given. Every constructor runs init, which does
 * nothing when there is no AttributeSet, so a view built in code gets no font or drawables from
 * it. A click is tracked only through performClick. The event uses the text, or the content
 * description when the text is empty, as its title, plus any extra parameters from the callback
 * set with setAdditionEventParametersCallback.
 */
package com.cydalor.viggle.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.util.CustomFont;

import java.util.Map;

/**
* Text view extension that can be initialized for a specific fonts in XML.
*/
public class SelectableFontTextView extends TextView {
    /**
     * Read again at each tracked click, so setting or replacing it affects later clicks only; null
     * means no extra parameters are sent.
     */
    private TrackingUtils.EventParametersCallback<View> mAdditionalEventParametersCallback = null;

    public SelectableFontTextView(Context context) {
        super(context);
        init(context, null);
    }

    public SelectableFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SelectableFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(21)
    public SelectableFontTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * super.performClick returns true only when an OnClickListener was called, so clicks on a view
     * with no listener are not tracked, while programmatic performClick calls are.
     */
    @Override
    public boolean performClick() {
        boolean performClick = super.performClick();
        if (performClick) {
            trackClick();
        }

        return performClick;
    }

    /**
     * Passing null removes the callback; the next click then tracks with a null parameter map.
     */
    public void setAdditionEventParametersCallback(TrackingUtils.EventParametersCallback<View> callback) {
        mAdditionalEventParametersCallback = callback;
    }

    /**
     * Tints an input drawable.
     * @param drawable  Drawable to tint.
     * @param color     ColorStateList to use for tinting.
     * @return      Tinted drawable.
     */
    @Nullable
    private Drawable getTintedDrawable(@Nullable final Drawable drawable, @NonNull final ColorStateList color) {
        // DrawableCompat.wrap may return a different object, so callers must use the returned
        // drawable for the tint to show; a null input is returned unchanged.
        Drawable tintedDrawable = drawable;
        if (tintedDrawable != null) {
            tintedDrawable = DrawableCompat.wrap(tintedDrawable);
            DrawableCompat.setTintList(tintedDrawable, color);
        }

        return tintedDrawable;
    }

    private void init(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        // With no attributes there is nothing to read, so the default typeface and any drawables
        // set elsewhere are left alone.
        if (attrs == null) {
            return;
        }

        TypedArray typedArray;

        typedArray = context.obtainStyledAttributes(attrs, R.styleable.AppBaseTheme_SelectableFontTextView);
        final ColorStateList compoundDrawableColor = typedArray
            .getColorStateList(R.styleable.AppBaseTheme_SelectableFontTextView_selectableDrawableTint); // For tinting drawable for a text view.
        // A default of -1 marks the attribute as absent; the checks below accept only positive
        // ids.
        final int drawableStartResId = typedArray.getResourceId(R.styleable.AppBaseTheme_SelectableFontTextView_selectableDrawableStart, -1);
        final int drawableEndResId = typedArray.getResourceId(R.styleable.AppBaseTheme_SelectableFontTextView_selectableDrawableEnd, -1);
        final int drawableTopResId = typedArray.getResourceId(R.styleable.AppBaseTheme_SelectableFontTextView_selectableDrawableTop, -1);
        final int drawableBottomResId = typedArray.getResourceId(R.styleable.AppBaseTheme_SelectableFontTextView_selectableDrawableBottom, -1);
        // Read as a plain integer, not a resource id, and passed to CustomFont.getFont as its font
        // key; -1 means keep the default typeface.
        final int customFontId = typedArray.getInt(R.styleable.AppBaseTheme_SelectableFontTextView_selectableFont, -1);
        // Must come after the last read, since the array goes back to the framework for reuse.
        typedArray.recycle();

        if (customFontId != -1) {
            final Typeface customFont = CustomFont.getFont(context, customFontId);
            setTypeface(customFont);
        }

        // AppCompatResources lets vector drawable resources load on older API levels; ids of 0 or
        // -1 give no drawable on that side.
        Drawable drawableStart = (drawableStartResId > 0 ? AppCompatResources.getDrawable(getContext(), drawableStartResId) : null);
        Drawable drawableEnd = (drawableEndResId > 0 ? AppCompatResources.getDrawable(getContext(), drawableEndResId) : null);
        Drawable drawableTop = (drawableTopResId > 0 ? AppCompatResources.getDrawable(getContext(), drawableTopResId) : null);
        Drawable drawableBottom = (drawableBottomResId > 0 ? AppCompatResources.getDrawable(getContext(), drawableBottomResId) : null);

        // Tinting only happens when a color list was given; null sides stay null through
        // getTintedDrawable.
        if (compoundDrawableColor != null) {
            drawableStart = getTintedDrawable(drawableStart, compoundDrawableColor);
            drawableEnd = getTintedDrawable(drawableEnd, compoundDrawableColor);
            drawableTop = getTintedDrawable(drawableTop, compoundDrawableColor);
            drawableBottom = getTintedDrawable(drawableBottom, compoundDrawableColor);
        }
        // Finally, set drawables for a text view.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(this, drawableStart, drawableTop, drawableEnd, drawableBottom);
    }

    private void trackClick() {
        final Context context = getContext();
        // Title example: empty text with content description "Close" gives action
        // "SELECTABLE_FONT_TEXT_VIEW_CLICK_FOR_ACTION_Close"; if both are empty the title stays
        // null and String.format writes "null" into the action.
        String title = ((getText() != null) ? getText().toString() : null);
        if (TextUtils.isEmpty(title)) {
            title = ((getContentDescription() != null) ? getContentDescription().toString() : null);
        }

        Map<String, String> additionalEventParameters = null;
        if (mAdditionalEventParametersCallback != null) {
            // The callback receives this view, so one callback can serve several views and tell
            // them apart.
            additionalEventParameters = mAdditionalEventParametersCallback.getAdditionalEventParameters(this);
        }

        // Receives the same map that is then tracked, which is still null when no callback is set.
        TrackingUtils.ensureDialogNameAvailable(this, additionalEventParameters);
        TrackingUtils.trackAutomatedEvent(context, title,
                                          String.format("SELECTABLE_FONT_TEXT_VIEW_CLICK_FOR_ACTION_%s", title), additionalEventParameters);
    }
}
