package com.xtremelabs.utilities.cache;

import com.google.gson.stream.JsonReader;
import com.xtremelabs.utilities.Cacheable;
import com.xtremelabs.utilities.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * This Cacher implementation is for caching objects that implement the
 * Cacheable interface.  It caches objects that are read using a
 * JSonReader.
 *
 * @param <T> The type that this implementation is caching.
 */
public class HardDriveJsonReaderCacher<T extends Cacheable<K>, K> extends Cacher<Cacheable<K>> {

    public HardDriveJsonReaderCacher(File directory, String cacheName) throws IOException {
        super(directory, cacheName);
    }

    @Override
    public long write(final String url, final InputStream inputStream) throws OutOfMemoryError, IOException {
        return FileManager.saveInputStream(directory, url, inputStream);
    }

    /**
     * read is currently unsupported for HardDriveJsonReaderCacher.
     */
    @Override
    public T read(String url) throws OutOfMemoryError {
        // Always throws; use read(url, parseData, callback) instead.
        throw new UnsupportedOperationException("The read method is not implemented for " + this.getClass()
                .getSimpleName());
    }

    /**
     * readBytes is currently unsupported for HardDriveJsonReaderCacher.
     */
    @Override
    public T readBytes(String url) throws OutOfMemoryError {
        throw new UnsupportedOperationException("The read method is not implemented for " + this.getClass()
                .getSimpleName());

    }

    /**
     * This method reads the input stream of the specified url using a JSONReader.
     * Note:  This method should only be used when you know the object type that you will be generating
     * as this method performs the cast for you.
     *
     * @param url                     The url of the file to fetch.
     * @param parseData               The data used in the parsing.  This data is given to the callback.
     * @param constructObjectCallback The callback that will be implement how the object should be created.
     * @return An object that extends Cacheable
     * @throws OutOfMemoryError
     */
    public T read(String url, K parseData, ConstructCacheableObjectCallback<T, K> constructObjectCallback)
            throws OutOfMemoryError {
        // Returns null if the file is missing, cannot be read or cannot be parsed. Read and parse
        // errors are logged, not thrown.
        InputStream stream = null;
        InputStreamReader textBody = null;
        BufferedReader reader = null;
        JsonReader readStream = null;
        T cacheable = null;
        try {
            FileInformation fileInformation = FileManager.getFileInformation(this.directory, url);
            stream = fileInformation.getInputStream();

            // The cached file is always decoded as UTF-8, whatever encoding was used when it was
            // written.
            textBody = new InputStreamReader(stream, "UTF-8");
            reader = new BufferedReader(textBody);
            readStream = new JsonReader(reader);
            // Any IOException from the callback while parsing ends up in the catch below, and null
            // is returned.
            cacheable = constructObjectCallback.constructObject(parseData, readStream);
		} catch (FileNotFoundException e) {
		}  catch (UnsupportedEncodingException e) {
			Logger.ex(e);
		} catch (IOException e) {
			Logger.ex(e);
	    } finally {
			// Wrappers are closed outermost first. Each close has its own try, so one failure
			// doesn't skip the rest.
			if (readStream != null) {
		        try {
			        readStream.close();
				} catch (IOException e) {
					Logger.ex(e);
				}
			}
			if(reader!=null)
			{
				try {
					reader.close();
				} catch (IOException e) {
					Logger.ex(e);
				}
			}
			if (textBody != null) {
				try {
					textBody.close();
				} catch (IOException e) {
					Logger.ex(e);
				}
			}
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					Logger.ex(e);
				}
			}
		}
        return cacheable;
    }

    @Override
    public long write(String url, byte[] imageByteArray) throws OutOfMemoryError, IOException {
        return FileManager.saveByteArray(directory, url, imageByteArray);
    }

    /**
     * In order to create the correct objects that implement Cacheable you must implement the ConstructCacheableObjectCallback
     * which will let the HardDriveJsonReaderCacher know what you want for objects and what data the objects need.
     */
    public static interface ConstructCacheableObjectCallback<T extends Cacheable<K>, K> {


        /**
         * This method does much of the same work that a constructor would do for a Cacheable object.  It also performs
         * all the parsing necessary to create the objects that will be stored in memory.
         *
         * @param parseData  Miscellaneous data that needs to be passed to the callback
         * @param textStream The JSONReader that is used to parse the objects.
         * @return A fully constructed Cacheable object
         * @throws IOException Whenever an error is thrown while reading from the JSONReader.
         */
        public abstract T constructObject(K parseData, JsonReader textStream) throws IOException;
    }
}
