package com.cydalor.viggle;

/**
 * A callback interface for a login dialog that exposes the values that the user
 * entered (password, facebook access token, access expires time).
 */
public interface LoginDialogCallback {
  /**
   * When the login dialog is updated, this is called so that the password that
   * the user entered can be set.
   */
  public void loginDialogUpdated(String password);

  /**
   * When the login dialog is updated from facebook, the facebook access token
   * and access expiration time are propagated to this method.
   */
  public void loginDialogUpdatedFacebook(String facebookAccessToken, Long facebookAccessExpires);

}
