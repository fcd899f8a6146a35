/*
 * Drives the check-in screen. A tap starts a FingerprintProducer, which reports back through the
 * CheckinResultObserver methods: a match, a try-again, a manual check-in or a connection error.
 * While a check-in runs, the button's click listener is removed and the keep-screen-on flag is
 * set. The result and cancel paths clear isCheckingIn and the flag through onCheckinEnd.
 * checkinAttemptsCounter counts failures across try-again dialogs and decides when to switch to
 * manual search; cancelCheckIn resets it. CheckInAnimations draws the listening and connecting
 * states and reads its progress from the current producer.
 */
package com.cydalor.viggle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalor.viggle.analytics.GoogleAnalyticsLifecycle;
import com.cydalor.viggle.checkin.CheckInUtil;
import com.cydalor.viggle.checkin.CheckinResultObserver;
import com.cydalor.viggle.checkin.FingerprintProducer;
import com.cydalor.viggle.dialogs.CheckinTryAgainDialog;
import com.cydalor.viggle.dialogs.GenericProgressDialog;
import com.cydalor.viggle.dialogs.OneButtonDialog;
import com.cydalor.viggle.graphics.CheckInAnimations;
import com.cydalor.viggle.model.CheckinData;
import com.cydalor.viggle.model.IdentifyResponse;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.search.SearchActivity;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.ErrorDialogUtil;
import com.cydalor.viggle.util.ViggleBaseActivity;
import com.google.gson.Gson;

import java.util.List;

public class CheckInTabFragment extends Fragment implements CheckinResultObserver {
	private static String TAG = CheckInTabFragment.class.getSimpleName();
	private FingerprintProducer printProducer;
	/**
	 * This is true while a check-in runs. onResume reattaches the button listener only when it is
	 * false.
	 */
	private boolean isCheckingIn;
	private OneButtonDialog slowCheckinDialog;
	/**
	 * Marks a retry started from the try-again dialog. It becomes an extra on the show page intent
	 * and is cleared on a match, a cancel or a connection error.
	 */
	private boolean isSecondCheckIn;
	private GenericProgressDialog progressDialog = GenericProgressDialog.newInstance();
	/**
	 * The failure limit comes from the bootstrap key codejen3_num_samples, default "2".
	 * Integer.parseInt throws NumberFormatException while the fragment is being constructed if
	 * that value is not an integer.
	 */
	private Integer maxMatchAttemps = Integer.parseInt(BootstrapUtil.getString("codejen3_num_samples", "2"));
	private int checkinAttemptsCounter = 0;
	private CheckInAnimations checkInAnimations;
	private ImageButton checkInButton;
	private RelativeLayout checkInFrame;
	private TextView captionTextView;

	private GoogleAnalyticsLifecycle googleAnalyticsLifecycle;

	/**
	 * Analytics are logged only if a GoogleAnalyticsLifecycle was passed in through
	 * getCheckInButtonClickedListener. On devices without hardware float, the slow-processor
	 * dialog is shown after the check-in starts.
	 */
	private View.OnClickListener checkInButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (googleAnalyticsLifecycle != null) {
				googleAnalyticsLifecycle.logEvent("Check in", "CheckinListening.Modal", "ScreenView", null);
			}			
			startCheckinProcess(null, false);
			if (!ViggleApp.hasHardwareFloat) {
				showSlowCheckinDialog();
			}
		}
	};

	static {
		// Loads the native library once, when the class is first initialised and before any
		// instance exists; if the library is missing, the JVM throws UnsatisfiedLinkError.
		System.loadLibrary("codejen-android");
	}

	public CheckInTabFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewGroup v;
		// Without a container nothing is inflated, and every widget field stays null.
		if (container == null) {
			v = null;
		} else {
			v = (ViewGroup) inflater.inflate(R.layout.check_in_tab, container, false);
			isCheckingIn = true;
			checkInButton = (ImageButton) v.findViewById(R.id.check_in_image);
			checkInButton.setOnClickListener(checkInButtonClicked);
			checkInFrame = (RelativeLayout) v.findViewById(R.id.check_in_frame);
			checkInAnimations = new CheckInAnimations(getActivity(), (FrameLayout) v.findViewById(R.id.gl_frame), checkInAnimationsInterface);
			captionTextView = (TextView) v.findViewById(R.id.listening_to_tv);
			
			// The pending request flag is cleared before the click, so the automatic check-in runs
			// only once. performClick goes through the same listener as a user tap.
			if (ViggleApp.checkInWhenReady) {
				ViggleApp.checkInWhenReady = false;
				checkInButton.performClick();
			}
			
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (checkInAnimations != null) {
			checkInAnimations.onResume();
		}
		// startCheckinProcess removes the listener, so it is restored here when no check-in is
		// running.
		if (!isCheckingIn) {
			checkInButton.setOnClickListener(checkInButtonClicked);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (this.checkInAnimations != null) {
			this.checkInAnimations.onPause();
		}
		// Pausing always cancels any check-in in progress. This stops the producer, resets the
		// attempt counter and restores the idle caption.
		cancelCheckIn();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The caption becomes visible again only when the animations report their first drawn
		// frame.
		captionTextView.setVisibility(TextView.GONE);
		if (this.checkInAnimations != null) {
			this.checkInAnimations.onDestroy();
			this.checkInAnimations = null;
		}
	}

	private void showSlowCheckinDialog() {
		slowCheckinDialog = OneButtonDialog.newInstance(getString(R.string.slow_processor_modal_title),
				getString(R.string.slow_processor_modal_subtitle), getString(R.string.slow_processor_modal_msg),
				getString(R.string.slow_processor_modal_button_txt));
		slowCheckinDialog.show(getFragmentManager(), "BasicDialogFragment-SLOWCHECKIN-TAG");
	}

	private void hideSlowCheckinDialog() {
		if (slowCheckinDialog != null && slowCheckinDialog.isVisible()) {
			slowCheckinDialog.dismiss();
		}
	}

	/**
	 * Returns the same listener instance the fragment's own button uses, so a button elsewhere
	 * starts a check-in the same way and logs to the supplied analytics.
	 */
	public View.OnClickListener getCheckInButtonClickedListener(GoogleAnalyticsLifecycle googleAnalyticsLifecycle) {
		this.googleAnalyticsLifecycle = googleAnalyticsLifecycle;
		return checkInButtonClicked;
	}

	public void startCheckinProcess(String history, boolean isSecondAttempt) {
		// The UI switches to listening only if a producer was started. Removing the click listener
		// keeps a second tap from starting a parallel producer.
		boolean didSetup = setupCheckinThreads(history);
		if (didSetup) {
			captionTextView.setText("Listening to your TV...");
			this.isSecondCheckIn = isSecondAttempt;
			isCheckingIn = true;
			startListeningAnimation();
			checkInButton.setOnClickListener(null);
			onCheckinStart();
		}
	}

	public boolean setupCheckinThreads(String history) {
		
		// Any existing producer is torn down first. Because the field is not nulled, a new
		// producer is created only when the old one reports its recorder destroyed. Otherwise this
		// returns false and no check-in starts.
		if (this.printProducer != null) {
			destroyPrintProducer();
		}
		boolean retVal;
		if (this.printProducer == null || this.printProducer.isRecorderDestroyed()) {
			this.printProducer = new FingerprintProducer(this.fingerprintProducerListener, history, this);
			this.printProducer.start();
			retVal = true;
		} else {
			retVal = false;
		}
		return retVal;
	}

	public void incrementCheckinAttemptsCounter() {
		checkinAttemptsCounter++;
	}

	public void resetCheckinAttemptsCounter() {
		checkinAttemptsCounter = 0;
	}

	@Override
	public void doManualCheckin(IdentifyResponse identifyResponse) {
		// This failure counts as one attempt; on the retry path showTryAgain records it. With the
		// default limit of 2, a first failure from 0 takes the retry path and leaves the counter
		// at 1. The next failure goes to manual search.
		if (checkinAttemptsCounter + 1 >= this.maxMatchAttemps) {
			checkinAttemptsCounter = 0;
			// A failed dismiss is swallowed so that it cannot stop the switch to manual search.
			try {
				if (progressDialog != null && progressDialog.isVisible()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {

			}
			// Manual search opens SearchActivity with the identify response and the
			// manual-check-in flag.
			Intent intent = new Intent(getActivity().getApplicationContext(), SearchActivity.class);
			intent.putExtra(CheckInUtil.EXTRA_IDENTIFY_RESPONSE, identifyResponse);
			intent.putExtra(CheckInUtil.EXTRA_MANUAL_CHECKIN, true);
			((ViggleBaseActivity) getActivity()).getGoogleAnalytics()
					.logEvent("Check in", "CheckinManual.Modal", "ScreenView", null);
			startActivity(intent);
		} else {
			showTryAgain(null);
		}
		isCheckingIn = false;
		onCheckinEnd();
	}

	public void cancelCheckIn() {
		// The producer and animation are stopped, the idle frame and caption are restored, and the
		// counter is reset. Both onPause and onConnectionError end up here.
		suspendCheckinAndFingerprinting();
		this.isSecondCheckIn = false;
		isCheckingIn = false;
		checkInButton.setOnClickListener(checkInButtonClicked);
		showCheckInFrame(true);
		resetCheckinAttemptsCounter();
		captionTextView.setText(getActivity().getResources().getString(R.string.tap_here_to_check_in));
		onCheckinEnd();
	}

	@Override
	public void showTryAgain(final String historyStr) {
		hideSlowCheckinDialog();
		// Each try-again adds one failure. The dialog cannot be cancelled and is given this
		// fragment and the last history string.
		checkinAttemptsCounter++;
		CheckinTryAgainDialog d = CheckinTryAgainDialog.newInstance();
		d.setCancelable(false);
		d.setCheckInTabFragment(this);
		d.setLastHistory(historyStr);
		d.show(getFragmentManager(), "CheckinTryAgainDialog_TAG");
		isCheckingIn = false;
		onCheckinEnd();
	}

	@Override
	public void foundCheckinMatch(final IdentifyResponse identifyResponse) {
		if (progressDialog != null && progressDialog.isVisible()) {
			progressDialog.dismiss();
		}
		// Only the first match entry is used for the program ID and selection data; an empty match
		// list makes get(0) throw IndexOutOfBoundsException.
		final CheckinData checkinData = identifyResponse.getMatchData().get(0).getCheckinData();
		final String programId = checkinData.getProgramId();
		final String checkinResultHistoryStr = identifyResponse.generateHistoriesJson();
		// The chosen CheckinData is passed as Gson JSON. The histories JSON comes from the
		// response itself.
		final String checkinResultSelectionStr = (new Gson()).toJson(checkinData, CheckinData.class);
		final Intent intent = new Intent(getActivity().getApplicationContext(), ShowPageActivity.class);
		intent.putExtra("programId", programId);
		intent.putExtra(CheckInUtil.EXTRA_HISTORY, checkinResultHistoryStr);
		intent.putExtra(CheckInUtil.EXTRA_SELECTION, checkinResultSelectionStr);
		intent.putExtra(CheckInUtil.EXTRA_IDENTIFY_RESPONSE, identifyResponse);
		if (isSecondCheckIn) {
			intent.putExtra("EXTRA_IS_SECOND_CHECK_IN_FLAG", true);
		}
		getActivity().startActivity(intent);
		isSecondCheckIn = false;
		isCheckingIn = false;
		onCheckinEnd();
	}

	private FingerprintProducer.FingerprintProducerListener fingerprintProducerListener = new FingerprintProducer.FingerprintProducerListener() {

		@Override
		public void onSubmittingResults() {
			// The caption change is posted to the UI thread. The connecting animation is started
			// from whichever thread the producer calls on.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					captionTextView.setText("Matching...");
				}
			});
			if (CheckInTabFragment.this.checkInAnimations != null) {
				CheckInTabFragment.this.checkInAnimations.startConnectingAnimation();
			}
		}
	};

	private CheckInAnimations.CheckInAnimationsInterface checkInAnimationsInterface = new CheckInAnimations.CheckInAnimationsInterface() {
		@Override
		public void onFirstFrameDrawn() {
			// do on ui thread
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					captionTextView.setVisibility(TextView.VISIBLE);
					checkInFrame.setVisibility(RelativeLayout.VISIBLE);
					// For example, a 1000x1600 renderer gives width 300: the animation view is
					// 300x300, the logo container is 300 high, and its top margin is 1600*0.41 -
					// 150 = 506.
					if (checkInAnimations != null && checkInAnimations.getRenderer() != null) {
						// size the animation view to 30% of the renderer width
						float width = checkInAnimations.getRenderer().getWidth() * 0.3f;

						final ViewGroup.LayoutParams params = getActivity().findViewById(R.id.animation_v_view)
								.getLayoutParams();
						params.height = (int) width;
						params.width = (int) width;

						// logo container: same height, centred at 41% of the renderer height
						final View tempView = CheckInTabFragment.this.getActivity()
								.findViewById(R.id.viggle_logo_container);
						final ViewGroup.LayoutParams params2 = tempView.getLayoutParams();
						params2.height = (int) width;

						float height = checkInAnimations.getRenderer().getHeight() * 0.41f;
						height = height - (width / 2.0f);
						((RelativeLayout.LayoutParams) params2).topMargin = (int) height;
					}
				}
			});
		}

		@Override
		public double getPercentComplete() {
			// Progress is read from the current producer.
			return printProducer.getPercentComplete();
		}

		@Override
		public void notifyAnimationStopped() {

		}

	};

	private void startListeningAnimation() {
		showCheckInFrame(false);
		if (this.checkInAnimations != null) {
			this.checkInAnimations.startListeningAnimation();
		}
	}

	/**
	 * Stops the producer in a fixed order: onDestroy, then setKeepRunning(false), then cancel. The
	 * field keeps its reference afterwards.
	 */
	private void destroyPrintProducer() {
		if (printProducer != null) {
			this.printProducer.onDestroy();
			this.printProducer.setKeepRunning(false);
			this.printProducer.cancel();
		}
	}

	private void suspendCheckinAndFingerprinting() {
		destroyPrintProducer();
		suspendAnimation();
	}

	@Override
	public void onConnectionError(List<ResponseError> errors) {
		// The error is handled on the UI thread. cancelCheckIn stops the producer and restores the
		// idle screen before the network error dialog is shown.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				isCheckingIn = false;
				CheckInTabFragment.this.isSecondCheckIn = false;
				CheckInTabFragment.this.suspendAnimation();
				cancelCheckIn();
				ErrorDialogUtil.handleNetworkErrorAndDialogs(getActivity(), errors, null);
			}
		});
	}

	private void suspendAnimation() {
        if (checkInAnimations != null) {
            checkInAnimations.stopAnimating();
        }
        showCheckInFrame(true);
    }

    /**
     * checkInFrame is set only after a view has been inflated, so a null frame is skipped.
     */
    private void showCheckInFrame(boolean showFrame) {
        final int visibility = showFrame ? RelativeLayout.VISIBLE : RelativeLayout.GONE;
        if (checkInFrame != null) {
            checkInFrame.setVisibility(visibility);
        }
    }

	public boolean isCheckingIn() {
		return isCheckingIn;
	}
	
	/**
	 * Both this method and onCheckinEnd change the window flag through runOnUiThread, so callers
	 * need not be on the UI thread.
	 */
	public void onCheckinStart() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
					getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);;
			}
		});
	}
	
	public void onCheckinEnd() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

}
