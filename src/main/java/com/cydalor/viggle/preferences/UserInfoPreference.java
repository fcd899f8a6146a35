/*
 * A preference row showing the user's display name, email and profile picture in the
 * user_account_item layout. The setters store values, and onCreateView copies them into fresh
 * views each time the row is built. The picture starts as a placeholder, then shows the supplied
 * bitmap or, if none is set, an image the hosting activity loads from the user's profile-photo
 * URL. Every constructor casts the context to ImageFetchingPreferenceActivity, so the row must be
 * hosted by one.
 */
package com.cydalor.viggle.preferences;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.interfaces.UserListener;
import com.cydalor.viggle.model.User;
import com.cydalor.viggle.util.UserManager;
import com.xtremelabs.utilities.cache.ImageFetchingPreferenceActivity;

import org.apache.commons.lang3.StringUtils;

public class UserInfoPreference extends Preference {
	private TextView displayNameView;
	private TextView emailView;
	private String displayName;
	private String email;
	private ImageView displayPic;
	private ImageFetchingPreferenceActivity activity;
	private Bitmap profileBitmap;

	public UserInfoPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A context of any other type throws ClassCastException here.
		activity = (ImageFetchingPreferenceActivity)context;
	}

	public UserInfoPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (ImageFetchingPreferenceActivity)context;
	}

	public UserInfoPreference(Context context) {
		super(context);
		activity = (ImageFetchingPreferenceActivity)context;
	}

	@Override
    protected View onCreateView(ViewGroup parent) {
        RelativeLayout layout = new RelativeLayout(getContext());
        // Because inflate attaches to the given root, it returns that root. itemView is therefore
        // the wrapper RelativeLayout holding the inflated item.
        RelativeLayout itemView = (RelativeLayout) ((LayoutInflater) getContext().getSystemService(
              Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.user_account_item, layout, true);
        displayNameView = (TextView)itemView.findViewById(R.id.pref_display_name);
        displayNameView.setText(displayName);
        emailView = (TextView)itemView.findViewById(R.id.pref_email_address);
        emailView.setText(email);
        displayPic = (ImageView)itemView.findViewById(R.id.pref_profile_pic);
        displayPic.setImageResource(R.drawable.profile_placeholder);
        // A supplied bitmap takes precedence. Otherwise the photo is fetched asynchronously, and
        // only when the user has a non-blank profile-photo URL.
        if (profileBitmap != null) {
        	displayPic.setImageBitmap(profileBitmap);
        } else {
        	UserManager.getUser(activity, new UserListener() {
				
				@Override
				public void userUnavailable() {
					
				}
				
				@Override
				public void onUserAvailable(User user) {
					if (user != null && StringUtils.isNotBlank(user.getProfilePhoto())) {
			    		activity.loadImage(displayPic, user.getProfilePhoto(), R.drawable.profile_placeholder);
					}
				}
			});
        }

        return itemView;
    }

    /**
     * The email and display-name setters only store the value, so it shows the next time
     * onCreateView builds the row.
     */
    public void setEmail(String email) {
		this.email = email;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Unlike the text setters, this updates the picture at once if the view already exists.
	 */
	public void setProfileBitmap(Bitmap profileBitmap) {
		this.profileBitmap = profileBitmap;
		if (this.profileBitmap != null && displayPic != null) {
			displayPic.setImageBitmap(this.profileBitmap);
		}
	}

}
