/*
 * Loads gallery photos at reduced size, rotated upright by their EXIF orientation, shows a dialog
 * when a profile photo cannot be used, and picks a show banner URL. getShowBannerUrl checks for a
 * null or empty list and then lets getBestAspectRatioMatch scan the images of one category.
 * Aspect-ratio differences below 0.01 count as a tie, and a tie is broken by the width closest to
 * the requested one.
 */
package com.cydalor.viggle.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.cydalor.viggle.model.ShowImage;

import java.io.IOException;
import java.util.List;

public class ImageUtils
{
    private static final String TAG = "ImageUtils";

    public static Bitmap getCorrectlyOrientedBitmapFromGallery(String path)
    {
        BitmapFactory.Options options= new BitmapFactory.Options();
        ExifInterface exif= null;
        Bitmap bitmap = null;

        try
        {
            // Decodes at one eighth of each dimension, so a 4000x3000 photo becomes 500x375. It is
            // set before the EXIF read, so it still applies if that read throws.
            options.inSampleSize = 8;
            exif = new ExifInterface(path);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Decoding goes ahead even when EXIF could not be read; the image then comes back
        // unrotated.
        bitmap = BitmapFactory.decodeFile(path, options);

        if (exif!=null)
        {
            logOrientation(exif);

            // Only the rotate-90, 180 and 270 tags give a positive value. Flipped orientations and
            // a missing tag give 0 and leave the bitmap as decoded.
            int rotateValue = getRotateValue(exif);
            if (rotateValue > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotateValue);
                // For 90 or 270 degrees the new bitmap has width and height swapped, for example
                // 500x375 becomes 375x500.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }

        return bitmap;
    }

    public static void displayAlertForInvalidProfilePhoto(final Activity activity)
    {
        // Posting to the UI thread lets callers on background threads show the dialog.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                String msg = "Unable to set profile picture. Please select another photo and try again.";
                new AlertDialog.Builder(activity)
                        .setMessage(msg)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                //do nothing
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    private static void logOrientation(ExifInterface exifInterface)
    {
        int exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

        switch (exifOrientation)
        {
            default:
                break;
        }
    }

    private static int getRotateValue(ExifInterface exif)
    {
        // The default of -1 for a missing tag falls through the switch and yields 0.
        int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        int rotate = 0;

        switch (exifOrientation)
        {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }

        return rotate;
    }

    /**
     * Treats a difference under 0.01 as zero. For example, 1.777 against 1.78 gives 0.003, which
     * counts as an exact match, so width decides between such images.
     */
    private static double epsilon(double aspectRatioDiff)
    {
        //considered within the error bar
        if (aspectRatioDiff < .01)
        {
            return 0;
        }

        return aspectRatioDiff;
    }

    public static String getShowBannerUrl(String category, List<ShowImage> images, double appAspectRatio, double appWidth)
    {
        // Callers get null both for a null list and for an empty one.
        if (images == null || images.isEmpty())
        {
            return null;
        }

        //pick the aspect ratio closest to ideal
        ShowImage bestMatch = getBestAspectRatioMatch(category, appAspectRatio, appWidth, images);

        //return best matching image
        return bestMatch.getUri();
    }

    /**
     * Returns the image of the given category whose aspect ratio and width best match the requested ones
     */
    private static ShowImage getBestAspectRatioMatch(String category, double appAspectRatio, double appWidth, List<ShowImage> images)
    {
        ShowImage bestMatch = null;

        // Both start high so that the first image in the category is always taken.
        double bestDifference = 100000;
        double bestWidthDifference = 100000;

        for (ShowImage si : images)
        {
            if (!si.getCategory().equals(category))
            {
                continue;
            }

            double difference = epsilon(Math.abs(si.getAspectRatio() - appAspectRatio));

            //take the image if it has a better aspect ratio match,
            //or an equally good aspect ratio match with a width closer to the requested one
            if (difference < bestDifference || (difference <= bestDifference && Math.abs(si.getWidth().intValue() - appWidth) < bestWidthDifference))
            {
                bestMatch = si;
                bestWidthDifference = Math.abs(bestMatch.getWidth().intValue() - appWidth);
                bestDifference = epsilon(Math.abs(bestMatch.getAspectRatio() - appAspectRatio));
            }
        }

        // No image had the requested category, so the first image in the list is returned whatever
        // its category.
        if (bestMatch == null)
        {
            //in the case of something going wrong, just return the first one
            return images.get(0);
        }

        return bestMatch;
    }
}
