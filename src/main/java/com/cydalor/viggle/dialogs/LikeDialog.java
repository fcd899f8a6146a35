/*
 * Shows a frameless dialog confirming that the user liked a show. Its main button opens the
 * profile screen on the likes list, and its done button just closes the dialog. The caller creates
 * it with newInstance and passes a ShowDetails through setShowDetails. onCreateView picks a title
 * from those details and records it in shownTitle. onSaveInstanceState then saves that title so a
 * recreated dialog, which has no details, can show it again.
 */
package com.cydalor.viggle.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cydalor.viggle.MyProfileActivity;
import com.cydalor.viggle.R;
import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.util.CustomFont;
import com.cydalor.viggle.adapters.MyProfileAdapter;
import com.cydalor.viggle.model.ShowDetails;

import org.apache.commons.lang3.StringUtils;

public class LikeDialog extends DialogFragment {
	public static String TAG = "LikeDialog";
	private static final String KEY_TITLE = "title";
    /**
     * Only setShowDetails fills this, so it is null after the framework recreates the fragment.
     */
    ShowDetails showDetails;
    /**
     * Title last put on screen, kept so onSaveInstanceState can store it under KEY_TITLE.
     */
    String shownTitle;

    public static LikeDialog newInstance() {
    	LikeDialog frag = new LikeDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }
    
    /**
     * Must be called before the view is first created; when the dialog is recreated, the title
     * saved in its state is used instead.
     */
    public void setShowDetails(ShowDetails showDetails) {
    	this.showDetails = showDetails;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the window frame so the inflated layout supplies the whole look;
        // theme 0 keeps the default theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_TITLE, shownTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the shared reminder layout and fills its header, bold and regular texts below.
        View dialogView = inflater.inflate(R.layout.dialog_reminder, null);
        
        TextView headerTitle = (TextView) dialogView.findViewById(R.id.dialog_header_title);
        headerTitle.setText(getString(R.string.dialog_like_header_title));
        
        TextView boldTxtView = (TextView)dialogView.findViewById(R.id.dialog_bold_text);
        boldTxtView.setTypeface(CustomFont.getFont(ViggleApp.getAppContext(), CustomFont.STAG_SANS_ROUND_BLACK));
        
        TextView regTxtView = (TextView)dialogView.findViewById(R.id.dialog_regular_text);
        
		// Title choice: with no details, the saved title, or empty if none was saved; otherwise
		// the program title, then the episode title, then empty. For example, title "  " and
		// episode "Pilot" gives "Pilot".
		String theTitle = "";
        if (showDetails == null) {
        	if (savedInstanceState != null && savedInstanceState.getString(KEY_TITLE) != null)
        		theTitle = savedInstanceState.getString(KEY_TITLE);
        } else if (StringUtils.isNotBlank(showDetails.getProgramData().getTitle()))
        	theTitle = showDetails.getProgramData().getTitle();
        else if (StringUtils.isNotBlank(showDetails.getProgramData().getEpisodeTitle()))
        	theTitle = showDetails.getProgramData().getEpisodeTitle();
        shownTitle = theTitle;
        
        // The bold string resource takes the title as its format argument, so an empty title still
        // formats, just without a name.
        String boldTxt = getActivity().getString(R.string.dialog_like_bold_txt, theTitle);
        String regTxt = getActivity().getString(R.string.dialog_like_regular_txt);

        boldTxtView.setText(boldTxt);
        regTxtView.setText(regTxt);
        
        Button button = (Button)dialogView.findViewById(R.id.main_button);
    	button.setText(getString(R.string.dialog_like_main_button_txt).toUpperCase());
        
        button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the profile screen and passes the likes item type by its enum name;
				// dismiss runs only after the start request.
				Intent intent = new Intent(getActivity().getApplicationContext(),
                        MyProfileActivity.class);
                intent.putExtra("EXTRA_KEY_PROFILE_ITEM_TYPE", MyProfileAdapter.ProfileItemType.LIKES.toString());
                startActivity(intent);
                dismiss();
			}
		});
        
        Button closeButton = (Button)dialogView.findViewById(R.id.cancel);
        closeButton.setText("DONE");
        closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        return dialogView;
    }
}
