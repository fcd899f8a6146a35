/*
 * Shows a full-screen, frameless check-in result for a named show, with a confirm button and a
 * second button whose role depends on the attempt. Confirm goes to an optional
 * CheckinDialogButtonObserver. On a second or manual check-in, the second button becomes "Manual
 * Check-In" and replaces the show page with SearchActivity; otherwise it asks the observer to try
 * again. A DartWrapperModel may be supplied to load the sponsor image from its floatie and report
 * the ad as finished. Only the show name is kept in the arguments Bundle; the flags, the observer
 * and the ad model live in fields.
 */
package com.cydalor.viggle.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalor.viggle.AdManager;
import com.cydalor.viggle.R;
import com.cydalor.viggle.ShowPageActivity;
import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.util.CustomFont;
import com.cydalor.viggle.checkin.CheckinDialogButtonObserver;
import com.cydalor.viggle.model.AdThingyViewFloatie;
import com.cydalor.viggle.model.DartWrapperModel;
import com.cydalor.viggle.search.SearchActivity;
import com.cydalor.viggle.analytics.GoogleAnalyticsManager;
import com.cydalor.viggle.util.ImageUtil;

import org.apache.commons.lang3.StringUtils;

public class CheckinConfirmDialog extends DialogFragment {

	private View dialogView;
	/**
	 * Together with isManualCheckIn, this chooses what the second button does in onCreateView.
	 * Both flags are set by newInstance, before the view is built.
	 */
	private boolean isSecondCheckIn = false;
	private boolean isManualCheckIn = false;
	private CheckinDialogButtonObserver observer;

	public static String TAG = "CheckinConfirmDialog";
	/**
	 * The show page this dialog belongs to. It is refreshed when the dialog attaches and cleared
	 * when it detaches.
	 */
	private ShowPageActivity activity;
	private DartWrapperModel modalDartWrapperModel;

	public static CheckinConfirmDialog newInstance(String showName,
			boolean isSecondCheckIn, boolean isManualCheckIn,
			ShowPageActivity activity) {

		CheckinConfirmDialog frag = new CheckinConfirmDialog();
		// onAttach replaces this caller-given value only when the attached host is a
		// ShowPageActivity; any other host leaves it in place.
		frag.activity = activity;
		Bundle args = new Bundle();
		args.putString("showName", showName);
		frag.setArguments(args);

		frag.setIsSecondCheckIn(isSecondCheckIn);
		frag.setIsManualCheckIn(isManualCheckIn);

		return frag;
	}

	private void setIsManualCheckIn(boolean isManualCheckIn) {
		this.isManualCheckIn = isManualCheckIn;
	}

	public void setCheckinDialogButtonObserver(
			CheckinDialogButtonObserver observer) {
		this.observer = observer;
	}

	/**
	 * Stores the model and, when it is non-null, tries to show its sponsor image at once. A null
	 * model only clears the stored one.
	 */
	public void setModalDartWrapperModel(DartWrapperModel darWrapperModel) {
		this.modalDartWrapperModel = darWrapperModel;
		if (darWrapperModel != null) {
			setModalAd();
		}
	}

	/**
	 * Needs the ad's floatie; a missing ad thingy, views or floatie ends the method with nothing
	 * done. The image is loaded, and the ad reported finished through AdManager, only when
	 * dialogView already exists and the sponsor URL is not blank. A model set before onCreateView
	 * therefore shows no image and is not reported.
	 */
	private void setModalAd() {
		DartWrapperModel dartModelWrapper = this.modalDartWrapperModel;
		if (dartModelWrapper.getAdThingy() == null
				|| dartModelWrapper.getAdThingy().getViews() == null
				|| dartModelWrapper.getAdThingy().getViews().getFloatie() == null) {
			return;
		}

		AdThingyViewFloatie floatie = dartModelWrapper.getAdThingy().getViews()
				.getFloatie();
		if (dialogView != null
				&& StringUtils.isNotBlank(floatie.getSponsorImageURL())) {
			ImageView img = (ImageView) dialogView
					.findViewById(R.id.sponsor_image);
			ImageUtil.INSTANCE.loadImage(this, img,
					floatie.getSponsorImageURL());

			AdManager.issueFinishedForAd(dartModelWrapper);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, 0);
	}

	@Override
	public void onAttach(Activity attached) {
		super.onAttach(attached);
		if (attached instanceof ShowPageActivity) {
			this.activity = (ShowPageActivity) attached;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.activity = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		dialogView = inflater.inflate(R.layout.dialog_match_success2, null);

		TextView tv = (TextView) dialogView.findViewById(R.id.show_title);

		tv.setTypeface(CustomFont.getFont(ViggleApp.getAppContext(), CustomFont.STAG_SANS_ROUND_BLACK));
		tv.setText(getArguments().getString("showName"));

		// Requires activity to be set. The backdrop is sized to the host's full display, e.g. 1080
		// by 1920 pixels, so it covers the whole screen despite the frameless style.
		int width = ((WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth();
		int height = ((WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getHeight();

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
		dialogView.findViewById(R.id.backdrop).setLayoutParams(layoutParams);

		// An analytics screen-view event is logged each time the view is built.
		GoogleAnalyticsManager.getInstance().logEvent("Check in",
				"CheckinVerifying.Modal", "ScreenView", null);

		Button confirmButton = (Button) dialogView
				.findViewById(R.id.confirm_checkin_button);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm does nothing when no observer has been set.
				if (observer != null) {
					observer.confirmCheckinButtonClicked();
				}
			}
		});

		Button tryAgainButton = (Button) dialogView
				.findViewById(R.id.try_again_button);
		// Either flag switches the button to manual check-in. A first automatic attempt, with both
		// flags false, keeps the layout's label and calls the observer's retry instead.
		if (isSecondCheckIn || isManualCheckIn) {
			tryAgainButton.setText("Manual Check-In");
			tryAgainButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, SearchActivity.class);
					// Dismisses first, then finishes the show page before starting search, so the
					// show page is not left beneath the search screen.
					dismiss();
					activity.finish();
					activity.startActivity(intent);
				}
			});
		} else {
			tryAgainButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Requires an observer to be set by the time this button is tapped.
					observer.tryAgainButtonClicked();
				}
			});
		}

		return dialogView;

	}

	private void setIsSecondCheckIn(boolean secondAttempt) {
		this.isSecondCheckIn = secondAttempt;

	}
}
