package com.cydalor.viggle.interfaces;

/**
 * Base class for receiving activity lifecycle events.
 */
public abstract class LifecycleListener {
  /**
   * Resembles functionality of the onCreate method call of an Activity
   */
  public void onCreate() {}
  
  /**
   * Resembles functionality of the onResume method call of an Activity
   */
  public void onResume() {}

  /**
   * Resembles functionality of the onPause method call of an Activity
   */
  public void onPause() {}

  /**
   * Resembles functionality of the onDestroy method call of an Activity
   */
  public void onDestroy() {}
}
