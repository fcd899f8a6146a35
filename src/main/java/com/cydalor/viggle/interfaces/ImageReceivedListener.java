package com.cydalor.viggle.interfaces;

import android.graphics.Bitmap;

/**
 * The failure callback carries no url, so an implementer tracking several loads cannot tell which
 * one failed.
 */
public interface ImageReceivedListener {
  
  /**
   * Callback method that is invoked when the needed image is received.
   * 
   * @param bitmap
   *          Image bitmap received
   * @param imageUrl
   *          String representation of image url
   */
  void onImageReceived(Bitmap bitmap, String imageUrl);
  
  /**
   * Callback method that is invoked when image load is failed
   */
  void onLoadImageFailed();

}
