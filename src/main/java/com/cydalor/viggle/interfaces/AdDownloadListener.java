package com.cydalor.viggle.interfaces;

import com.cydalor.viggle.model.DartWrapperModel;

/**
 * The ad id lets one listener tell apart several pending ads.
 */
public interface AdDownloadListener {
  
  /**
   * Callback method to receive the ad model after loading is finished 
   * @param adId id for the ad
   * @param model object containing information about the ad
   */
  public void onAdReady(String adId, DartWrapperModel model);
}
