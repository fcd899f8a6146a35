/*
 * Plays one video full screen and reports its started and finished events back to a JS request. A
 * caller first passes a JSResponseUtil to linkJSResonse; each instance copies it when constructed,
 * so the link must be set before the activity starts. onCreate reads the URL and flags, and once
 * the VideoView is prepared, onPrepared starts playback, the progress thread, ad tracking and the
 * started event. The thread updates mProgressStatus every second, and onCompletion or the
 * keep-watching dialog uses it and the complete flag to decide what is reported before finishing.
 */
package com.cydalor.viggle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.cydalor.viggle.analytics.GoogleAnalyticsFragmentActivity;
import com.cydalor.viggle.dialogs.GenericProgressDialog;
import com.cydalor.viggle.model.DartWrapperModel;
import com.cydalor.viggle.model.JSInterfaceRequest;
import com.cydalor.viggle.util.EventUploader;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.JSResponseUtil;
import com.cydalor.viggle.util.ViggleLog;

import java.io.Serializable;

/**
 * Plays one video and reports start and finish to the JS caller through the jsResponse linked
 * when it starts.
 * Playback counts as complete only after more than 90% has been seen.
 */
public class VideoPlayerClass extends GoogleAnalyticsFragmentActivity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {

	public static final String VIDEO_URL = "VIDEO_URL";

	public static final String VIDEO_REQUEST = "VIDEO_REQUEST";
	
	public static final String INTENT_EXTRAS_SECTION_KEY = "SectionKey";
	public static final String INTENT_EXTRAS_SCREEN_KEY = "ScreenKey";
	
	private static final String TAG = "VideoPlayerClass";
	
	public static String EXTRA_KEY_DART_WRAPPER = "EXTRA_KEY_DART_WRAPPER";

	private DartWrapperModel dartWrapperModel;
	private String section = null;
	private String screen = null;
	private GenericProgressDialog progressDialog = GenericProgressDialog.newInstance();
	private VideoDialog videoDialog = VideoDialog.newInstance();
	private MediaController mediaController;
	private ImageView pausePlayStatus;
	private TextView progressTime;


	private static JSResponseUtil jsResponse;
	// Kept for this player: onDestroy clears the static before the delayed finish event runs.
	private final JSResponseUtil linkedJSResponse = jsResponse;

	private ProgressBar videoProgressBar;

	private String videoUrl;
	
	private double mProgressStatus = 0;
	
	private Thread progressThread;

	private VideoView videoView;

	/**
	 * Taken from request param 4; when false, a back press leaves at once without the warning
	 * dialog.
	 */
	private boolean isShowKeepWatchingDial;

	/**
	 * Taken from request param 5; when true, the finished path also asks the linked response to
	 * close its parent activity.
	 */
	private boolean isCloseParentActivity;

	private JSInterfaceRequest request;
	/**
	 * Set in onCompletion only after more than 90% was watched; it lets back press through and
	 * makes onVideoEvent send a plain response instead of the not-completed message.
	 */
	private boolean complete = false;

	private String[] funcNames = new String[3];
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.vp);
		
		progressTime = (TextView) findViewById(R.id.time);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			if (extras.containsKey(VIDEO_REQUEST)) {
				request = (JSInterfaceRequest) extras.getSerializable(VIDEO_REQUEST);
				// Request params hold the three event callbacks at 0 to 2, then the URL at 3 and
				// the two flags at 4 and 5; a VIDEO_URL extra below overrides this URL.
				videoUrl = request.getParams().get(3);
				isShowKeepWatchingDial = GeneralUtils.isTrue(request.getParams().get(4));
				isCloseParentActivity = GeneralUtils.isTrue(request.getParams().get(5));
			}

			if (extras.containsKey(VIDEO_URL)) {
				videoUrl = extras.getString(VIDEO_URL);
			}

			if (extras.containsKey(EXTRA_KEY_DART_WRAPPER)) {
				String adUrl = extras.getString(EXTRA_KEY_DART_WRAPPER);
				// The ad model is looked up by the URL string in AdManager's map; while it is
				// null, the ad start and finish calls are skipped.
				this.dartWrapperModel = com.cydalor.viggle.adstuff.AdManager.adMap.get(adUrl);
			}
			
			this.section = extras.getString(INTENT_EXTRAS_SECTION_KEY);
			this.screen = extras.getString(INTENT_EXTRAS_SCREEN_KEY);
		}

		pausePlayStatus = (ImageView) findViewById(R.id.pausePlayStatus);
		pausePlayStatus.setImageResource(R.drawable.pause_video_button);
		Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		pausePlayStatus.startAnimation(animationFadeOut);

		Handler handler = new Handler();
		// Hides the pause icon once the fade-out animation's duration has passed, so it does not
		// stay in place after fading.
		handler.postDelayed(new Runnable() {

			public void run() {
				pausePlayStatus.setVisibility(View.GONE);

			}
		}, animationFadeOut.getDuration());

		videoProgressBar = (ProgressBar) findViewById(R.id.video_progress_bar);

		videoView = (VideoView) findViewById(R.id.video_view);

		videoView.setKeepScreenOn(true);
		videoView.setVideoURI(Uri.parse(videoUrl));
		videoView.setMediaController(mediaController);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		
		videoView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handlePlayPause();
				return false;
			}
		});

	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Builds the thread; it is started in onPrepared, or here when playback was prepared before
		// a pause that kept the surface. A Thread can be started just once.
		spawnProgressThread();
		if (videoView.getDuration() > 0) {
			progressThread.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		videoView.pause();
		// Interrupting a sleeping thread ends it through its InterruptedException catch; onResume
		// then builds a fresh one.
		progressThread.interrupt();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (VideoPlayerClass.jsResponse != null) {
			VideoPlayerClass.jsResponse = null;
		}
	}

	public static void linkJSResonse(JSResponseUtil user_jsResponse) {
		VideoPlayerClass.jsResponse = user_jsResponse;
	}

	private void spawnProgressThread() {

		progressThread = new Thread() {
			public void run() {
				try {
					while (mProgressStatus < 100) {
						sleep(1000);
						// Integer arithmetic truncates: at 45000 of 50000 ms, 4500000 / 50000
						// gives 90, which is not above the 90 that onCompletion requires; 45500 ms
						// gives 91.
						double temp = videoView.getCurrentPosition() * 100 / videoView.getDuration();
						// A zero reading, as before the first frame, does not overwrite progress
						// already recorded.
						if (temp > 0) {
							mProgressStatus = temp;
						}
						
						videoProgressBar.setProgress((int) mProgressStatus);
						// Runs on the worker thread; setProgress posts the label update to the UI
						// thread.
						setProgress(videoView.getCurrentPosition(), videoView.getDuration());
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		};
	}
	
	private void setProgress(final int currentProgress, final int maxTime) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				progressTime.setText(generateTimeString(currentProgress) + " / " + generateTimeString(maxTime));
				
			}
		});
	}

	private String generateTimeString(int timeInMilli) {
		// For 125000 ms: 125 seconds gives 2 minutes and 5 seconds, padded to "2:05".
		int seconds = (timeInMilli / (1000)) % 60;
		int minutes = (timeInMilli / (1000)) / 60;

		StringBuilder formattedString = new StringBuilder();
		formattedString.append(minutes + ":");

		formattedString.append(seconds < 10 ? "0" + seconds : seconds);

		return formattedString.toString();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		

		hideProgressBar();
		videoView.requestFocus();
		videoView.start();
		progressThread.start();
		
		
		if (dartWrapperModel != null) {
			AdManager.issueStartedForAd(dartWrapperModel);
		}
		onVideoStarted();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Strictly above 90 on the truncated percentage; at exactly 90 nothing is reported as
		// complete, yet the activity still finishes with RESULT_OK.
		if (mProgressStatus > 90) {
			if (section != null && screen != null && section.equals("Show Page") &&
					screen.equals("EngagementUnitComplete.Modal")) {
				// Only the Show Page section with this modal screen logs under Show Page; any
				// other or missing section and screen logs as the carousel completion.
				logEvent("Show Page", "EngagementUnitComplete.Modal", "ScreenView", null);
			} else {
				logEvent("Carousel", "CarouselEngagementComplete.Page", "ScreenView", null);
			}
			EventUploader.postEngagementFromDart(dartWrapperModel, section, screen);
			if (dartWrapperModel != null) {
				AdManager.issueFinishedForAd(dartWrapperModel);
			}
			// onVideoFinished posts its event 200 ms later, so the event runs after complete is
			// set on the next line and sends the plain response.
			onVideoFinished();
			complete = true;
		}

		progressThread.interrupt();
		setResult(RESULT_OK);
		finish();
	}

	private void hideProgressBar() {
		progressDialog.dismiss();
	}

	@Override
	public void onBackPressed() {
		// Once complete, or when the request did not ask for the warning, back press behaves
		// normally; otherwise playback pauses and the dialog is shown.
		if (complete || !isShowKeepWatchingDial) {
			super.onBackPressed();
		} else {
			logEvent("Carousel", "CarouselEngagementIncompleteWarning.Modal", "ScreenView", null);
			showKeepWatchingDialog();
		}
	}

	private void showKeepWatchingDialog() {
		videoView.pause();
		videoDialog.show(this.getSupportFragmentManager(), "video_dialog");
	}

	private void hideKeepWatchingDialog() {
		videoDialog.dismiss();
		videoView.start();
	}

	/**
	 * Called by the dialog's buttons. Declining finishes with result code 200 and sends the
	 * finished event while complete is still false, so the not-completed message goes out;
	 * accepting resumes playback.
	 */
	public void keepWatching(boolean keepWatching) {
		hideKeepWatchingDialog();
		if (!keepWatching) {
			setResult(200);
			progressThread.interrupt();
			onVideoFinished();
			finish();
		} else {
			pausePlayStatus.setVisibility(View.GONE);
			videoView.start();
		}
	}

	public static class VideoDialog extends DialogFragment {

		public static VideoDialog newInstance() {
			VideoDialog frag = new VideoDialog();
			Bundle args = new Bundle();
			frag.setArguments(args);
			return frag;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setStyle(DialogFragment.STYLE_NO_FRAME, 0);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity()).setTitle("Complete the video to get points.")
					.setPositiveButton(R.string.video_keep_watching_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							((VideoPlayerClass) getActivity()).keepWatching(true);
						}
					}).setNegativeButton(R.string.video_keep_watching_no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							((VideoPlayerClass) getActivity()).keepWatching(false);
						}
					}).create();
		}
	}

	private void handlePlayPause() {
		if (videoView.isPlaying()) {
			videoView.pause();
			pausePlayStatus.setImageResource(R.drawable.play_video_button);
			pausePlayStatus.setVisibility(View.VISIBLE);
		} else {
			pausePlayStatus.setVisibility(View.GONE);
			videoView.start();
		}
	}
	
	private void onVideoStarted() {
		onVideoEvent(0);
	}

	private void onVideoBuffered() {
		onVideoEvent(1);
	}

	private void onVideoFinished() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				onVideoEvent(2);
			}
		}, 200);

		if (jsResponse != null && isCloseParentActivity) {
			jsResponse.closeParentActivity();
		}
	}
	
	private void onVideoEvent(int paramIndex) {
		
		Bundle bundle = getIntent().getExtras();
		Serializable ser = bundle.getSerializable(VIDEO_REQUEST);
		if (ser != null) {
			JSInterfaceRequest request;
			try {
				request = (JSInterfaceRequest) ser;
				try {
					// keep only the callback parameter for this event
					for (int i = 2; i >= 0; i--) {
						if (i == paramIndex) {
							continue;
						}
						request.getParams().remove(i);
					}
					
					// complete is read when the event runs; the started event, sent from
					// onPrepared before any completion, gets the not-completed message.
					if (complete) {
						linkedJSResponse.sendResponse(request);
					} else {
						linkedJSResponse.sendResponse(request, "video playback did not complete");
					}
				} catch (Exception ex) {
					// A failure while trimming params or sending is passed back through the same
					// response as an error.
					linkedJSResponse.sendResponse(request, ex);
				}
			} catch (Exception e) {
				// A failed cast is only logged, and no response is sent.
				ViggleLog.d(TAG, e.toString());
			}
		}
	}
}
