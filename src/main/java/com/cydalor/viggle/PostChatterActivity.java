package com.cydalor.viggle;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalor.viggle.analytics.GoogleAnalyticsLifecycle;
import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.facebook.FacebookUtility;
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.model.ShowDetails;
import com.cydalor.viggle.model.SocialGuideProgramData;
import com.cydalor.viggle.util.AbstractedSocialUtility;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.TwitterUtility;
import com.cydalor.viggle.util.ViggleBaseActivity;
import com.cydalor.viggle.widgets.PostChatterLinearLayout;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Class that is the main Activity for the post chatter feature. The Activity
 * will have a community header layout for choosing where you'd like to post
 * comments and an {@link EditText} for providing the chat content.
 * 
 */
public class PostChatterActivity extends ViggleBaseActivity {

	private static final String TAG = "PostChatterActivity";

	/**
	 * Key for a String extra's value. This String will be used as the title
	 * display on the main header on the screen. This extra is required, an
	 * exception will be thrown if it's not found.
	 */
	public static final String TITLE_KEY = "Title";
	/**
	 * Key for String representing what text should be inserted into the
	 * {@link EditText} used for editing the comments. If this key does not
	 * exist, if there is no extras at all or if the value is empty, no pre
	 * text is added. This extra is optional.
	 */
	public static final String FACEBOOK_PRETEXT_KEY = "FacebookPretext";
	/**
	 * Key for String providing the title to be used for the twitter header.
	 * This extra is optional.
	 */
	public static final String TITLE_KEY_TWITTER = "TitleTwitter";
	/**
	 * Key for a {@link ShowDetails} value. This will determine which show this
	 * chat is being posted under.
	 */
	public static final String SHOW_DETAILS_INTENT_KEY = "ShowDetailsKey";
	
	public static final String SOCIAL_GUIDE_INTENT_KEY = "SocialGuideKey";
	
	public static final String TWITTER_FLAG_INTENT_KEY = "TwitterFlagged";

	private final int FACEBOOK_ENABLED_RESOURCE_ID = R.drawable.facebook_selected_icon;
	private final int FACEBOOK_DISABLED_RESOURCE_ID = R.drawable.facebook_unselected_icon;
	private final int TWITTER_ENABLED_RESOURCE_ID = R.drawable.twitter_selected_icon;
	private final int TWITTER_DISABLED_RESOURCE_ID = R.drawable.twitter_unselected_icon;
	private final String SOCIAL_GUIDE_HASH_TAG_URL_SUFFIX = "tv/programs/";

	private EditText inputText;
	private ImageButton facebookButton;
	private ImageButton twitterButton;
	private Button submitButton;
	private TextView charactersPostedText;
	private TextView mainTitle;

	private boolean facebookEnabled = false;
	private boolean twitterEnabled = false;

	private TwitterUtility twitUtil;
	private FacebookUtility facebookUtil;
	private String title = null;
	private String titleTwitter = null;
	private ApiRequest apiRequest;
	private ShowDetails showDetails;
	private String hashTags = null;
	private String fbPretext = null;

	private AbstractedSocialUtility socialUtility;
	
	private TextWatcher inputTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			countText();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		facebookUtil = new FacebookUtility(getApplicationContext());
		twitUtil = new TwitterUtility(getApplicationContext());
		setContentView(R.layout.post_chatter_screen);

		// Must run before setUpUi, which reads fbPretext. It throws if no title is given.
		processIntentInformation();

		setUpUi();

		((PostChatterLinearLayout) findViewById(R.id.post_chatter_layout))
				.setListener(new PostChatterLinearLayout.PostChatterBackButtonInterface() {

					@Override
					public void onBackButtonClicked() {
						// The first back press only hides the keyboard. The activity finishes only
						// when there was no keyboard to hide.
						boolean keyboardHidden = hideKeyboard();
						if (!keyboardHidden)
							finish();
					}
				});

		// Built after the intent is read so it gets the show id, or null when no ShowDetails extra
		// was given.
		socialUtility = new AbstractedSocialUtility(getApplicationContext(), 
				 showDetails != null ? showDetails.getShowId() : null);
				
		// Both flags start false, so each toggle turns its network on when the user is already
		// signed in. The toggles need the buttons found in setUpUi.
		if(facebookUtil.isAuthenticatedWithFacebook()) {
			toggleFacebook();
		}
		
		if(twitUtil.isLoggedIn()) {
			toggleTwitter();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getTwitterIntent clears what it returns, so a returned browser intent reaches
		// socialUtility at most once. It may be null.
		Intent retrievedIntent = ReturnToViggleTaskActivity.getTwitterIntent();
		socialUtility.onNewIntent(retrievedIntent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		socialUtility.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		socialUtility.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Method that calls {@link #toggleFacebook()} from XML.
	 * 
	 * @param v
	 */
	public void onFacebookToggleClicked(View v) {
		toggleFacebook();
		// The label is refreshed right away. On the login path the callback refreshes it again
		// after sign-in.
		toggleSubmitButtonText();
	}

	/**
	 * Method that calls {@link #toggleTwitter()} from XML.
	 * 
	 * @param v
	 */
	public void onTwitterToggleClicked(View v) {
		toggleTwitter();
		toggleSubmitButtonText();
	}

	/**
	 * Method that can be called from xml. Posts the entered text to the
	 * enabled social networks and finishes the activity if anything is posted.
	 * 
	 * @param v
	 */
	public void onSubmitClicked(View v) {
		String content = inputText.getText().toString();
		boolean postingToSocialNetwork = false;
		
		// Final so the listener callbacks below can use it.
		final GoogleAnalyticsLifecycle analyticsFragmentLifecycle = getGoogleAnalytics();
		
		// Blank or whitespace-only content posts nothing and keeps the screen open.
		if (!StringUtils.isBlank(content)) {
			if (facebookEnabled && facebookUtil.isAuthenticatedWithFacebook()) {
				postingToSocialNetwork = true;
				if (showDetails != null) {
					socialUtility.postToFacebook(content, showDetails, new AbstractedSocialUtility.SocialListener() {
						
						@Override
						public void onSuccess() {
							analyticsFragmentLifecycle.logEvent("Show Page", "ShowShareFacebookConfirmation.Modal", "ScreenView", null);
						}
						
						@Override
						public void onFailure() {
						}
					});
				} else {
					socialUtility.postToFacebook(content, new AbstractedSocialUtility.SocialListener() {
						
						@Override
						public void onSuccess() {
							analyticsFragmentLifecycle.logEvent("Show Page", "ShowShareFacebookConfirmation.Modal", "ScreenView", null);
						}
						
						@Override
						public void onFailure() {
						
						}
					});
				}
			}

			if (twitterEnabled && twitUtil.isLoggedIn()) {
				postingToSocialNetwork = true;
				socialUtility.postToTwitter(content, new AbstractedSocialUtility.SocialListener() {
					
					@Override
					public void onSuccess() {
						analyticsFragmentLifecycle.logEvent("Show Page", "ShowShareTwitterConfirmation.Modal", "ScreenView", null);
					}
					
					@Override
					public void onFailure() {
					}
				});
			} 

			// Finishes as soon as the posts are started, without waiting for their callbacks.
			// Analytics is logged only in onSuccess.
			if(postingToSocialNetwork) {
				Toast.makeText(this, "Posting...", Toast.LENGTH_SHORT).show();
				finish();
			}
		} 
	}

	private void processIntentInformation() {
		Bundle extras = getIntent().getExtras();
		// Without extras no show is set, and title stays null, so the check below throws.
		showDetails = null;

		if (extras != null) {
			showDetails = (ShowDetails) extras.getSerializable(SHOW_DETAILS_INTENT_KEY);
			title = extras.getString(TITLE_KEY);
			fbPretext = extras.getString(FACEBOOK_PRETEXT_KEY);

			titleTwitter = extras.getString(TITLE_KEY_TWITTER);
			// A missing Twitter title falls back to the resource string. An empty string is kept
			// as given.
			if (titleTwitter == null)
				titleTwitter = getResources().getString(R.string.chatter_twitter_header);

		}

		// The title is required. A null or blank value throws from onCreate.
		if (StringUtils.isBlank(title)) {
			throw new RuntimeException("No title was provided to the PostChatterActivity.");
		}

		TextView titleView = (TextView) findViewById(R.id.main_title);
		titleView.setText(title);

		if (showDetails != null) {
			TextView subtitle = (TextView) findViewById(R.id.sub_title);
			subtitle.setText(showDetails.getProgramData().getTitle());
			// Hashtags are fetched only for a show. Otherwise hashTags stays null and setHashTags
			// does nothing.
			generateApiRequest();
		} 

		// Normalises a null or blank pretext to "", so setUpUi always has a string to set.
		if (StringUtils.isBlank(fbPretext)) {
			fbPretext = "";
		}
	}

	/**
	 * Following method checks to see if the request is already running, if it
	 * is running, cancels it. THen generates a new request specifying what
	 * model to load and what url to load it from.
	 */
	private void generateApiRequest() {
		// Cancels any earlier request so that only one hashtag request is scheduled at a time.
		if(apiRequest != null) {
			ApiDownloadManager.cancelApiRequest(apiRequest);
		}
		
		apiRequest = new ApiRequest();
		
		String gracenoteId = showDetails.getBroadcastData().getSubmittedProgramId();
		String url = "http://www.socialguide.com/api/" + SOCIAL_GUIDE_HASH_TAG_URL_SUFFIX;

		// The submitted program id is preferred. The program guid is used when that id is blank.
		if (StringUtils.isNotBlank(gracenoteId)) {
			url += showDetails.getBroadcastData().getSubmittedProgramId();
		} else {
			url += showDetails.getProgramData().getGuid();
		}

		apiRequest.setOverrideUrl(url);
		apiRequest.setModel(SocialGuideProgramData.class);
		apiRequest.setUsername("<SOCIAL_GUIDE_API_USERNAME>");
		apiRequest.setPassword("<SOCIAL_GUIDE_API_PASSWORD>");
			
		ApiDownloadManager.scheduleApiRequest(apiRequest, this, new ApiRequestListener() {
			
			@Override
			public void onDataAvailable(ResponseWrapper wrapper) {
				setHashTagsFromWrapper(wrapper);
			}

			@Override
			public void onApiRequestError(List<ResponseError> errors) {}

			@Override
			public boolean isListeningForRequest(String tag) {
				// Returns false for every tag.
				return false;
			}
		});
	}

	/**
	 * Following method takes the returned {@link ResponseWrapper} and obtains
	 * the data representing the {@link SocialGuideProgramData} and stores the
	 * data in the hash tags field for later use.
	 * 
	 * @param wrapper
	 *            The wrapper that holds the {@link SocialGuideProgramData}
	 *            that's being searched for.
	 */
	@SuppressWarnings("unchecked")
	private void setHashTagsFromWrapper(ResponseWrapper wrapper) {
		// Null data leaves hashTags unchanged.
		SocialGuideProgramData data = (SocialGuideProgramData) wrapper.getData();

		if (data != null) {
			StringBuilder str = new StringBuilder();
			List<String> hashTags = data.getHashTags();
			
			if (hashTags != null && hashTags.size() > 0) {
				// Example: ["#a", "#b"] gives "#a #b #viggle", and a null or empty list gives
				// "#viggle". So any non-null data yields non-blank tags.
				str.append(hashTags.get(0));
				for (int i = 1; i < hashTags.size(); i++) {
					str.append(' ');
					str.append(hashTags.get(i));
				}
				str.append(" #viggle");
			}
			
			if (hashTags == null || hashTags.size() == 0) {
				str = new StringBuilder("#viggle");
			}
			
			this.hashTags = str.toString();
			// Applied at once, so if Twitter is already on when the response arrives, the tags are
			// appended.
			setHashTags();
		}
	}

	/**
	 * Following method initializes the {@link EditText} object and adds the
	 * {@link TextWatcher} to the EditText so we can count characters as they're
	 * entered.
	 */
	private void setUpUi() {
		inputText = (EditText) findViewById(R.id.post_text_container);
		inputText.setText(fbPretext);
		
		//moves the cursor to the end of the pre text after a short delay
		if(StringUtils.isNotBlank(fbPretext)) {
			// Moves the cursor to the end of the pretext 750 ms later on the main thread.
			Handler h = new Handler(getMainLooper());
			h.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					inputText.setSelection(fbPretext.length());
				}
			}, 750);
		}
		

		facebookButton = (ImageButton) findViewById(R.id.post_facebook_btn);
		twitterButton = (ImageButton) findViewById(R.id.post_twitter_btn);
		submitButton = (Button) findViewById(R.id.submit_button);
		charactersPostedText = (TextView) findViewById(R.id.characters_posted);
		mainTitle = (TextView) findViewById(R.id.main_title);

		// Starts disabled. countText then recomputes it from the flags, which are both false at
		// this point.
		submitButton.setEnabled(false);
		inputText.addTextChangedListener(inputTextWatcher);

		countText();
	}

	/**
	 * Following method updates the TextView keeping track of how many
	 * characters have been entered. Once the limit is reached, it changes the
	 * color of the charactersPosted TextView changes.
	 */
	private void countText() {
		int charactersPosted = inputText.getText().length();

		// Example: 141 characters shows "141/140" in red and, while Twitter is on, disables
		// submit.
		this.charactersPostedText.setText(charactersPosted + "/140");
		if (charactersPosted > 140) {
			this.charactersPostedText.setTextColor(Color.RED);
		} else {
			this.charactersPostedText.setTextColor(Color.WHITE);
		}

		toggleSubmitButtonEnabled();
	}

	/**
	 * Method that toggles the Facebook submission flag. If it's enabled,
	 * disables it. Otherwise checks if the user is verified with Facebook. If
	 * not, then a verification request is started. If so or if the
	 * verification request is accepted, the object enables the posting to
	 * Facebook and switches the button graphic.
	 */
	private void toggleFacebook() {
		if (facebookEnabled) {
			setFacebookDisabled();
		}else if (!facebookUtil.isAuthenticatedWithFacebook()) {
			getGoogleAnalytics().logEvent("Show Page", "ShowFacebookLogin.Modal", "ScreenView", null);
			
			// Login is asynchronous. Facebook is enabled only in onSuccess, so the
			// toggleSubmitButtonEnabled call after this block sees the old state.
			socialUtility.facebookLogin(this, new AbstractedSocialUtility.SocialListener() {
		
				@Override
				public void onSuccess() {
					facebookEnabled = true;
					facebookButton.setImageResource(FACEBOOK_ENABLED_RESOURCE_ID);
					toggleSubmitButtonEnabled();
					toggleSubmitButtonText();
				}
				
				@Override
				public void onFailure() {
					facebookEnabled = false;
				}
			});
		} else {
			setFacebookEnabled();
		}

		toggleSubmitButtonEnabled();
	}

	private void setFacebookEnabled() {
		facebookEnabled = true;
		facebookButton.setImageResource(FACEBOOK_ENABLED_RESOURCE_ID);
	}

	private void setFacebookDisabled() {
		facebookEnabled = false;
		facebookButton.setImageResource(FACEBOOK_DISABLED_RESOURCE_ID);
	}

	/**
	 * Method that decides if Twitter is enabled. If it is enabled, disables it,
	 * changes all the components back to how they were before Twitter was
	 * enabled. If it's not enabled, its checks if it's logged into Twitter yet.
	 * If not, it calls {@link #loginToTwitter()} and waits for a result. If so,
	 * it calls {@link #loginToTwitterSuccess()}. Lastly regardless of the path
	 * that was selected, {@link #toggleSubmitButtonEnabled} is called to fix
	 * the state of the submit button.
	 */
	private void toggleTwitter() {
		if (twitterEnabled) {
			twitterEnabled = false;
			mainTitle.setText(title);
			twitterButton.setImageResource(TWITTER_DISABLED_RESOURCE_ID);
			// The character counter is visible only while Twitter is on.
			charactersPostedText.setVisibility(View.GONE);
			// Strips the hashtags from the text once twitterEnabled is false.
			setHashTags();
		} else {
			if (!twitUtil.isLoggedIn()) {
				loginToTwitter();
			} else {
				loginToTwitterSuccess();
			}
		}

		toggleSubmitButtonEnabled();
	}

	/**
	 * Following method is called when the hash tags or the twitter button is
	 * toggled. If the hash tags are blank, returns immediately. Otherwise it
	 * then determines if twitter is currently enabled. Then if the hash tags
	 * are currently in the the message, or if the user had previously added the
	 * hash tags manually. If they did, and if twitter is currently disbaled,
	 * then it removes the hash tags from the current text and updates the
	 * EditText with the new hash tag free text. If they didn't and twitter is
	 * currenly enabled then it will add the hash tags back to the bottom of the
	 * EditText.
	 */
	private void setHashTags() {
		if (StringUtils.isBlank(hashTags)) {
			return;
		}

		String currentText = inputText.getText().toString();
		// Example: with hashTags "#a #viggle", text "hi" and Twitter on, the text becomes "hi#a
		// #viggle", with no separator. Turning Twitter off removes every occurrence.
		boolean textContainsHashTags = currentText.contains(hashTags);

		if (textContainsHashTags && !twitterEnabled) {
			currentText = currentText.replace(hashTags, "");
		} else if (!textContainsHashTags && twitterEnabled) {
			currentText += hashTags;
		}
		
		// setText fires the watcher, so the counter and the submit state are recomputed.
		inputText.setText(currentText);
	}

	/**
	 * Method that starts the twitter authentication and waits on a result
	 */
	private void loginToTwitter() {
		socialUtility.twitterLogin(this, "viggleapp://com.cydalor.viggle.ReturnFromBrowserActivity", 
				new AbstractedSocialUtility.SocialListener() {
			
			@Override
			public void onSuccess() {
				loginToTwitterSuccess();
				toggleSubmitButtonEnabled();
			}
			
			@Override
			public void onFailure() {
				// A failed login undoes Twitter only if it had been enabled.
				if (twitterEnabled) {
					toggleTwitter();
				}
			}
		});
	}

	/**
	 * Following method is called when the user has successfully authorized the
	 * app for Twitter use. It's then updates all the components to show what
	 * post mode we're in.
	 */
	private void loginToTwitterSuccess() {		
		twitterButton.setImageResource(TWITTER_ENABLED_RESOURCE_ID);
		// The flag is set before setHashTags, which reads it to decide whether to append.
		twitterEnabled = true;
		mainTitle.setText(titleTwitter);
		charactersPostedText.setVisibility(View.VISIBLE);
		toggleSubmitButtonText();
		setHashTags();
	}

	/**
	 * Following method is responsible for determining what the text for the
	 * submit button should be.
	 */
	private void toggleSubmitButtonText() {
		String text = null;
		Resources res = getResources();

		// Facebook alone shows the submit label, both networks show post, and Twitter alone shows
		// tweet.
		if (twitterEnabled) {
			if (facebookEnabled) {
				text = res.getString(R.string.post).toUpperCase();
			} else {
				text = res.getString(R.string.tweet).toUpperCase();
			}
		} else {
			text = res.getString(R.string.submit).toUpperCase();
		}

		submitButton.setText(text);
	}

	/**
	 * Following method is responsible for turning on and off the submit button
	 * depending on whether the user has selected at least one social network to
	 * post to and, if Twitter is selected, whether the post is at most 140
	 * characters.
	 */
	private void toggleSubmitButtonEnabled() {
		boolean enabled = true;
		// Disabled when no network is on, or when Twitter is on and the text is over 140
		// characters. Facebook alone has no length limit.
		if ((!facebookEnabled && !twitterEnabled)
				|| (twitterEnabled && inputText.getText().length() > 140)) {
			enabled = false;
		}

		submitButton.setEnabled(enabled);
	}

	/**
	 * Following method hides the keyboard from the device and returns a boolean
	 * signifying if the keyboard had to be hidden or not. If it is hidden, the
	 * user will then have to click the back button twice in order to finish
	 * this activity.
	 * 
	 * @return Boolean signifying if keyboard had to be hidden or not.
	 */
	private boolean hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// HIDE_NOT_ALWAYS; the return value tells whether the keyboard was actually hidden.
		boolean didHideKeyboard = imm.hideSoftInputFromWindow(
				inputText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		return didHideKeyboard;
	}
}
