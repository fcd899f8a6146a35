/*
 * Keeps images as files in the directory inherited from Cacher, using FileManager for storage so
 * each URL becomes an encoded file name. Writes pass raw bytes or streams through unchanged and
 * return the byte count, or -1 when FileManager is stopped. The read methods open the file through
 * FileManager for its size and an input stream, get a Bitmap from BitmapManager, close the stream,
 * and wrap the image with the file size; a missing file yields null.
 */
package com.xtremelabs.utilities.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.cydalor.viggle.util.ViggleLog;
import com.xtremelabs.utilities.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * HardDriveImageCacher is the implementation of Cacher where the cacher should write the elements to the hard drive.
 */
public class HardDriveImageCacher extends Cacher<ImageHolder> {

    public HardDriveImageCacher(File directory, String cacheName) throws IOException {
        super(directory, cacheName);
    }

    @Override
    public long write(final String url, final InputStream inputStream) throws OutOfMemoryError, IOException {
        return FileManager.saveInputStream(directory, url, inputStream );
    }

    @Override
    public ImageHolder read(String url) throws OutOfMemoryError {
        try {
            FileInformation fileInformation = FileManager.getFileInformation(this.directory, url);
            // The bitmap is obtained by BitmapManager from directory and url rather than from the
            // stream opened above; that stream serves only for the size and is closed once
            // decoding returns.
            Bitmap image = BitmapManager.getImage(this.directory, url);
            BitmapManager.closeQuietly(fileInformation.getInputStream());
            // A decode that yields null falls through to return null, the same as a missing file.
            if (image != null) {
                return new ImageHolder(image, fileInformation.getSize());
            }
        } catch (FileNotFoundException e) {
        }

        return null;
    }

    /**
     * Reads the cached image for the given url; the sample size is currently not applied.
     *
     * @param url
     * @param sampleSize
     * @return ImageHolder
     * @throws OutOfMemoryError
     */
    public ImageHolder read(String url, int sampleSize) throws OutOfMemoryError {
        try {
            FileInformation fileInformation = FileManager.getFileInformation(this.directory, url);

            Logger.debug("fileInformation.size(): "+fileInformation.getSize());
            Bitmap image = BitmapManager.getImage(this.directory, url);
            BitmapManager.closeQuietly(fileInformation.getInputStream());
            if (image != null) {
                return new ImageHolder(image, fileInformation.getSize());
            }
        } catch (FileNotFoundException e) {
        } catch( OutOfMemoryError e ) {
        	// An out-of-memory error is logged with the URL and rethrown rather than turned into
        	// null.
        	ViggleLog.d( "cacher", "CRASHED ON: " + url );
        	throw e;
        }

        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.xtremelabs.utilities.cache.Cacher#readBytes(java.lang.String)
     */
    @Override
    public ImageHolder readBytes(String imageUrl) throws OutOfMemoryError {
        try {
            FileInformation fileInformation = FileManager.getFileInformation(this.directory, imageUrl);
            // Unlike read, the whole file is loaded into a byte array first and the bitmap is
            // decoded from memory; an IOException while reading is printed and null returned.
            byte[] bytes = CacheStatisticsWrapper.getByteArray(fileInformation.getInputStream());
            BitmapManager.closeQuietly(fileInformation.getInputStream());
            Bitmap image = BitmapManager.getImage(bytes);
            if (image != null) {
                return new ImageHolder(image, fileInformation.getSize());
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Point getImageDimensions(String url) {
        try {
            FileInformation fileInformation = FileManager.getFileInformation(this.directory, url);
            InputStream inputStream = fileInformation.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded, so no pixel memory is allocated; width and height come
            // from the options, not from the return value.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            BitmapManager.closeQuietly(inputStream);
            Point imageSize = new Point();
            imageSize.x = options.outWidth;
            imageSize.y = options.outHeight;
            return imageSize;

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long write(String url, byte[] imageByteArray) throws OutOfMemoryError, IOException {
        // The returned count equals the array length, or -1 when FileManager is not running.
        return FileManager.saveByteArray(directory, url, imageByteArray);
    }
}
