package com.cydalor.viggle.listeners;

/**
 * An interface for receiving callbacks on media player states.
 */
@Deprecated
public interface VideoPlayerListener {
  
  /**
   * Callback for when a video has been buffered.
   * @param videoUrl
   *            Url of video track.
   */
  void onVideoBuffered(String videoUrl);
  
  /**
   * Callback for when the current video has begun playing.
   * @param videoUrl
   *            Url of video track.
   */
  void onVideoStarted(String videoUrl);
  
  /**
   * Callback for when video playback has stopped.
   * @param videoUrl
   *            Url of video track.
   */
  void onVideoFinished(String videoUrl);
}
