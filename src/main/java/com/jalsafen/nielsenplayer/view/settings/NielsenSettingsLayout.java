package com.jalsafen.nielsenplayer.view.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsafen.nielsenplayer.R;
import com.jalsafen.nielsenplayer.nielsen.NielsenManager;
import com.jalsafen.nielsenplayer.nielsen.view.NielsenMeasurementSettingsActivity;
import com.jalsafen.util.DeviceInfo;
import com.jalsafen.util.PerkLogger;

/**
 * Custom layout similar to a preference, for supporting Nielsen Measurement Settings, which supports attributes below.<br>
 * Title and summary colors, and sizes can be customized via attributes or programmatically.<br>
 * Title and summary fonts can be changed via attributes.<br>
 * This custom layout can provide such flexibility while NielsenSettingsDialogPreference does not.<br>
 */
public class NielsenSettingsLayout extends LinearLayout {
  private static final String LOG_TAG = "NielsenPlayer_" + NielsenSettingsLayout.class.getSimpleName();

  private TextView titleView = null;
  private TextView summaryView = null;
  private Intent settingsIntent = null;

  public NielsenSettingsLayout(Context context) {
    super(context);
    // With no attributes, applyStyleAttributes returns early and the inflated layout's own styling
    // stays.
    initialize(context, null);
  }

  public NielsenSettingsLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context, attrs);
  }

  public NielsenSettingsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize(context, attrs);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public NielsenSettingsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initialize(context, attrs);
  }

  private void initialize(Context context, AttributeSet attrs) {
    setOrientation(LinearLayout.VERTICAL);

    // responsible for setting a view for this layout.
    View view = LayoutInflater.from(context).inflate(R.layout.com_jalsafen_nielsen_player_nielsen_settings_layout, this, true);

    // a title view and a summary view are found and corresponding views are prepared.
    titleView = (TextView) view.findViewById(R.id.nielsen_setting_title);
    summaryView = (TextView) view.findViewById(R.id.nielsen_setting_summary);

    String summary = context.getString(
        R.string.com_jalsafen_nielsen_player_nielsen_usage_disclaimer_text,
        DeviceInfo.INSTANCE.getAppName(context));
    // The summary needs the app name at runtime, so it is set in code rather than in the layout
    // file.
    summaryView.setText(summary);

    // style attributes are applied according to the xml attributes.
    applyStyleAttributes(context, attrs);

    // This goes through the override below, so passing true also builds settingsIntent and makes
    // the layout clickable.
    setEnabled(NielsenManager.INSTANCE.isInitialized());
  }

  private void applyTextStyle(final TextView textView, final TypedArray typedArray,
                              final int sizeResId, final int colorResId, final int fontResId, final int styleResId) {
    // applying size
    int size = typedArray.getDimensionPixelSize(sizeResId, 0);
    // A default of 0 means the attribute is unset, so only positive sizes are applied.
    // getDimensionPixelSize has already converted them to pixels, hence COMPLEX_UNIT_PX.
    if (size > 0) {
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    // applying color
    ColorStateList colorStateList = typedArray.getColorStateList(colorResId);
    if (colorStateList != null) {
      textView.setTextColor(colorStateList);
    }

    // applying font and styling
    String fontPath = typedArray.getString(fontResId);

    if (TextUtils.isEmpty(fontPath)) {
      // The default of NORMAL - 1 (that is, -1) marks the style as unset. Only values from NORMAL
      // (0) to BOLD_ITALIC (3) are applied, so out-of-range values are ignored.
      int style = typedArray.getInt(styleResId, Typeface.NORMAL - 1);
      if (style >= Typeface.NORMAL && style <= Typeface.BOLD_ITALIC) {
        // With no font path, the style is applied on top of the view's current typeface.
        textView.setTypeface(textView.getTypeface(), style);
      }
      return;
    }

    try {
      // The font path is resolved against the app's assets. A missing asset throws, and the catch
      // below logs it and leaves the current typeface.
      Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
      if (typeface == null) {
        return;
      }

      int style = typedArray.getInt(styleResId, Typeface.NORMAL - 1);
      if (style >= Typeface.NORMAL && style <= Typeface.BOLD_ITALIC) {
        textView.setTypeface(typeface, style);
      } else {
        // With no valid style, the custom font is used with its own default style.
        textView.setTypeface(typeface);
      }

    } catch (Exception e) {
      PerkLogger.logErrorWithCause(LOG_TAG, "Invalid font path is provided. Font path: " + fontPath, e);
    }
  }

  /**
   * Set up an intent for opening a settings activity with the opt-out url provided by Nielsen SDK.
   * @return true if this method sets up an intent successfully. Otherwise, false.
   */
  private boolean prepareSettingsIntent() {
    Context context = getContext();
    String url = NielsenManager.INSTANCE.getOptOutUrl();

    if (TextUtils.isEmpty(url)) {
      PerkLogger.logError(LOG_TAG, "There is an error receiving URL for opting out from Nielsen SDK.");
      return false;
    }

    Intent intent = new Intent(context, NielsenMeasurementSettingsActivity.class);
    intent.putExtra(
        "com_jalsafen_nielsen_player_nielsen_measurement_settings_url",
        url);
    // The intent is kept in a field because performClick starts it directly; LinearLayout has no
    // built-in intent launch.
    settingsIntent = intent;
    return true;
  }

  /**
   * Apply a title style and a summary style according to the corresponding attributes.<br>
   * @param attrs attributes
   */
  private void applyStyleAttributes(Context context, AttributeSet attrs) {
    if (attrs == null) {
      return;
    }

    // Both text views read from the same TypedArray, so it is recycled only after both
    // applyTextStyle calls.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ComPerkNielsenPlayerNielsenSettingsLayout);

    applyTextStyle(
        titleView,
        typedArray,
        R.styleable.ComPerkNielsenPlayerNielsenSettingsLayout_com_jalsafen_nielsen_player_settings_title_size,
        R.styleable.ComPerkNielsenPlayerNielsenSettingsLayout_com_jalsafen_nielsen_player_settings_title_color,
        R.styleable.ComPerkNielsenPlayerNielsenSettingsLayout_com_jalsafen_nielsen_player_settings_title_font,
        R.styleable.ComPerkNielsenPlayerNielsenSettingsLayout_com_jalsafen_nielsen_player_settings_title_style
        );

    applyTextStyle(
        summaryView,
        typedArray,
        R.styleable.ComPerkNielsenPlayerNielsenSettingsLayout_com_jalsafen_nielsen_player_settings_summary_size,
        R.styleable.ComPerkNielsenPlayerNielsenSettingsLayout_com_jalsafen_nielsen_player_settings_summary_color,
        R.styleable.ComPerkNielsenPlayerNielsenSettingsLayout_com_jalsafen_nielsen_player_settings_summary_font,
        R.styleable.ComPerkNielsenPlayerNielsenSettingsLayout_com_jalsafen_nielsen_player_settings_summary_style
        );

    typedArray.recycle();
  }

  /**
   * Overridden from View.<br>
   * Launches the settings activity.
   */
  @Override public boolean performClick() {
    // With no intent, a toast explains why the settings cannot be opened. The click is still
    // reported as handled by returning true.
    if (settingsIntent == null) {
      Toast.makeText(getContext(), R.string.com_jalsafen_nielsen_player_nielsen_enable_to_open_settings_message, Toast.LENGTH_LONG).show();
    } else {
      getContext().startActivity(settingsIntent);
    }

    return true;
  }

  /**
   * Overridden from View.<br>
   * Enable this view if Nielsen SDK is properly initialized.
   */
  @Override public void setEnabled(boolean enabled) {
    if (enabled) {
      // A request to enable without an initialized SDK or a URL changes nothing, so the current
      // enabled state is kept.
      if (NielsenManager.INSTANCE.isInitialized() && prepareSettingsIntent()) {
        super.setEnabled(true);
        // Clickable is set so that touches reach performClick.
        setClickable(true);
      }
    } else {
      super.setEnabled(false);
    }
  }

  /**
   * Overridden from View.<br>
   * The library consumer cannot attach an additional click listener to this layout.<br>
   * Any listener provided is ignored.
   */
  @Override public void setOnClickListener(OnClickListener l) {
  }

  /**
   * Set a color for a title of this layout.
   * @param color color
   */
  public void setTitleTextColor(int color) {
    titleView.setTextColor(color);
  }

  /**
   * Set a color for a title of this layout.
   * @param colors color state list
   */
  public void setTitleTextColor(ColorStateList colors) {
    titleView.setTextColor(colors);
  }

  /**
   * Set a color for a summary of this layout.
   * @param color color
   */
  public void setSummaryTextColor(int color) {
    summaryView.setTextColor(color);
  }

  /**
   * Set a color for a summary of this layout.
   * @param colors color state list
   */
  public void setSummaryTextColor(ColorStateList colors) {
    summaryView.setTextColor(colors);
  }

  /**
   * Set a text size of a title of this layout.
   * @param size size
   */
  public void setTitleTextSize(float size) {
    // TextView.setTextSize(float) uses sp units, unlike the pixel sizes taken from XML attributes.
    titleView.setTextSize(size);
  }

  /**
   * Set a text size of a summary of this layout.
   * @param size size
   */
  public void setSummaryTextSize(float size) {
    // The size is in sp, as with the title.
    summaryView.setTextSize(size);
  }

  /**
   * Set a typeface of a title of this layout.
   * @param typeface typeface
   */
  public void setTitleTextFont(Typeface typeface) {
    titleView.setTypeface(typeface);
  }

  /**
   * Set a typeface of a summary of this layout.
   * @param typeface typeface
   */
  public void setSummaryTextFont(Typeface typeface) {
    summaryView.setTypeface(typeface);
  }
}
