/*
 * Serves bitmaps by URL from three tiers: an in-memory table keyed by URL and sample size, a disk
 * cache reached through a lazily built statistics wrapper, and network downloads through
 * InputStreamApiRequestHandler. All state is static and shared: the memory table, a recency queue
 * that decides which memory bitmaps to drop, and a table of waiting listeners per URL and sample
 * size that lets concurrent requests for one URL share a single download. A finished download is
 * written to disk and then decoded once per waiting sample size. When disk writes fail or space
 * has run out, it is decoded straight from bytes in memory instead, and each waiter is then
 * notified and removed. Sample size -1 marks precache requests, which want only the URL back once
 * the file is on disk.
 */
package com.xtremelabs.utilities.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import com.xtremelabs.utilities.Logger;
import com.xtremelabs.utilities.network.ApiException;
import com.xtremelabs.utilities.network.ApiListener;
import com.xtremelabs.utilities.network.NetworkException;
import com.xtremelabs.utilities.network.RequestException;
import com.xtremelabs.utilities.network.requesthandlers.InputStreamApiRequestHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * Every member is static, so there is one cache and one set of pending requests per loaded class.
 * The synchronized methods all lock on the class, which serializes callers and network callbacks
 * that pass through them.
 */
public final class ImageCache {
    private static final String TAG = "ImageCache";
    private static final String CACHE_DIR = "img";// /data/com.package/cache/
                                                  // img
    private static final int CACHE_SIZE = 4;
    /**
     * Queue length at which hit starts pruning entries whose bitmap is no longer in memory. The
     * queue itself can grow past this when all its entries are live.
     */
    private static final int EVICTION_QUEUE_SIZE = 8;
    /**
     * Default limit handed to executeLRU for the disk cache: 50 * 1024 * 1024 = 52,428,800.
     */
    private static final long IMAGE_DEVICE_CACHE_SIZE = 50 * 1024 * 1024;
    /**
     * Sample-size key reserved for precache requests. Listeners under it are string listeners that
     * are told only the URL, and no bitmap is decoded for this key.
     */
    private static final int PRECACHE_SAMPLESIZE = -1;
    /**
     * Created on first use by getCacheWrapper and reused afterwards. getStatistics and
     * removeInvalidFileFromCache read the field directly, so they need it to exist already.
     */
    private static ImageCacheStatisticsWrapper cacheWrapper;
    
    /**
     * Current disk limit; setImageCacheSize changes it, and each download trims the disk cache to
     * it.
     */
    private static long imageCacheSize = IMAGE_DEVICE_CACHE_SIZE;

    /**
     * URL -> sample size -> decoded bitmap; this is the in-memory tier.
     */
    private static Hashtable<String, Hashtable<Integer, Bitmap>> cache = new Hashtable<String, Hashtable<Integer, Bitmap>>();
    /**
     * URL -> sample size -> listeners waiting on that URL. A URL key being present means a
     * download or decode for it is in flight, and later requests use that to join it instead of
     * starting another.
     */
    private static Hashtable<String, Hashtable<Integer, HashSet<ImageCacheResultListener>>> mCacheResultListeners = new Hashtable<String, Hashtable<Integer, HashSet<ImageCacheResultListener>>>();
    /**
     * Recency order of (URL, sample size) pairs: hit moves a pair to the tail, and
     * addImageToLocalCache evicts from the head.
     */
    private static LinkedList<EvictionQueueContainer> evictionQueue = new LinkedList<EvictionQueueContainer>();

    /**
     * When false, debug logs nothing.
     */
    private static boolean isDebuggable = false;

    /**
     * Set a size for the image cache -- anything past this will trigger a
     * cleanup.
     * 
     * @param newLimit
     */
    public static synchronized void setImageCacheSize(long newLimit, final Context applicationContext) {
        // The new limit is stored before the background task runs, so downloads that finish
        // meanwhile already trim to it.
        ImageCache.imageCacheSize = newLimit;
        // Trimming touches the disk, so it runs on an AsyncTask and the setter returns at once; an
        // IOException there is only logged.
        new AsyncTask<Integer, Void, Void>(){
            protected Void doInBackground(Integer... ints) {
                try {
                    final CacheStatisticsWrapper cacheWrapper = getCacheWrapper(applicationContext.getApplicationContext());
                    cacheWrapper.executeLRU(newLimit);
                } catch (IOException e) {
                    Logger.ex(e);
                }
                return null;
            }
        }.execute(0);
       
    }
    
    
    
    /**
     * Memory-only lookup at sample size 1. Unlike getBitmap, it does not touch the recency queue
     * and does not fall back to disk or network.
     */
    public static synchronized Bitmap getBitmapDirectlyFromCache(String url) {
        return getBitmapDirectlyFromCache(url, 1);
    }

    /**
     * Returns null when either the URL or that sample size is absent from memory.
     */
    public static synchronized Bitmap getBitmapDirectlyFromCache(String url, int sampleSize) {
        if (cache.containsKey(url)) {
            Hashtable<Integer, Bitmap> sampleSizes = cache.get(url);
            if (sampleSizes.containsKey(sampleSize)) {
                return sampleSizes.get(sampleSize);
            }
        }

        return null;
    }

    /**
     * Same as the four-argument getBitmap with sample size 1.
     */
    public static synchronized Bitmap getBitmap(final Context applicationContext, final String url,
            final ApiListener<Bitmap> bitmapListener) {
        return getBitmap(applicationContext, url, 1, bitmapListener);
    }

    /**
     * Returns the bitmap at once when it is in memory or readable from disk. Otherwise it returns
     * null and the bitmap arrives later through bitmapListener. The listener's onSuccess is not
     * called on the synchronous paths, so callers must use the return value as well.
     */
    public static synchronized Bitmap getBitmap(final Context applicationContext, final String url, int sampleSize,
            final ApiListener<Bitmap> bitmapListener) {

        // Recording the hit before the lookup puts this pair at the queue tail, so a bitmap added
        // later evicts other pairs ahead of it.
        hit(url, sampleSize);

        Bitmap bitmap;

        if (cache.containsKey(url)) {
            Hashtable<Integer, Bitmap> sampleSizes = cache.get(url);
            if (sampleSizes.containsKey(sampleSize)) {
                bitmap = sampleSizes.get(sampleSize);
                return bitmap;
            }
            
        } 
        
        // A successful disk read also copies the decoded bitmap into memory through
        // addImageToLocalCache.
        bitmap = getImageFromCache(applicationContext, url, sampleSize, bitmapListener);
        
        if (bitmap == null) {
            // addListener returns a listener only for the first request on this URL. For later
            // requests it returns null and getImageFromNetwork starts nothing, so the waiter is
            // served by the download already running.
            ApiListener<Bitmap> listener = addListener(url, sampleSize, bitmapListener);
            getImageFromNetwork(applicationContext, url, listener);
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Registers bitmapListener as waiting on url at sampleSize. Example: a first request for URL A
     * at size 2 creates A -> {2 -> {L1}} and returns a fresh getListener(A, 2) to drive the
     * download; a second request at size 4 adds A -> {4 -> {L2}} and returns null.
     */
    private static ApiListener<Bitmap> addListener(String url, int sampleSize, ApiListener<Bitmap> bitmapListener) {
        if (mCacheResultListeners.containsKey(url)) {
            ImageCacheResultListener cacheResultListener = ImageCacheResultListener.getBitmapListener(bitmapListener, url);
            Hashtable<Integer, HashSet<ImageCacheResultListener>> sampleSizes = mCacheResultListeners.get(url);
            // A URL entry left with no sample sizes is treated as stale. It is dropped, and the
            // code falls through to register a new download.
            if(sampleSizes.isEmpty()) {
                mCacheResultListeners.remove(url);
            } else {
                if(sampleSizes.containsKey(sampleSize)) {
                    HashSet<ImageCacheResultListener> cacheResultListeners = sampleSizes.get(sampleSize);
                    cacheResultListeners.add(cacheResultListener);
                } else {
                    HashSet<ImageCacheResultListener> cacheResultListeners = new HashSet<ImageCacheResultListener>();
                    cacheResultListeners.add(cacheResultListener);
                    sampleSizes.put(sampleSize, cacheResultListeners);
                }
                return null;
            }
        }
        
        // The returned listener carries this first sample size. Once the file is on disk, however,
        // precacheSuccess serves every sample size registered by then.
        ApiListener<Bitmap> listener = getListener(url, sampleSize);
        HashSet<ImageCacheResultListener> cacheResultListeners = new HashSet<ImageCacheResultListener>();
        Hashtable<Integer, HashSet<ImageCacheResultListener>> sampleSizes = new Hashtable<Integer, HashSet<ImageCacheResultListener>>();
        cacheResultListeners.add(ImageCacheResultListener.getBitmapListener(bitmapListener, url));
        sampleSizes.put(sampleSize, cacheResultListeners);
        mCacheResultListeners.put(url, sampleSizes);
        
        return listener;
    }
    /**
     * Moves (url, sampleSize) to the tail of the recency queue. contains and remove use
     * EvictionQueueContainer's equals, so a new container matches an existing entry only through
     * that method.
     */
    private static synchronized void hit(String url, int sampleSize) {
        
        Iterator<EvictionQueueContainer> iterator = evictionQueue.iterator();
        // Pruning drops entries whose bitmap is gone from memory and stops as soon as the queue is
        // under eight or the scan ends. Live entries are kept, so a queue of eight live pairs is
        // left as it is. Example: eight entries with a stale head lose the head, reach seven and
        // stop.
        while(evictionQueue.size() >= EVICTION_QUEUE_SIZE && iterator.hasNext()) {
            EvictionQueueContainer evictionQueueContainer = iterator.next();
            String toPopUrl = evictionQueueContainer.getUrl();
            int toPopSampleSize = evictionQueueContainer.getSampleSize();
            if (cache.containsKey(toPopUrl)) {
                Hashtable<Integer, Bitmap> sampleSizes = cache.get(toPopUrl);
                if(!sampleSizes.containsKey(toPopSampleSize)) {
                    iterator.remove();
                }
            } else {
                iterator.remove();
            }
        }
        
        
        EvictionQueueContainer evictionQueueContainer = new EvictionQueueContainer(url, sampleSize);
        
        // Removing then re-adding moves an existing pair to the tail instead of adding a second
        // copy.
        if (evictionQueue.contains(evictionQueueContainer)) {
            evictionQueue.remove(evictionQueueContainer);
            evictionQueue.add(evictionQueueContainer);
        } else {
            evictionQueue.add(evictionQueueContainer);
        }
    }

    /**
     * Clears the queue, the memory table and the whole disk cache. Bitmaps are dropped from the
     * table without recycle, and pending listeners stay in place.
     */
    public static synchronized void invalidateAllBitmaps(final Context applicationContext) throws IOException{
        // make all bitmaps get reloaded by clearing the hashmap
        evictionQueue.clear();
        cache.clear();
        getCacheWrapper(applicationContext).removeAll();
    }

    /**
     * This doesn't clear bitmaps that are written on the device.
     * 
     * @param applicationContext
     */
    public static synchronized void invalidateBitmapsInMemory(final Context applicationContext){
   
            // Each bitmap is recycled before the table is cleared, including ones already handed
            // to callers, so those must not be drawn afterwards.
            for (Hashtable<Integer, Bitmap> ht : cache.values()) {
                for (Bitmap bitmap : ht.values()) {
                    bitmap.recycle();
                }
            }
            
            evictionQueue.clear();
            cache.clear();
    }

    /**
     * will notify the listener once the bitmap has been added to the cache.
     * 
     * @param applicationContext
     * @param url
     * @param outsideListener
     */
    public static synchronized void precacheBitmapAndNotifyWhenComplete(final Context applicationContext,
            final String url,
            final ApiListener<String> outsideListener) {
        // The reserved key keeps precache waiters apart from bitmap waiters in the pending table.
        final int sampleSize = PRECACHE_SAMPLESIZE;
        
        // This puts a (url, -1) pair in the queue. Since no bitmap is ever stored under -1, hit
        // prunes that pair whenever it scans it.
        hit(url, sampleSize);

        // Any sample size of url in memory counts as cached. Success is posted to the thread pool,
        // so the listener runs on a pool thread rather than the caller's.
        if (cache.containsKey(url)) {
            ThreadPool.getInstance().getThreadPool().execute(new Runnable() {
                public void run() {
                    outsideListener.onSuccess(url);
                }
            });
        } else {
            boolean existsInPersistentCache;
            try {
                // A disk failure is reported to the listener as an ApiException, also from the
                // pool, and nothing is registered.
                existsInPersistentCache = getCacheWrapper(applicationContext).exists(url);
            } catch (final IOException e) {
                Logger.ex(e);
                ThreadPool.getInstance().getThreadPool().execute(new Runnable() {
                    public void run() {
                        outsideListener.onFailure(new ApiException("Caching unavailable", e.getMessage()));
                    }
                });
                return;
            }

            if (existsInPersistentCache) {

                ThreadPool.getInstance().getThreadPool().execute(new Runnable() {
                    public void run() {
                        outsideListener.onSuccess(url);
                    }
                });

            } else if (mCacheResultListeners.containsKey(url)) {
                // A download for url is already pending, so this listener joins it under the -1
                // key instead of starting a second request.
                ImageCacheResultListener cacheResultListener = ImageCacheResultListener.getStringListener(outsideListener, url);
                Hashtable<Integer, HashSet<ImageCacheResultListener>> sampleSizes = mCacheResultListeners.get(url);
                if(sampleSizes.containsKey(sampleSize)) {
                    HashSet<ImageCacheResultListener> imageCacheResultListeners = sampleSizes.get(sampleSize);
                    imageCacheResultListeners.add(cacheResultListener);
                } else {
                    HashSet<ImageCacheResultListener> imageCacheResultListeners = new HashSet<ImageCacheResultListener>();
                    imageCacheResultListeners.add(cacheResultListener);
                    sampleSizes.put(sampleSize, imageCacheResultListeners);
                }            
            } else {

                // Bridges the download to the shared notification paths: success reads the file
                // back and notifies each waiter for url, and failure fails them all. It counts as
                // cancelled only when every waiter for url has cancelled.
                final ApiListener<String> listener = new ApiListener<String>() {

                    public void onSuccess(String string) {
                        Logger.v("precacheBitmapAndNotifyWhenComplete onSuccess url " + url);
                        precacheSuccess(applicationContext, url);
                    }

                    public void onFailure(RequestException requestException) {
                        precacheFailure(url, requestException);
                    }

                    public void onFailure(ApiException apiException) {
                        precacheFailure(url, apiException);
                    }

                    public boolean isCancelled() {
                        return checkIsCancelled(url);
                    }
                    
                };

                // Registering before the request is issued means a concurrent request for the same
                // url finds the entry and joins it.
                HashSet<ImageCacheResultListener> hashSet = new HashSet<ImageCacheResultListener>();
                Hashtable<Integer, HashSet<ImageCacheResultListener>> sampleSizes = new Hashtable<Integer, HashSet<ImageCacheResultListener>>();
                hashSet.add(ImageCacheResultListener.getStringListener(outsideListener, url));
                
                sampleSizes.put(sampleSize, hashSet);
                mCacheResultListeners.put(url, sampleSizes);

                // Writes the body to disk, trims the disk cache to the current limit, and only
                // then reports success, which reads the file back for each waiting sample size. A
                // write failure becomes a RequestException for every waiter, and the stream is
                // closed on every path.
                final ApiListener<InputStream> apiListener = new ApiListener<InputStream>() {

                    public void onSuccess(final InputStream inputStream) {
                        try {
                            
                            
                            final CacheStatisticsWrapper cacheWrapper = getCacheWrapper(applicationContext);
                            cacheWrapper.writeInputStream(url, inputStream);
                            // if there is no room, make some room
                            cacheWrapper.executeLRU(imageCacheSize);
                            Logger.v(" precacheBitmapAndNotifyWhenComplete.inputStream.onSuccess of listener (%s)" + url, listener.toString());
                            listener.onSuccess(url);
                        } catch (IOException e) {
                            RequestException requestException = new RequestException("Unable to save to device",
                                    e.getMessage());
                            listener.onFailure(requestException);
                        } finally {
                            
                            if(inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    public void onFailure(ApiException apiException) {
                        Logger.v(" precacheBitmapAndNotifyWhenComplete.inputStream.onFailure of listener (%s)" + url, listener.toString());
                        listener.onFailure(apiException);
                    }

                    public void onFailure(RequestException requestException) {
                        Logger.v(" precacheBitmapAndNotifyWhenComplete.inputStream.onFailure of listener (%s)" + url, listener.toString());
                        listener.onFailure(requestException);
                    }

                    public boolean isCancelled() {
                        return listener.isCancelled();
                    }
                };

                // The request handler calls back on apiListener, which in turn feeds listener.
                InputStreamApiRequestHandler requestHandler = new InputStreamApiRequestHandler(url);
                requestHandler.executeRequest(applicationContext, apiListener);

            }
        }
    }

    /**
     * Precache whose results are ignored: only cancellation is passed through, so once
     * precacheCancelListener reports cancelled and no other waiter remains, the download is seen
     * as cancelled.
     */
    public static synchronized void precacheBitmap(final Context applicationContext,
            final String url,
            final PrecacheCancelListener precacheCancelListener) {
        final ApiListener<String> listener = new ApiListener<String>() {

            public void onSuccess(String string) {

            }

            public void onFailure(RequestException requestException) {

            }

            public void onFailure(ApiException apiException) {

            }

            public boolean isCancelled() {
                return precacheCancelListener.isCancelled();
            }
        };

        precacheBitmapAndNotifyWhenComplete(applicationContext, url, listener);
    }

    /**
     * Checks only the disk cache, not memory. Any IOException, including a failure to build the
     * cache wrapper, yields false.
     */
    public static boolean isCached(final Context applicationContext, final String url){
        boolean cached = false;
        try {
            cached = getCacheWrapper(applicationContext).exists(url);
        } catch (IOException e) {}
        return cached;
    }
    
    /**
     * Fails every waiter for url at every sample size, precache and bitmap alike.
     */
    private static void precacheFailure(String url, NetworkException networkException) {
        returnFailure(url, networkException);
    }

    /**
     * Called once the file for url is on disk. Precache waiters are taken out and told the URL on
     * the thread pool. Each other sample size is then decoded from disk and delivered on this
     * thread, while the class lock is held.
     */
    private static synchronized void precacheSuccess(final Context applicationContext, final String url) {
        Hashtable<Integer, HashSet<ImageCacheResultListener>> sampleSizes = mCacheResultListeners.get(url);
        
        
        if(sampleSizes.containsKey(PRECACHE_SAMPLESIZE)) {
            // Removing the -1 set before notifying means these listeners cannot fire again.
            final HashSet<ImageCacheResultListener> stringListeners = sampleSizes.remove(PRECACHE_SAMPLESIZE);
            if (!stringListeners.isEmpty()) {
                ThreadPool.getInstance().getThreadPool().execute(new Runnable() {

                    public void run() {
                        Iterator<ImageCacheResultListener> stringListenersIterator = stringListeners.iterator();
                        while (stringListenersIterator.hasNext()) {
                            ImageCacheResultListener imageCacheResultListener = stringListenersIterator.next();
                            imageCacheResultListener.onSuccess(url);
                        }
                    }
                });
            }
        }
        
        // If only precache waiters were pending, the URL stops being pending once they are
        // removed.
        if(sampleSizes.isEmpty()) {
            mCacheResultListeners.remove(url);
        }
        
        // iterate over a copy, notifying a listener removes its sample size from the table
        Set<Integer> keySet = new HashSet<Integer>(sampleSizes.keySet());
        Iterator<Integer> iterator = keySet.iterator();
        while(iterator.hasNext()) {
            Integer sampleSize = iterator.next();
            // Each sample size is decoded from disk separately and added to memory; onSuccess then
            // removes that size's listeners from the live table. Example: waiters at sizes 2 and 4
            // cause two decodes, and the URL entry disappears after the second delivery.
            ApiListener<Bitmap> listener = getListener(url, sampleSize);
            Bitmap bitmap = getImageFromCache(applicationContext, url, sampleSize, listener);
            if (bitmap != null) {
                listener.onSuccess(bitmap);
            } else {
                // The file could not be read or decoded, so everyone still waiting on the url is
                // failed and the url is no longer pending.
                mCacheResultListeners.put(url, sampleSizes);
                // The table is put back first because a failed decode may already have dropped the
                // url entry through removeInvalidFileFromCache, and returnFailure finds waiters
                // only through that entry.
                returnFailure(url, new RequestException());
                break;
            }
        }
        
    }

    /**
     * Success here belongs to one sample size, while failure and cancellation apply to the whole
     * url across all its sample sizes.
     */
    private static ApiListener<Bitmap> getListener(String url, int sampleSize) {
        final ApiListener<Bitmap> listener = new ApiListener<Bitmap>() {

            public void onSuccess(Bitmap bitmap) {
                ImageCache.returnSuccess(url, bitmap, sampleSize);
            }

            public void onFailure(RequestException requestException) {
                ImageCache.returnFailure(url, requestException);
            }

            public void onFailure(ApiException apiException) {
                ImageCache.returnFailure(url, apiException);
            }

            public boolean isCancelled() {
                return ImageCache.checkIsCancelled(url);
            }
        };
        return listener;
    }

    /**
     * Takes the listeners out before notifying them, so a second success for the same pair finds
     * an empty set and recycles its bitmap instead.
     */
    private static void returnSuccess(String url, Bitmap bitmap, int sampleSize) {
        
 
        HashSet<ImageCacheResultListener> cacheResultListeners = removeFromCacheResultListeners(url, sampleSize);
          
        returnSuccess(url, bitmap, cacheResultListeners);
    }

    
    /**
     * Notifies every listener in the set; recycles the bitmap if nobody is
     * listening.
     * 
     * @param url
     * @param bitmap
     * @param cacheResultListeners
     */
    private static void returnSuccess(String url, Bitmap bitmap, HashSet<ImageCacheResultListener> cacheResultListeners) {
        if(cacheResultListeners.isEmpty()){
            if(bitmap != null) {
                bitmap.recycle();
            }
            
        } else {
            
            Iterator<ImageCacheResultListener> iterator = cacheResultListeners.iterator();
            while(iterator.hasNext()) {
                
                ImageCacheResultListener imageCacheResultListener = iterator.next();
                // Bitmap listeners get the bitmap and string (precache) listeners get only the
                // URL. For precache waiters the bitmap passed in can be null.
                if(imageCacheResultListener.isBitmapListener()) {
                    imageCacheResultListener.onSuccess(bitmap);
                } else {
                    imageCacheResultListener.onSuccess(url);
                }
            }
        }
    }

    /**
     * Returns true only when no listener for url is still active, including when none are
     * registered. In that case it also drops the url entry, leaving the pending download with no
     * waiters. Example: two waiters, one of them cancelled, gives false; both cancelled gives true
     * and removes url.
     */
    private static synchronized boolean checkIsCancelled(String url) {
        Hashtable<Integer, HashSet<ImageCacheResultListener>> sampleSizes = getListeners(url);
        Set<Integer> keys = sampleSizes.keySet();
        Iterator<Integer> keysIterator = keys.iterator();
        while(keysIterator.hasNext()) {
            Integer sampleSize = keysIterator.next();
            HashSet<ImageCacheResultListener> imageCacheResultListeners = sampleSizes.get(sampleSize);
            Iterator<ImageCacheResultListener> iterator = imageCacheResultListeners.iterator();
            while(iterator.hasNext()) {
                ImageCacheResultListener cacheResultListener = iterator.next();
                if (!cacheResultListener.isCancelled()) {
                    return false;
                }
                
            }
        }
        
        if (mCacheResultListeners.containsKey(url)) {
            mCacheResultListeners.remove(url);
        }
        
        return true;
        
    }

    /**
     * The whole url entry is removed first, so waiters at every sample size are failed once and a
     * later request starts a new download. An exception that is not a RequestException goes to the
     * ApiException overload.
     */
    private static void returnFailure(String url, NetworkException networkException) {
        Hashtable<Integer, HashSet<ImageCacheResultListener>> sampleSizes = removeUrl(url);
        Set<Integer> keySet = sampleSizes.keySet();
        Iterator<Integer> iterator = keySet.iterator();
        while(iterator.hasNext()) {
            Integer sampleSize = iterator.next();
            HashSet<ImageCacheResultListener> cacheResultListeners = sampleSizes.get(sampleSize);
            Iterator<ImageCacheResultListener> cacheResultListenerIterator = cacheResultListeners.iterator();
            while(cacheResultListenerIterator.hasNext()) {
                ImageCacheResultListener cacheResultListener = cacheResultListenerIterator.next();
                if (networkException instanceof RequestException) {
                    cacheResultListener.onFailure((RequestException) networkException);
                } else {
                    cacheResultListener.onFailure((ApiException) networkException);
                }
            }
        }
    }

    
    /**
     * Logs the pending listeners, the memory bitmaps and the recency queue with their counts, plus
     * currentUrl and status when given.
     */
    private static synchronized void debug(String currentUrl, String status) {
        
        if(isDebuggable) {
            
            Logger.debug("\n\n");
            Logger.debug("***************START DEBUG*******************");
            Logger.debug("\n");
            
            Logger.debug("***************START LISTENERS*******************");
            if(currentUrl != null) {
                Logger.debug("currentUrl: " + currentUrl);
            }
            if(status != null) {
                Logger.debug("status: " + status);
            }
            
            int size = 0;
            Set<String> urlKeys = mCacheResultListeners.keySet();
            Iterator<String> urlIterator = urlKeys.iterator();
            while(urlIterator.hasNext()) {
                String url = urlIterator.next();
                Logger.debug("url: " + url);
                Hashtable<Integer, HashSet<ImageCacheResultListener>> sampleSizes = mCacheResultListeners.get(url);
                Set<Integer> sampleSizeKeys = sampleSizes.keySet();
                Iterator<Integer> sampleSizeiterator = sampleSizeKeys.iterator();
                while (sampleSizeiterator.hasNext()) {
                    Integer sampleSize = sampleSizeiterator.next();
                    Logger.debug("\tsampleSize: " + sampleSize);
                    HashSet<ImageCacheResultListener> imageCacheResultListeners = sampleSizes.get(sampleSize);
                    Iterator<ImageCacheResultListener> iterator2 = imageCacheResultListeners.iterator(); 
                    while(iterator2.hasNext()) {
                        ImageCacheResultListener imageCacheResultListener = iterator2.next();
                        Logger.debug("\timageCacheResultListeners: " + imageCacheResultListener);
                        size++;
                    }
                }
            }
            Logger.debug("size: " + size);
            
            Logger.debug("***************END LISTENERS*******************");
            
            Logger.debug("\n");
            
            Logger.debug("***************START CACHE*******************");
            size = 0;
            Set<String> cacheUrlKeys = cache.keySet();
            Iterator<String> cacheUrlIterator = cacheUrlKeys.iterator();
            while(cacheUrlIterator.hasNext()) {
                String cacheUrl = cacheUrlIterator.next();
                Hashtable<Integer, Bitmap> sampleSizes = cache.get(cacheUrl);
                Set<Integer> keySet = sampleSizes.keySet();
                Iterator<Integer> cacheSampleSizeIterator = keySet.iterator();
                while(cacheSampleSizeIterator.hasNext()) {
                    Integer sampleSize = cacheSampleSizeIterator.next();
                    Logger.debug("\tsampleSize: " + sampleSize);
                    Bitmap bitmap = sampleSizes.get(sampleSize);
                    Logger.debug("\tbitmap: " + bitmap);
                    size++;
                }
            }
            Logger.debug("size: " + size);
            Logger.debug("***************END CACHE*******************");
            
            Logger.debug("\n");
            Logger.debug("\n");
            
            Logger.debug("***************START EVICTION QUEUE*******************");
            Iterator<EvictionQueueContainer> iterator = evictionQueue.iterator(); 
            while(iterator.hasNext()){
                EvictionQueueContainer evictionQueueContainer = iterator.next();
                Logger.debug("evictionQueueContainer - url: " + evictionQueueContainer.getUrl() + " sampleSize: " + evictionQueueContainer.getSampleSize());
            }
            Logger.debug("size: " + evictionQueue.size());
            Logger.debug("***************END EVICTION QUEUE*******************");
            
            Logger.debug("\n");
            
            Logger.debug("***************END DEBUG*******************");
            
        }
        
    }
    
    
    /**
     * Returns the live table, not a copy, so callers iterate the shared state. An unknown url gets
     * a fresh empty table that is not stored.
     */
    private static synchronized Hashtable<Integer, HashSet<ImageCacheResultListener>> getListeners(
            String url) {
        if (mCacheResultListeners.containsKey(url)) {
            return mCacheResultListeners.get(url);
        }

        return new Hashtable<Integer, HashSet<ImageCacheResultListener>>();
    }

    /**
     * Remove them so the are not executed more than once!
     * 
     * @param url
     * @param sampleSize
     * @return
     */
    private static synchronized HashSet<ImageCacheResultListener> removeFromCacheResultListeners(String url, int sampleSize) {
        // Example: URL A with sizes {2, 4}. Removing 2 returns its set and leaves A -> {4};
        // removing 4 then empties A, so A itself is dropped. A missing url or size yields an empty
        // set.
        if (mCacheResultListeners.containsKey(url)) {
            Hashtable<Integer, HashSet<ImageCacheResultListener>> sampleSizes = mCacheResultListeners.get(url);
            if(sampleSizes.containsKey(sampleSize)) {
                HashSet<ImageCacheResultListener> removeCacheResultListeners = sampleSizes.remove(sampleSize);
                if(sampleSizes.isEmpty()) {
                    mCacheResultListeners.remove(url);
                }
                return removeCacheResultListeners;
            } else {
                return new HashSet<ImageCacheResultListener>();
            }
        }

        return new HashSet<ImageCacheResultListener>();
    }
    
    /**
     * Evicts from the head of the recency queue until fewer than four URLs remain or the queue
     * runs out, then stores the bitmap and marks it most recent. Example: four URLs with head (B,
     * 2), where B holds only size 2, drops B and stops at three. Evicted bitmaps are only removed
     * from the table; recycle is not called.
     */
    private static synchronized void addImageToLocalCache(String url, Bitmap bitmap, int sampleSize) {
        
        // remove the images queued for death
        while (cache.size() >= CACHE_SIZE && !evictionQueue.isEmpty()) {
            EvictionQueueContainer toPop = evictionQueue.remove();
            String toPopUrl = toPop.getUrl();
            if (cache.containsKey(toPopUrl)) {
                Hashtable<Integer, Bitmap> sampleSizes = cache.get(toPopUrl);
                int toPopSampleSize = toPop.getSampleSize();
                if(sampleSizes.containsKey(toPopSampleSize)) {
                    sampleSizes.remove(toPopSampleSize);
                    if(sampleSizes.isEmpty()) {
                        cache.remove(toPopUrl);
                    }
                }
            }
        }

        if (cache.containsKey(url)) {
            Hashtable<Integer, Bitmap> sampleSizes = cache.get(url);
            sampleSizes.put(sampleSize, bitmap);
        } else {
            Hashtable<Integer, Bitmap> sampleSizes = new Hashtable<Integer, Bitmap>();
            sampleSizes.put(sampleSize, bitmap);
            cache.put(url, sampleSizes);
        }

        // push the new image onto the queue
        hit(url, sampleSize);
    }

    private static Bitmap getImageFromCache(Context context, String url, int sampleSize,
            final ApiListener<Bitmap> bitmapListener) {
        return getImageFromCacheHelper(context, url, sampleSize, bitmapListener);
    }

    /**
     * Returns null, rather than a bitmap, in these cases: the listener is cancelled, the cache
     * wrapper cannot be built, the file is absent or unreadable, or the file does not decode into
     * a bitmap.
     */
    private static Bitmap getImageFromCacheHelper(Context context, String url, int sampleSize,
            final ApiListener<Bitmap> bitmapListener) {
        // A cancelled request skips the disk read entirely.
        if (bitmapListener.isCancelled()) {
            return null;
        }

        final ImageCacheStatisticsWrapper cacheWrapper;
        try {
            cacheWrapper = getCacheWrapper(context);
        } catch (IOException e) {
            bitmapListener.onFailure(new ApiException(e.getMessage(), "Cache error"));
            return null;
        }

        ImageHolder imageHolder = null;

        // An unreadable file returns null without being deleted, so the caller falls through to
        // the network.
        if (cacheWrapper.exists(url)) {
            imageHolder = cacheWrapper.readInputStream(url, sampleSize);

            if (imageHolder == null) {
                Logger.w("File existed but was unreadable. Will redownload! %s", url);
            }
        }

        if (imageHolder == null) {
            return null;
        } else {
            
            
            Bitmap bmp = imageHolder.getBitmap();
            if (bmp == null) {
                // A file that reads but does not decode is removed from disk, along with the
                // memory bitmaps and waiters for url. removeInvalidFileFromCache uses the
                // cacheWrapper field directly and relies on getCacheWrapper above having set it.
                removeInvalidFileFromCache(url);
                return null;
            }
            addImageToLocalCache(url, bmp, sampleSize);
            return bmp;
        }
    }

    /**
     * A null listener means addListener joined an existing download, so no request is made.
     */
    private static void getImageFromNetwork(Context context, String url, ApiListener<Bitmap> bitmapListener) {
        
        if (bitmapListener != null) {
            final ApiListener<InputStream> apiListener = generateNewNetworkApiListener(context, url, bitmapListener);
            InputStreamApiRequestHandler requestHandler = new InputStreamApiRequestHandler(url);
            requestHandler.executeRequest(context, apiListener);
        }

    }

    /**
     * Picks one of three outcomes for a finished download. If every waiter has cancelled, it does
     * nothing. If the disk is known to be full, it decodes in memory. Otherwise it trims the disk
     * cache, writes the file and serves all waiters from it through precacheSuccess.
     */
    private static ApiListener<InputStream> generateNewNetworkApiListener(final Context applicationContext,
            final String url, 
            final ApiListener<Bitmap> bitmapListener) {
        final ApiListener<InputStream> apiListener = new ApiListener<InputStream>() {

            public void onSuccess(final InputStream inputStream) {

                try {

                    if (bitmapListener.isCancelled()) {
                        // nothing to deliver; the stream is closed below
                    } else if (FileManager.wasOutOfSpaceExceptionDetected()) {
                        returnLocalCachingSucess(url, inputStream);
                    } else {
                        // Trimming runs before the write here, so the new file is not among those
                        // considered by this executeLRU call.
                        final CacheStatisticsWrapper cacheWrapper = getCacheWrapper(applicationContext);
                        cacheWrapper.executeLRU(ImageCache.imageCacheSize);
                        
                        cacheWrapper.writeInputStream(url, inputStream);
                        
                        precacheSuccess(applicationContext, url);
                    }

                    
                } catch (IOException ioException) {
                    Logger.ex(ioException);
                    try {
                        // Disk failed, so fall back to decoding in memory for the waiting
                        // listeners, from the start of the download that the write may have read.
                        inputStream.reset();
                        returnLocalCachingSucess(url, inputStream);
                    } catch (IOException e) {
                        RequestException requestException = new RequestException();
                        ImageCache.returnFailure(url, requestException);
                    } catch (OutOfMemoryError outOfMemoryError) {
                        // OutOfMemoryError while decoding is reported with code 1, which sets it
                        // apart from a read failure.
                        RequestException requestException = new RequestException();
                        requestException.setCode(1);
                        ImageCache.returnFailure(url, requestException);
                    }
                } finally {
                    if(inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
               
            }

            // Reads the whole stream into memory once, takes every waiter for url out of the
            // pending table, then decodes the bytes at each waiting sample size. Example: waiters
            // at 1 and 4 give two decodes from the same bytes, each added to memory. Waiters at -1
            // get only the URL, and a size that fails to decode fails just its own listeners.
            private void returnLocalCachingSucess(String url, InputStream inputStream) throws IOException {
                //cache it locally so a copy will exist, then return to return any bitmap data
                byte[] byteArray = CacheStatisticsWrapper.getByteArray(inputStream);
                Hashtable<Integer, HashSet<ImageCacheResultListener>> sampleSizes = removeUrl(url);
                Set<Integer> cacheResultListenerSampleSizeKeys = sampleSizes.keySet();
                Iterator<Integer> cacheResultListenerSampleSizeKeysIterator = cacheResultListenerSampleSizeKeys.iterator();
                while(cacheResultListenerSampleSizeKeysIterator.hasNext()){
                    Integer sampleSize = cacheResultListenerSampleSizeKeysIterator.next();
                    // Integer is unboxed for the comparison, so this is a value test against -1.
                    if(sampleSize != PRECACHE_SAMPLESIZE) {
                        Bitmap bitmap = cacheInputStreamLocally(byteArray, url, sampleSize);
                        
                        if (bitmap != null) {
                            ImageCache.returnSuccess(url, bitmap, sampleSizes.get(sampleSize));
                        } else {
                            for (ImageCacheResultListener cacheResultListener : sampleSizes.get(sampleSize)) {
                                cacheResultListener.onFailure(new RequestException());
                            }
                        }
                    } else {
                        ImageCache.returnSuccess(url, null, sampleSizes.get(sampleSize));
                    }
                }
            }

            // Failures go through the listener from getListener, which fails every waiter for url.
            public void onFailure(ApiException apiException) {
                bitmapListener.onFailure(apiException);
            }

            public void onFailure(RequestException requestException) {
                bitmapListener.onFailure(requestException);
            }

            public boolean isCancelled() {
                return bitmapListener.isCancelled();
            }
        };
        return apiListener;
    }

    /**
     * Removes and returns the url's whole table, or a fresh empty one, so callers can iterate
     * without a null check.
     */
    private static synchronized Hashtable<Integer, HashSet<ImageCacheResultListener>> removeUrl(String url) {
        if (mCacheResultListeners.containsKey(url)) {
            return mCacheResultListeners.remove(url);
        } 
        return new Hashtable<Integer, HashSet<ImageCacheResultListener>>();
    }

    /**
     * Acts only when the file is on disk. It drops every memory bitmap for url, forgets the url's
     * waiters and deletes the file.
     */
    private static synchronized void removeInvalidFileFromCache(String url) {
        if (cacheWrapper.getImageCacher().exists(url)) {
            if (cache.containsKey(url)) {
                cache.remove(url);
            }
            if (mCacheResultListeners.containsKey(url)) {
                mCacheResultListeners.remove(url);
            }
            cacheWrapper.getImageCacher().remove(url);
        }
    }

    /**
     * Decodes the bytes at sampleSize and stores the bitmap in memory only when it is non-null;
     * decode errors propagate to the caller.
     */
    private static Bitmap cacheInputStreamLocally(byte[] bytes, String url, int sampleSize) throws IOException,
            OutOfMemoryError {
        Bitmap bmp = BitmapManager.getImage(bytes, sampleSize);
        if (bmp != null) {
            addImageToLocalCache(url, bmp, sampleSize);
        }
        return bmp;
    }

    /**
     * Falls back to Android/data/<package> under external storage when the platform returns no
     * external cache directory.
     */
    @Deprecated
    private static File getExternalCacheDir(final Context applicationContext) {
        File externalCacheDir = applicationContext.getExternalCacheDir();
        if (externalCacheDir == null) {
            return new File(Environment.getExternalStorageDirectory(), "Android/data/" + applicationContext.getPackageName());
        } else {
            return externalCacheDir;
        }
    }

    /**
     * Built on the first call and reused after that. If construction throws, the field stays null
     * and the next call tries again. Because the method is synchronized, concurrent first calls
     * still create only one instance.
     */
    private static synchronized ImageCacheStatisticsWrapper getCacheWrapper(Context applicationContext) throws IOException {
        if (cacheWrapper == null) {
            final HardDriveImageCacher cache = getHardDriveImageCacher(applicationContext);
            cacheWrapper = new ImageCacheStatisticsWrapper(cache);
        }
        return cacheWrapper;
    }

    /**
     * Uses the external cache directory when storage is mounted and the platform provides that
     * directory, and the internal cache directory otherwise, in both cases with the img
     * subdirectory. Each call builds a new HardDriveImageCacher; the cache wrapper keeps the one
     * from its first call.
     */
    public static HardDriveImageCacher getHardDriveImageCacher(Context applicationContext) throws IOException {
        String state = Environment.getExternalStorageState();
        HardDriveImageCacher cache;
        if (Environment.MEDIA_MOUNTED.equals(state) && applicationContext.getExternalCacheDir() != null) {
            
            File expectedCacheDir = FileManager.join(applicationContext.getExternalCacheDir(), CACHE_DIR);
            
            // This flag is set only on the external-storage branch.
            FileManager.setCacheResults(true);
            cache = new HardDriveImageCacher( expectedCacheDir, "SD CARD IMAGE CACHE");
        } else {
            
            File expectedCacheDir = FileManager.join(applicationContext.getCacheDir(), CACHE_DIR);
            
            cache = new HardDriveImageCacher( expectedCacheDir, "DEVICE IMAGE CACHE");
        }
        return cache;
    }

    /**
     * Needs the cache wrapper to exist already; it is created by the first method here that
     * reaches the disk cache.
     */
    public static String getStatistics() {
        return cacheWrapper.getStats();
    }
}
