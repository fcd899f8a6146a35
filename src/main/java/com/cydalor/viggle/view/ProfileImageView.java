/*
 * Shows a user's avatar either as a circular image or as one capital letter on a caption
 * background. setUserProfileImage first resets the view to image mode and cancels any load for the
 * image view. It then tries the given bitmap, then the URL loaded through ImageUtil with a
 * FragmentActivity context, and otherwise falls back to setCaptionText. That fallback also runs
 * later from the load error callback. Every constructor calls init, which must fill both child
 * view fields before any setter runs.
 */
package com.cydalor.viggle.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.cydalor.viggle.R;
import com.cydalor.viggle.util.ImageUtil;
import com.cydalor.viggle.util.ViggleLog;
import com.jalsafen.util.PerkLogger;

public class ProfileImageView extends ViggleClickableFrameLayout {
	private CircularImageView mImageView = null;
	private SelectableFontTextView mCaptionView = null;

	public ProfileImageView(Context context) {
		super(context);
		init(context);
	}

	public ProfileImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProfileImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@TargetApi(21)
	public ProfileImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	/**
	 * Resetting caption text, visibility and background first lets a reused view drop an earlier
	 * user's letter before the new image or caption is chosen.
	 */
	public void setUserProfileImage(final Bitmap userImage, final String profileImageUrl, final String firstName) {
		mImageView.setVisibility(View.VISIBLE);
		mCaptionView.setVisibility(View.GONE);
		mCaptionView.setText("");
		setBackgroundResource(0);

		// Runs before every branch, including the bitmap one, so each call begins with no
		// ImageUtil load still pending for this image view.
		ImageUtil.INSTANCE.cancelImageLoading(mImageView);
		if (userImage != null) {
            mImageView.setImageBitmap(userImage);
            // Returning here skips the caption fallback at the end, because a ready bitmap needs
            // nothing else.
            return;
        } else if (!TextUtils.isEmpty(profileImageUrl)) {
			Context context = getContext();
			if (context != null) {
				// Unwrap the context only when it is not already the fragment activity.
				if (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
					// Only one wrapper level is removed; if the base context is itself another
					// wrapper, the check below fails and the caption fallback is used.
					context = ((ContextWrapper) context).getBaseContext();
				}

				// The null check covers a wrapper whose base context is null.
				if (context != null && context instanceof FragmentActivity) {
					ImageUtil.INSTANCE.loadImage((FragmentActivity) context, mImageView, profileImageUrl, new ImageUtil.Callback() {
						@Override
						public void onSuccess() {
							// Do nothing
						}

						@Override
						public void onError() {
							// Runs later, only when the download fails, and replaces the image
							// with the first-letter caption; on success the loaded image stays.
							setCaptionText(firstName);
						}
					});
					// Returning here means no caption is shown while the load is in progress.
					return;
				} else {
					PerkLogger.logError("ProfileImageView",
							"Profile image view is not loaded fragment activity context.");
				}
			} else {
				PerkLogger.logError("ProfileImageView",
						"Profile image view is not loaded fragment activity context.");
			}
		}

		// Reached when the bitmap is null and either the URL is null or empty, or no
		// FragmentActivity context could be found.
		setCaptionText(firstName);
	}

	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_profile_image_view, this, true);
		mImageView = (CircularImageView) view.findViewById(R.id.profileImage);
		mCaptionView = (SelectableFontTextView) view.findViewById(R.id.profileImageCaption);
	}

	/**
	 * An empty or null caption keeps image mode and shows the default avatar drawable instead of a
	 * letter.
	 */
	private void setCaptionText(final String caption) {
		if (TextUtils.isEmpty(caption)) {
			ViggleLog.logError("ProfileImageView",
					"First name is not provided for the user whose profile image need to be set.");
			mImageView.setImageResource(R.drawable.default_unknown_avatar);
		} else {
			mImageView.setVisibility(View.GONE);
			mCaptionView.setVisibility(View.VISIBLE);
			// Only the first character is kept and upper-cased in the default locale, so "alice"
			// shows "A" and "émile" shows "É".
			mCaptionView.setText(String.valueOf(caption.charAt(0)).toUpperCase());
			// Replaces the empty background set at the start of setUserProfileImage, so the letter
			// sits on the caption shape.
			setBackgroundResource(R.drawable.bg_profile_caption);
		}
	}
}
