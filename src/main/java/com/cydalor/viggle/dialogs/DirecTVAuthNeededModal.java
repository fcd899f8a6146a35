/*
 * Tells the user that an authorization is needed and offers two choices in the shared
 * dialog_reminder layout. The main button dismisses the dialog and opens the sign-in activity. The
 * cancel button sends a request to the unlink URL from BootstrapUtil. On success or error alike,
 * it then clears the stored user data, starts a fresh user fetch and dismisses. Each visible text
 * is looked up in BootstrapUtil by key, with the like-named string resource passed alongside as a
 * default.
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

import com.cydalor.viggle.DirecTVSignInActivity;
import com.cydalor.viggle.R;
import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.util.CustomFont;
import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.interfaces.UserListener;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.model.User;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.UserManager;

import java.util.List;

public class DirecTVAuthNeededModal extends DialogFragment {
    
    public static String TAG = "DirecTVAuthNeededModal";
    
    public static DirecTVAuthNeededModal newInstance() {
        DirecTVAuthNeededModal frag = new DirecTVAuthNeededModal();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View dialogView = inflater.inflate(R.layout.dialog_reminder, null);

        TextView headerTitle = (TextView) dialogView.findViewById(R.id.dialog_header_title);
        headerTitle.setText("DIRECTV");

        TextView boldTxtView = (TextView) dialogView.findViewById(R.id.dialog_bold_text);
        boldTxtView.setTypeface(CustomFont.getFont(ViggleApp.getAppContext(), CustomFont.STAG_SANS_ROUND_BLACK));
        // The bold line is hidden with GONE, so only the regular text carries the message.
        boldTxtView.setVisibility(View.GONE);
        
        // Each text is looked up by bootstrap key, and the matching string resource is passed as
        // the second argument.
        String regTxt = BootstrapUtil.getString("dtv_auth_needed_modal_reg_txt", getString(R.string.dtv_auth_needed_modal_reg_txt));
        TextView regTxtView = (TextView) dialogView.findViewById(R.id.dialog_regular_text);
        
        regTxtView.setText(regTxt);

        Button button = (Button) dialogView.findViewById(R.id.main_button);
        button.setText( BootstrapUtil.getString("dtv_authz_link", getString(R.string.dtv_authz_link)) );
        // Dismisses before launching the sign-in activity, which is started through this fragment.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent( ViggleApp.getAppContext(), DirecTVSignInActivity.class );
                startActivity( intent );
            }
        });
        Button closeButton = (Button) dialogView.findViewById(R.id.cancel);
        closeButton.setText( BootstrapUtil.getString("dtv_authz_no_link", getString(R.string.dtv_authz_no_link)) );
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open until the unlink request answers. Both callbacks run the
                // same reset and dismiss, so a failed unlink still clears the user data stored
                // locally.
                ApiRequest apiRequest = new ApiRequest();
                apiRequest.setRequestUrl( BootstrapUtil.getDirecTVUnlinkAccountUrl() );
                ApiDownloadManager.scheduleApiRequest(apiRequest, new ApiRequestListener() {
                    @Override
                    public void onDataAvailable(ResponseWrapper data) {
                        resetUserData();
                        dismiss();
                    }
                    @Override
                    public void onApiRequestError(List<ResponseError> errors) {
                        resetUserData();
                        dismiss();
                    }
                    
                    @Override
                    @Deprecated
                    public boolean isListeningForRequest(String requestId) {
                        return false;
                    }
                });
            }
        });

        return dialogView;
    }
    
    /**
     * Clears the stored user through UserManager, then asks for the user again from outside an
     * activity. Both callbacks are empty, so the fetched user is not used here.
     */
    private void resetUserData() {
        UserManager.clearUserData();
        UserManager.getUserOutsideOfActivityContext(new UserListener() {
            @Override
            public void onUserAvailable(User userData) {
                
            }
            @Override
            public void userUnavailable() {
            }
        });
    }
}
