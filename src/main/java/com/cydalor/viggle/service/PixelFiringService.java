/*
 * Fires tracking-pixel URLs. Callers add URLs to a shared static list, and each start of the
 * service drains that list oldest first. Every URL goes to its own background task, which sends a
 * GET and logs only the HTTP status.
 */
package com.cydalor.viggle.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.cydalor.viggle.util.ViggleLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Vector;

public class PixelFiringService extends Service {

	public static String TAG = "PixelFiringService";
	
	public static String EXTRA_PIXEL_URL = "EXTRA_PIXEL_URL";
	
	// Keeping this a FIFO queue 
	public static List<String> pixelUrls = new Vector<String>();
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	// Add to the front of the queue.
	public synchronized static void addUrl(String url) {
		// Inserting at index 0 pairs with removal from the end: adding A then B gives [B, A], and
		// draining takes A then B.
		pixelUrls.add(0, url);
	}
	
	// Remove from the back of the queue.
	private synchronized String getFromQueue() {
		if (pixelUrls == null || pixelUrls.size() <= 0 ) {
			return null;
		}
		return pixelUrls.remove(pixelUrls.size()-1);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The loop only schedules tasks, so it returns quickly. URLs added after it empties the
		// list wait for the next start.
		while (true) {
			String theurl = getFromQueue();
			if (theurl == null) {
				break;
			}
			loadUrl(theurl);
		}
		// Not sticky: if the process is killed, the service is not restarted, and queued URLs wait
		// for a later start.
		return Service.START_NOT_STICKY;
	}
	
	private void loadUrl(String theurl) {
		AsyncTask<String, Void, Void> loadUrl = new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... params) {
				String theurl = params[0];
				HttpURLConnection httpc = null;
				boolean readerOpen = false;
				boolean inStreamOpen = false;
				BufferedReader reader = null;
				BufferedInputStream in = null;

				try {
					URL url = new URL(theurl);
					httpc = (HttpURLConnection) url.openConnection();
					httpc.setRequestMethod("GET");
					httpc.setDoOutput(false);
					httpc.connect();
					
					// Only the response code is needed.
					ViggleLog.d(TAG, "HTTP STATUS = " + httpc.getResponseCode() + " for URL: " + theurl);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// Network failures are printed and dropped, and the URL is not put back on the
					// list.
					e.printStackTrace();
				} finally {
					try {
						if (httpc != null) {
							httpc.disconnect();
						}
						if (readerOpen) {
							reader.close();
						}
						if (inStreamOpen) {
							in.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		};
		loadUrl.execute(theurl);
	}
}
