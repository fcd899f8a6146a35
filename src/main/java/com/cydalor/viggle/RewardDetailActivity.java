/*
 * Shows one reward's details from the launching intent's extras, shows one of two redeem buttons
 * based on the user's point total, and runs the redemption. Tapping the active button fetches the
 * user again and opens a RedeemRewardConfirmDialog, which is handed this activity. sendRequest
 * posts the reward id. On success the user data is cleared and fetched again so the title bar
 * shows the new balance, and the dialog is shown again with the returned Redemption. redeemDialog
 * and isStopped are shared by these callbacks: the first lets a result or error replace the
 * visible dialog, the second stops dialogs from being shown after onStop.
 */
package com.cydalor.viggle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.dialogs.ButtonlessDialog;
import com.cydalor.viggle.dialogs.RateViggleDialog;
import com.cydalor.viggle.dialogs.RedeemRewardConfirmDialog;
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.interfaces.UserListener;
import com.cydalor.viggle.model.Redemption;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.model.Reward;
import com.cydalor.viggle.model.User;
import com.cydalor.viggle.preferences.PersonalInfoActivity;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.ErrorDialogUtil;
import com.cydalor.viggle.util.ServiceManager;
import com.cydalor.viggle.util.UserManager;
import com.cydalor.viggle.util.ViggleBaseActivity;
import com.cydalor.viggle.util.ViggleLog;

import java.text.NumberFormat;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.cookie.Cookie;
import com.cydalor.viggle.util.CustomFont;
import android.graphics.Typeface;

public class RewardDetailActivity extends ViggleBaseActivity implements View.OnClickListener {
    public static String TAG = "RewardDetailActivity";

    private String mTitle;
    private String mDescription;
    private String mDetailImageURL;
    private Integer mPoints;
    /**
     * Sentinel meaning no "guid" extra was passed; sendRequest sends nothing while it stays -1.
     */
    private Integer mGuid = -1;
    private ImageView imgv;
    private String mProfileImageUrl;
    private Button redeemButton;
    private ImageView arrowView;
    private TextView mNumPointsTv;
    private TextView descriptionTv;
    private TextView descriptionTv2;
    /**
     * Starts false, matching descriptionTv2 being hidden at the end of setup; onScreenClicked
     * flips it on each call.
     */
    private boolean isDrawerOpen;
    private Reward reward;
    private TextView titleTv;
    /**
     * Set in onStop and cleared in onResume; showRedeemDialog checks it because showing a
     * DialogFragment after the activity state is saved throws IllegalStateException.
     */
    private boolean isStopped;
    private LinearLayout detailsBox;
    /**
     * Last confirm dialog shown; kept so the API callbacks can dismiss it before showing a result
     * or an error dialog.
     */
    private RedeemRewardConfirmDialog redeemDialog = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.reward_detail);
	    
	    Intent intent = getIntent();
	    // Each extra is read only when its key is present, so a missing key leaves the field at
	    // its default (null, or -1 for mGuid).
	    Bundle extras = intent.getExtras();

	    if (extras.containsKey("title")) {
	      mTitle = extras.getString("title");
	    }
	    
	    if (extras.containsKey("description")) {
	      // Trimming means leading or trailing blank lines cannot produce a split at the very
	      // start or end in the "\n\n" search below.
	      mDescription = extras.getString("description").trim();
	    }

	    if (extras.containsKey("detailImageURL")) {
	      mDetailImageURL = extras.getString("detailImageURL");
	    }
	    
	    if (extras.containsKey("points")) {
	      mPoints = extras.getInt("points");
	    }
	    
	    if (extras.containsKey("guid")) {
	      mGuid = extras.getInt("guid");
	    }
	    
	    if (extras.containsKey("reward")) {
	      reward = (Reward) extras.getSerializable("reward");
	    }
	    
	    // Setup the image
	    imgv = (ImageView) findViewById(R.id.reward_image);
	    arrowView = (ImageView) findViewById(R.id.arrow_image);
	    setRewardImage(mDetailImageURL);
	    
	    // Setup title
	    titleTv = (TextView)findViewById(R.id.title);
	    titleTv.setTypeface(CustomFont.getFont(ViggleApp.getAppContext(), CustomFont.STAG_SANS_ROUND_BLACK));
	    titleTv.setText(mTitle);

	    // Setup description
	    descriptionTv = (TextView)findViewById(R.id.description);
		// Default layout: the whole description plus the label, as plain text in the first view;
		// it is replaced below only when a blank line splits the text.
		descriptionTv.setText(mDescription + " Terms & Conditions");
		
	    descriptionTv2 = (TextView)findViewById(R.id.description2);
		StringBuffer description = new StringBuffer(mDescription);
		// Example: "Get a card.\n\nValid in US." gives desc1 "Get a card." and desc2 "\n\nValid in
		// US.", trimmed to "Valid in US. Terms & Conditions" in the second view.
		int indexOfNewLine = description.indexOf("\n\n");
		if(indexOfNewLine > -1){
			String desc1 = description.substring(0, indexOfNewLine);
			String desc2 = description.substring(indexOfNewLine);
			descriptionTv.setText(desc1.trim()+"\n");
			descriptionTv2.setText(desc2.trim() + " Terms & Conditions");
			CharSequence text = descriptionTv2.getText();
			SpannableString spannable = SpannableString.valueOf(text);
			// The range is counted back from the end, so only the appended 18-character label is
			// underlined, however long desc2 is.
			spannable.setSpan(new UnderlineSpan(), text.length()-"Terms & Conditions".length(), text.length(), 0);
			descriptionTv2.setText(spannable);
			
			/** Makes T&C link clickable **/
			SpannableStringBuilder strBuilder = new SpannableStringBuilder(descriptionTv2.getText());
			// The underline is used as a marker: each underlined range found gets a ClickableSpan
			// with the same start, end and flags.
			UnderlineSpan[] spans = strBuilder.getSpans(0, text.length(), UnderlineSpan.class);
			for(UnderlineSpan span : spans){
				System.out.println(span.toString());
				int start = strBuilder.getSpanStart(span);
				int end = strBuilder.getSpanEnd(span);
				int flags = strBuilder.getSpanFlags(span);
				ClickableSpan clickableSpan = new ClickableSpan() {
				    @Override
				    public void onClick(View widget) {
		        		Intent i = new Intent(RewardDetailActivity.this, TermsAndConditionActivity.class);
		        		// Passes the Reward from the "reward" extra, which is null if that extra
		        		// was absent.
		        		i.putExtra("REWARD", reward);
		            	startActivity(i);
				    }
				};
				strBuilder.setSpan(clickableSpan, start, end, flags);
			}

			descriptionTv2.setText(strBuilder);
			// Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
			descriptionTv2.setMovementMethod(LinkMovementMethod.getInstance());
			// The second paragraph stays hidden until onScreenClicked expands it.
			descriptionTv2.setVisibility(View.GONE);
		}
		 
		/** Setup points **/
		TextView pointsTv = (TextView)findViewById(R.id.points);
	    pointsTv.setTypeface(CustomFont.getFont(ViggleApp.getAppContext(), CustomFont.STAG_SANS_ROUND_BOOK));
	    // Uses the default locale's grouping, e.g. 12500 becomes "12,500 pts" in an English
	    // locale.
	    pointsTv.setText(NumberFormat.getInstance().format(mPoints) + " pts");
	    
	    detailsBox = (LinearLayout) findViewById(R.id.details_box);
	    detailsBox.offsetTopAndBottom(40);

	    mNumPointsTv = (TextView) findViewById(R.id.num_points);
	    
	    // Setup profile picture thumb
		RelativeLayout profileStuff = (RelativeLayout) findViewById(R.id.profile_stuff_layout);
	    profileStuff.setVisibility(View.VISIBLE);
	    profileStuff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 matches neither branch's condition in onActivityResult unless the
				// returned intent names the confirm dialog class.
				startActivityForResult(new Intent(getApplicationContext(), MyProfileActivity.class), 1);
			}
		});
	    
		// Fills the header with balance and photo when the user arrives; nothing changes if the
		// user is unavailable.
		UserManager.getUser(RewardDetailActivity.this, new UserListener() {
	    	
	    	public void onUserAvailable(User user) {
	    		setupTitlebar(user);
	    	}
	    	
	    	public void userUnavailable() {
	    	}
		});
		
		for (Cookie c : ServiceManager.cookieStore.getCookies()) {
		    ViggleLog.d(TAG, "cookie cookie : " + c.getName());
		}

	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// setupViews runs on every resume, so the redeem button is re-chosen against the current
		// balance after returning from other screens.
		isStopped = false;
		setupViews();
	}


	@Override
	protected void onStop() {
		super.onStop();
		isStopped = true;
	}

	
	/**
	 * Toggles the expander arrow and the second description paragraph together. The public
	 * View-parameter signature fits an android:onClick layout attribute.
	 */
	public void onScreenClicked(View v){
		if(isDrawerOpen){
			arrowView.setImageResource(R.drawable.expander_close_holo_dark);
			descriptionTv2.setVisibility(View.GONE);
		}else{
			arrowView.setImageResource(R.drawable.expander_open_holo_dark);
			descriptionTv2.setVisibility(View.VISIBLE);
		}
		isDrawerOpen = !isDrawerOpen;
	}
	
	
	private void setupTitlebar(String totalPoints, String profileImageUrl) {
		// A blank total leaves the previous text; otherwise the string is parsed and grouped, e.g.
		// "25000" becomes "25,000". A non-numeric string makes Integer.parseInt throw
		// NumberFormatException.
		if (StringUtils.isNotBlank(totalPoints)) {
			mNumPointsTv.setText(NumberFormat.getInstance().format(Integer.parseInt(totalPoints)));
		}
		
		mProfileImageUrl = profileImageUrl;		

		setProfileImage(mProfileImageUrl);
	}
	
	
	private void setProfileImage(String url) {
		ImageView profilePhoto = (ImageView) findViewById(R.id.prof_photo);
		// profile_placeholder is passed to the loader as the fallback image.
		getImageFetchingLifecycle().loadImage(profilePhoto, url, R.drawable.profile_placeholder); 
	}

	
	private void setupTitlebar(User user) {
		String points = null;
		String profileImageUrl = null;
		// Each value stays null when missing and is passed on unchanged to the string overload.
		if  (user.getPoints() != null && user.getPoints().getTotalPoints() != null) {
			points = user.getPoints().getTotalPoints();
		}
		if  (user.getProfilePhoto() != null) {
			profileImageUrl = user.getProfilePhoto();
		}
		setupTitlebar(points, profileImageUrl);
	}

    /**
     * Shows exactly one of the two redeem buttons; missing points count as 0. Example: balance
     * 8000, reward 10000 shows the inactive button. Both buttons get this activity as listener,
     * but onClick acts only on the active id.
     */
    private void setupViews() {
    	UserManager.getUser(this, new UserListener() {
			
    		@Override
			public void onUserAvailable(User user) {
				Integer availablePoints;
				if (user.getPoints() != null && user.getPoints().getTotalPoints() != null) {
					availablePoints = new Integer(user.getPoints().getTotalPoints());
				} else {
					availablePoints = 0;
				}
	            
	            if (availablePoints >= mPoints) {
	            	redeemButton = (Button)findViewById(R.id.redeem_button_active);
	            	redeemButton.setVisibility(View.VISIBLE);
	            	findViewById(R.id.redeem_button_inactive).setVisibility(View.GONE);
	            } else {
	            	redeemButton = (Button)findViewById(R.id.redeem_button_inactive);
	            	redeemButton.setVisibility(View.VISIBLE);
	            	findViewById(R.id.redeem_button_active).setVisibility(View.GONE);
	            }
			    redeemButton.setTypeface(Typeface.DEFAULT_BOLD);
	            redeemButton.setOnClickListener(RewardDetailActivity.this);
			}
			
			public void userUnavailable() {
			}
		});

    }

	private void setRewardImage(String imageUrl) {
		getImageFetchingLifecycle().loadImage(imgv, imageUrl);
	}

	
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.redeem_button_active:
			// The balance is checked again with a freshly fetched user instead of relying on which
			// button is visible; the dialog opens only when the user has enough points.
			UserManager.getUser(RewardDetailActivity.this, 
					new UserListener() {
						public void onUserAvailable(User user) {
							Integer availablePoints = (user.getPoints() != null && user.getPoints().getTotalPoints() != null)
									? new Integer(user.getPoints().getTotalPoints()) : 0;
				            
				            if (availablePoints >= mPoints) {
			        			// A null redemption opens the dialog in its confirm stage rather
			        			// than with a result.
			        			showRedeemDialog(null, user);
				            }
						}
						
						public void userUnavailable() {
						}
					});
			break;
		default:
		    break;
		}
	}

	private void showRedeemDialog(Redemption redemption, User user) {
        // Each new dialog gets this activity, the reward and the user; a non-null redemption
        // carries the redeem response into it.
        if (!isStopped) {
            redeemDialog = RedeemRewardConfirmDialog.newInstance();
            if (redemption != null) {
            	redeemDialog.setRedemption(redemption);
            }
            redeemDialog.setRewardDetailActivity(RewardDetailActivity.this);
            redeemDialog.setReward(reward);
            redeemDialog.setUser(user);
    		redeemDialog.show(getSupportFragmentManager(), "TAG_RedeemRewardConfirmDialog");
        }
	}
	
    
    public void sendRequest() {
    	if (mGuid != -1) {
			ApiRequest apiRequest = new ApiRequest();
			apiRequest.setRequestUrl(BootstrapUtil.getRedeemRewardURL());
			apiRequest.getParams().put("reward_id", mGuid.toString());
			apiRequest.getParams().put("IS_SHOW_DIALOG", "true");
			
			ApiDownloadManager.scheduleApiRequest(apiRequest, RewardDetailActivity.this, getRedemptionApiRequestListener());
    	}
    }

	private ApiRequestListener getRedemptionApiRequestListener() {		
		return new ApiRequestListener() {
			
			public void onDataAvailable(final ResponseWrapper wrapper) {
				// User data is cleared first so the getUser that follows supplies the
				// post-redemption user for the title bar and the dialog.
				UserManager.clearUserData();
				UserManager.getUser(RewardDetailActivity.this, new UserListener() {
					
					@Override
					public void onUserAvailable(User user) {

					    Redemption redemption = (Redemption) wrapper.getData();
					    // The confirm dialog is dismissed before a new one is shown with the
					    // result, so they do not stack.
					    if (redeemDialog != null && redeemDialog.isVisible()) {
					    	redeemDialog.dismiss();
					    }
							
						setupTitlebar(user);
						showRedeemDialog(redemption, user);
					    // The reward is posted only when the response holds a positive redemption
					    // ID, the user is authenticated with Facebook and the user's fbPostRewards
					    // setting is true.
					    if (redemption != null && redemption.getRedeemedReward() != null
					    		&& redemption.getRedeemedReward().getRedemptionInfo() != null
					    		&& redemption.getRedeemedReward().getRedemptionInfo().getRedemptionID() > 0) {
					        UserManager.getUserOutsideOfActivityContext(new UserListener() {
								
								public void onUserAvailable(User user) {
									if (getFacebookUtility() != null && getFacebookUtility().isAuthenticatedWithFacebook()
											&& user.getUserSettings() != null 
											&& user.getUserSettings().getFbPostRewards()) {
										getFacebookUtility().publishRedeemedReward(
												redemption.getRedeemedReward().getRedemptionInfo().getRedemptionID(), 
												user.getDisplayName(), 
												user.getUserGuid());
									}
								}
								
								public void userUnavailable() {
								}
							});
					    }				        
					}

					@Override
					public void userUnavailable() {
						
					}
				});
			}

			public void onApiRequestError(List<ResponseError> errors) {

                // Only the first error decides how the failure is handled.
                if (errors == null || errors.get(0) == null) { return; } 
                final ResponseError err = errors.get(0);  
                
			    // Server code API_RRW_003 or any non-blank message is shown verbatim in a
			    // buttonless dialog; other errors go to the generic handler, which calls
			    // sendRequest again on recovery.
			    if (StringUtils.equals(err.getServerCode(), "API_RRW_003")
			    		|| StringUtils.isNotBlank(err.getMessage())) {

			    	if (redeemDialog != null && redeemDialog.isVisible()) {
				    	redeemDialog.dismiss();
				    }
			    	
			    	String message = err.getMessage();
					// unescapeJava turns escape sequences such as a literal backslash-n in the
					// server text into the real characters.
					message = StringEscapeUtils.unescapeJava(message);
			    	DialogFragment dialog = ButtonlessDialog.newInstance("Error", "Sorry...", message);
			        dialog.show(getSupportFragmentManager(), "ButtonlessDialog-TAG");			        
			        
			    } else {
				    ErrorDialogUtil.handleNetworkErrorAndDialogs(RewardDetailActivity.this, errors, 
						    new ErrorDialogUtil.ErrorDialogUtilInterface() {
							@Override
			                public void recoveredSuccessfullyFromError() {
								sendRequest();
							}
				   });
			    }
			}

            public boolean isListeningForRequest(String requestId) {
                return false;
            }
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only RESULT_OK acts. Request code 0 comes from pushConfirmAddressActivity; performClick
	    // then reruns onClick, which does nothing if redeemButton is the inactive one.
	    switch (resultCode) {
	        case RESULT_OK: 
	        	if (requestCode == 0) {
	        		redeemButton.performClick();
	        	} else if (data != null && data.getComponent() != null && data.getComponent().getClassName().equals(RedeemRewardConfirmDialog.class.toString().substring(6))) {
	        		sendRequest();
	        	}
	        	break;
	
	        case RESULT_CANCELED:
	        default:
	    }
	}
	
	/**
	 * Opens personal info in address-confirmation mode with request code 0, so its OK result
	 * resumes redemption in onActivityResult.
	 */
	public void pushConfirmAddressActivity() {
	    Intent intent = new Intent();
	    intent.setClass(ViggleApp.getAppContext(), PersonalInfoActivity.class);
	    intent.putExtra("CONFIRM_ADDRESS", true);
	    
	    startActivityForResult(intent, 0);
	}
	

    public void showRateViggleDialog() {
        ViggleLog.d(TAG, "showRateViggleDialog");

    	RateViggleDialog dialog = RateViggleDialog.newInstance();
        dialog.show(getSupportFragmentManager(), "TAG_OneButtonDialog");
    }
}
