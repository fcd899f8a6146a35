package com.cydalor.viggle.service;

import android.content.Context;

import com.cydalor.viggle.interfaces.AdDownloadListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs AdDownloadTasks on a fixed pool of three threads, and further tasks wait in the pool's
 * queue.
 */
public class AdDownloadManager {
	
	// ************** Members **************
	// Number of simultaneous requests allowed at the same time
	private static final int NUM_CONCURRENT_REQUESTS = 3; 
	// Instantiating AdDownloadManager
	private static AdDownloadManager instance = null;
	// Thread Executer
	private ExecutorService executorSvc;

	// Singleton pattern
	private AdDownloadManager() {
		// creating new service and specify how many threads allowed to run at the same time using Executors.newFixedThreadPool
		executorSvc = Executors.newFixedThreadPool(NUM_CONCURRENT_REQUESTS);
	}

	// Singleton pattern.
	// Ensure that there is only one instance of this class throughout the application lifecycle
	public final static synchronized AdDownloadManager getInstance() {
		// Synchronized, so concurrent first calls still create only one pool.
		if (instance == null) {
			instance = new AdDownloadManager();
		}
		return instance;
	}

	// Addding task 
	public void addTask(Context context, String adUrl) {
		// A task created without a listener gets no Handler and reports nothing. Its result only
		// lands in AdManager.adMap.
		AdDownloadTask task = new AdDownloadTask(context,adUrl);
		executorSvc.execute(task);
	}
	public void addTask(Context context, String adUrl, AdDownloadListener listener) {
		AdDownloadTask task = new AdDownloadTask(context, adUrl, listener);
		executorSvc.execute(task);
	}
}
