package com.cydalor.viggle.images;

/**
 * Util class to hold methods related to managing images in the carousel.
 */

public class CarouselImageUtil {
  
  private static CarouselImageUtil instance = null;

  /**
   * The constructor is private, so instances come only through getInstance.
   */
  private CarouselImageUtil() {}
  
  public static CarouselImageUtil getInstance() {
    
    if(instance==null)
      instance = new CarouselImageUtil();
    
    return instance;
  }
  
  public boolean isImageExists(String imageFileName) {
    
    //TODO check if image exists in file system.
    
    return false;
  }
  
  public void downloadImage(String imageFileName) {
    
    //TODO get image url and download image.
  }
  
  

}
