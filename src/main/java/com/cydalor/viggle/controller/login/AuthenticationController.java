package com.cydalor.viggle.controller.login;

import android.content.Context;

import com.jalsafen.request.auth.AuthAPIRequestController;
import com.jalsafen.request.auth.AuthenticatedSession;

/**
 * Defines utility methods used for authentication while requesting
 * content from the servers.
 * <br>
 * <br>
 * This class also handles refreshing the authenticated session of
 * the user.
 */
public class AuthenticationController {

	// Avoid external instantiation
    private AuthenticationController() {}
	
	public final static AuthenticationController INSTANCE = new AuthenticationController();
	
	/**
	 * A session counts as valid only when one is stored and its token has not expired. A missing
	 * session reports false rather than failing.
	 */
	public boolean isAuthenticationSessionValid(Context context) {
        final AuthenticatedSession session = AuthAPIRequestController.INSTANCE
                .getCurrentAuthenticatedSessionDetails(context);
		return null != session && !session.isTokenExpired();
	}

    /**
     * The listener is always answered. It gets null when no session is stored and the current
     * session when its token is still live. Only an expired token starts a refresh request.
     */
    public void refreshAuthenticatedSession(Context context, AuthAPIRequestController.OnAuthenticatedSessionRefreshedListener listener) {
        AuthenticatedSession session = AuthAPIRequestController.INSTANCE.getCurrentAuthenticatedSessionDetails(context);
        if (null == session) {
            listener.onAuthenticationSessionRefreshed(null);
            return;
        }

        if (session.isTokenExpired())
            AuthAPIRequestController.INSTANCE.refreshAuthenticationSession(context, listener);
        else
            listener.onAuthenticationSessionRefreshed(session);
    }

}
