/*
 * Decodes cached image data into Bitmaps from byte arrays, raw streams or cache files, and counts
 * out-of-memory failures for each input kind. Each getImage variant rethrows OutOfMemoryError
 * after bumping the matching counter, but logs any other exception and returns null. The file
 * variant downsamples against the screen size captured once at class load. getStats and reset read
 * and clear the counters under the same class lock that the increments use.
 */
package com.xtremelabs.utilities.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.WindowManager;

import com.cydalor.viggle.ViggleApp;
import com.xtremelabs.utilities.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapManager
{
  private static int             screenWidth;
  private static int             screenHeight;
  /**
   * Runs once when the class is first used, so the screen size is fixed from then on and the app
   * context must already be available.
   */
  static
  {
    Display d = ((WindowManager) ViggleApp.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    screenWidth = d.getWidth();
    screenHeight = d.getHeight();
  }

  /**
   * Failure counters, guarded by the class lock through the synchronized helpers below.
   */
  private static int             byteArrayCrashes  = 0;
  private static int             inputStreamCrashes  = 0;
  
  private synchronized static void streamCrash()
  {
    inputStreamCrashes++;
  }
  
  private synchronized static void byteArrayCrash()
  {
    byteArrayCrashes++;
  }
  
  /**
   * Accepts null and swallows close errors, so it can run before the stream is reopened and again
   * in the finally block.
   */
  static void closeQuietly(InputStream in)
  {
    if (in == null)
    {
      return;
    }
    try
    {
      in.close();
    }
    catch (IOException e)
    {
    }
  }
  
  public static Bitmap getImage(byte[] imageData) throws OutOfMemoryError
  {
    Bitmap bitmap = null;
    try
    {
      // A null array throws here and is caught below, so the method returns null.
      bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
    }
    catch (OutOfMemoryError e)
    {
      byteArrayCrash();
      throw e;
    }
    catch(Exception e)
    {
      Logger.ex("Got exception trying to get image from persistent cache:", e);
    }
    
    return bitmap;
  }
  
  public static Bitmap getImage(byte[] imageData, int sampleSize)
  {
    Bitmap bitmap = null;
    try
    {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inSampleSize = sampleSize;
      bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
    }
    catch (OutOfMemoryError e)
    {
      byteArrayCrash();
      throw e;
    }
    catch(Exception e)
    {
      Logger.ex("Got exception trying to get image from persistent cache:", e);
    }
    
    return bitmap;
  }
  
  public static Bitmap getImage(File cache, String key) throws OutOfMemoryError
  {
	Bitmap bitmap = null;
	InputStream inputStream = null;
	try
	{
		inputStream = FileManager.getFileInformation(cache, key).getInputStream();
		BitmapFactory.Options options = new BitmapFactory.Options();
    	// The first pass reads only the dimensions into options and allocates no pixels.
    	options.inJustDecodeBounds = true;
    	BitmapFactory.decodeStream(inputStream, null, options);

    	int scale = 1;
    	// Doubles the sample size while halving again would still cover the screen in both axes.
    	// For a 4000x3000 image on a 1000x800 screen, scale 1 passes (2000, 1500), then scale 2
    	// stops (1000 passes but 750 < 800), so the image decodes at 2000x1500.
    	while (options.outWidth/scale/2 >= screenWidth && options.outHeight/scale/2 >= screenHeight) {
    	   scale *= 2;
    	}

    	// The bounds pass consumed the stream, so a fresh one is opened for the real decode.
    	closeQuietly(inputStream);
    	inputStream = FileManager.getFileInformation(cache, key).getInputStream();
    	BitmapFactory.Options o2 = new BitmapFactory.Options();
    	o2.inSampleSize = scale;
    	bitmap = BitmapFactory.decodeStream(inputStream, null, o2);
	}
	catch (OutOfMemoryError e)
    {
		streamCrash();
		throw e;
    }
    catch(Exception e)
    {
      Logger.ex("Got exception trying to get image from persistent cache:", e);
    }
    finally
    {
      closeQuietly(inputStream);
    }
    
    return bitmap;
  }
  
  public static Bitmap getImage(InputStream inputStream) throws OutOfMemoryError
  {
    Bitmap bitmap = null;
    try
    {
      bitmap = BitmapFactory.decodeStream(inputStream);
    }
    catch (OutOfMemoryError e)
    {
      streamCrash();
      throw e;
    }
    catch(Exception e)
    {
      Logger.ex("Got exception trying to get image from persistent cache:", e);
    }
    
    return bitmap;
  }
  
  
  public static synchronized String getStats()
  {
    return "Byte Array Crashes: " + byteArrayCrashes + "\tInput Stream Crashes: " + inputStreamCrashes;
  }
  
  public static synchronized void reset()
  {
    byteArrayCrashes = 0;
    inputStreamCrashes = 0;
  }
}
