/*
 * Loads the analytics map JSON bundled in the app assets once, when the shared instance is first
 * created, keeps the parsed object in memory, and writes a copy to the app's private files
 * directory. The asset read runs through loadFromAssets and readFile. A successful parse is then
 * passed to saveAnalyticsMap, which sets any existing copy aside as a temp file until the new
 * write succeeds. Callers read the in-memory object through getAnalyticsMap, not the file on disk.
 */
package com.cydalor.viggle.analytics;

import android.content.Context;
import android.content.res.AssetManager;

import com.cydalor.viggle.util.ViggleLog;
import com.google.common.annotations.VisibleForTesting;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AnalyticsMapManager class caches the analytics_map.json from
 * assets directory to local internal storage at start up. It also
 * provides a convenient way to get the local json file.
 */
public class AnalyticsMapManager {

	/*----------------------------------------------------------------------------------------------
	 * Static Members 
	 *--------------------------------------------------------------------------------------------*/
	private static AnalyticsMapManager sInstance;
	
	/**
	 * Creates the instance lazily on the first call, doing the asset read and file write on the
	 * calling thread. Later calls return the same object and ignore their context argument.
	 */
	public static AnalyticsMapManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AnalyticsMapManager(context);
		}
		return sInstance;
	}
	
	/**
	 * After this, the next getInstance builds a new instance, which re-reads the asset and
	 * rewrites the local copy.
	 */
	@VisibleForTesting
	static void clearInstance() {
		sInstance = null;
	}
	
	/*----------------------------------------------------------------------------------------------
	 * Instance Members 
	 *--------------------------------------------------------------------------------------------*/
	private JSONObject mAnalyticsMap = null;

	/**
	 * Only a successfully parsed map is persisted. If the asset is missing or malformed, the field
	 * stays null and any existing local file is left as it was.
	 */
	private AnalyticsMapManager(Context context) {
		mAnalyticsMap = loadFromAssets(context);
		// save the json from the assets directory
		if (mAnalyticsMap != null) {
			saveAnalyticsMap(context, mAnalyticsMap);
		}
	}
	
	/**
	 * Returns the map parsed from the asset at construction, or null when loading failed; it does
	 * not read the local file.
	 */
	public JSONObject getAnalyticsMap() {
		return mAnalyticsMap;
	}
	
	/**
	 * Resolves to analytics_map.json directly under the app's private files directory, the same
	 * file saveAnalyticsMap writes.
	 */
	@VisibleForTesting
	static File getLocalFilePath(Context context) {
		File filesDir = context.getFilesDir();
		return new File(filesDir, "analytics_map.json");
	}
	
	/**
	 * Backup path that holds the previous local copy while a new one is being written.
	 */
	private File getTempLocalFilePath(Context context) {
		File filesDir = context.getFilesDir();
		return new File(filesDir, "analytics_map.json.temp");
	}
	
	/**
	 * Yields null when there is no asset manager, or when the asset cannot be opened or read;
	 * readFile also returns null on a parse failure. The finally block closes the stream on every
	 * path, including the early return.
	 */
	private JSONObject loadFromAssets(Context context) {
		AssetManager assets = context.getAssets();
		InputStream is = null;
		if (assets != null) {
			try {
				is = assets.open("analytics/analytics_map.json", AssetManager.ACCESS_STREAMING);
				return readFile(new InputStreamReader(is));
			} catch (IOException e) {
				ViggleLog.e("AnalyticsMapManager", "Unable top open the analytics_map.json from assets", e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						ViggleLog.w("AnalyticsMapManager", "Error while closing assets manager input stream used for reading analytics map json from assets", e);
					}
				}
			}
		} else {
			ViggleLog.logError("AnalyticsMapManager", "Unable to find assets manager using given context.");
		}
		return null;
	}
	
	/**
	 * Lines are joined with no separator, which still parses because line breaks in JSON are only
	 * whitespace. A JSONException is logged and gives null, while an IOException propagates to
	 * loadFromAssets. Closing the BufferedReader also closes the wrapped reader.
	 */
	private JSONObject readFile(InputStreamReader in) throws IOException {
		BufferedReader reader = null;
		JSONObject jsonObject = null;
		try {
			reader = new BufferedReader(in);
			StringBuilder builder = new StringBuilder();
			String line = null;
			
			line = reader.readLine();
			while (line != null) {
				builder.append(line);
				line = reader.readLine();
			}
			
			jsonObject = new JSONObject(builder.toString());
		} catch (JSONException e) {
			ViggleLog.e("AnalyticsMapManager", "Error while creating JSON array from analytics_map.json", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					ViggleLog.w("AnalyticsMapManager", "Error while closing buffered reader used for reading analytics map json", e);
				}
			}
		}
		return jsonObject;
	}
	
	/**
	 * The steps run in a fixed order: move the existing copy to the temp path, create an empty
	 * file, write, then delete the temp on success or rename it back on failure. For example, if a
	 * write fails halfway, the partial file is replaced by the earlier copy.
	 */
	private void saveAnalyticsMap(Context context, JSONObject object) {
		File localJsonFile = getLocalFilePath(context);
		File tempJsonFile = getTempLocalFilePath(context);
		
		if (localJsonFile.exists()) {
			localJsonFile.renameTo(tempJsonFile);
		}
		
		boolean restoreFromTempFile = false;
		try {
			// createNewFile returns false when the file already exists, for instance if the rename
			// above did not move it. That case is treated like a creation error, and the backup is
			// moved back.
			restoreFromTempFile = !localJsonFile.createNewFile();
		} catch (IOException e) {
			ViggleLog.e("AnalyticsMapManager", "Error while creating the analytics_map.json file in application's files directory", e);
			restoreFromTempFile = true;
		}

		if (restoreFromTempFile) {
			if (tempJsonFile.exists()) {
				tempJsonFile.renameTo(localJsonFile);
			}
			return;
		}
		
		boolean isSuccess = true;
		
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(localJsonFile)));
			writer.write(object.toString());
		} catch (FileNotFoundException e) {
			isSuccess = false;
			ViggleLog.e("AnalyticsMapManager", "Unable top find the analytics_map.json file in application's files directory", e);
		} catch (IOException e) {
			isSuccess = false;
			ViggleLog.e("AnalyticsMapManager", "Error while writing the analytics_map.json file in application's files directory", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					ViggleLog.e("AnalyticsMapManager", "Error while closing the buffered writer stream of analytics_map.json file in application's files directory", e);
				}
			}
		}
		
		// On success the backup is no longer needed. On failure the backup is renamed over the
		// partly written file so the previous map survives.
		if (isSuccess) {
			if (tempJsonFile.exists()) {
				tempJsonFile.delete();
			}
		} else {
			if (tempJsonFile.exists()) {
				tempJsonFile.renameTo(localJsonFile);
			}
		}
	}
}
