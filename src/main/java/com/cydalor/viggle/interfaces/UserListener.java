package com.cydalor.viggle.interfaces;

import com.cydalor.viggle.model.User;

/**
 * Allows retrieval of the current Viggle user.
 */

public interface UserListener {
  /**
   * Called when user is available.
   * @param user the available user
   */
  public void onUserAvailable(User user);

  /**
   * Called when the user is not available.
   */
  public void userUnavailable();
}
