/*
 * Shows one intro page whose title, description and image come from an IntroScreen value passed in
 * the fragment arguments, falling back to WELCOME when none is given. onCreate picks the screen
 * from the arguments and onCreateView then binds its three resources into the inflated layout.
 * Only the WELCOME page reveals the large logo, and builds other than the two production modes let
 * a tap on the page open developer options.
 */
package com.cydalor.viggle.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.activity.DeveloperOptionsActivity;
import com.cydalor.viggle.util.Constants;
import com.cydalor.viggle.view.SelectableFontTextView;
import com.cydalor.viggle.view.ViggleImageViewLayout;

public class IntroScreenFragment extends Fragment
{
    /**
     * Each constant holds a title string, a description string and an image drawable resource id,
     * which onCreateView binds directly into the layout.
     */
    public enum IntroScreen
    {
        EARN_MORE(R.string.welcome_intro_earn_more_title,R.string.welcome_intro_earn_more_description,R.drawable.intro_earn_more),
        REWARDS(R.string.welcome_intro_rewards_title,R.string.welcome_intro_rewards_description,R.drawable.intro_rewards),
        STREAMING(R.string.welcome_intro_streaming_title,R.string.welcome_intro_streaming_description,R.drawable.intro_streaming),
        WELCOME(R.string.welcome_intro_welcome_title,R.string.welcome_intro_welcome_description,R.drawable.intro_welcome);

        public final int titleRes;
        public final int imagePhoneRes;
        public final int descriptionRes;

        /**
         * The arguments come in the order title, description, image, which differs from the field
         * declaration order, so match by name when adding a screen.
         */
        private IntroScreen(int titleResId, int descriptionResId, int imageResId)
        {
            this.titleRes = titleResId;
            this.descriptionRes = descriptionResId;
            this.imagePhoneRes = imageResId;
        }
    }

    /**
     * Default used when no arguments bundle exists or it lacks the intro_screen_type key.
     */
    private IntroScreen mIntroScreen = IntroScreen.WELCOME;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Bundle params  = this.getArguments();

        // The caller is expected to store an IntroScreen constant under intro_screen_type; any
        // other serializable value there fails the cast.
        if((params != null) && (params.containsKey("intro_screen_type")))
        {
            mIntroScreen = (IntroScreen)params.getSerializable("intro_screen_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_intro_screen, container, false);

        SelectableFontTextView titleTextView = (SelectableFontTextView)rootView.findViewById(R.id.intro_screen_title);
        TextView txtView = (TextView)rootView.findViewById(R.id.intro_screen_description);
        
        ViggleImageViewLayout imageView = (ViggleImageViewLayout)rootView.findViewById(R.id.intro_screen_image);

        titleTextView.setText(mIntroScreen.titleRes);       
        txtView.setText(getString(mIntroScreen.descriptionRes));
        imageView.setImageResource(mIntroScreen.imagePhoneRes);

        // If we're the welcome screen, we have the big logo underneath
        if(mIntroScreen == IntroScreen.WELCOME)
        {
            ((ViggleImageViewLayout)rootView.findViewById(R.id.intro_screen_viggle_logo)).setVisibility(View.VISIBLE);
        }

        // A build mode that is neither PROD nor PROD_WITH_LOGS gets a click listener on the whole
        // root view, so a tap anywhere on the page opens DeveloperOptionsActivity.
        if(!((Constants.BuildMode.PROD == Constants.BUILD_MODE) || (Constants.BuildMode.PROD_WITH_LOGS == Constants.BUILD_MODE)))
        {
            rootView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    startActivity(new Intent(getActivity(), DeveloperOptionsActivity.class));
                }
            });
        }

        return rootView;
    }

}
