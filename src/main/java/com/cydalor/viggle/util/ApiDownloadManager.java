package com.cydalor.viggle.util;

import android.app.Activity;
import android.os.Handler;

import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.responsehandling.ResponseNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One static pool shared by the whole app. A listener is called only while its request is still in
 * requestList, so removing the entry is what cancels delivery.
 */
public class ApiDownloadManager {
    private static final int MIN_THREADS_IN_POOL = 5; // the amount of threads the pool will always keep
                                                      // NOTE that threads are not created immediately
    private static final int MAX_RUNNING_THREADS = 8; // the max amount of threads a pool can create at a time
    /**
     * In seconds. Idle threads above the five core threads end after 30 seconds.
     */
    private static final int THREAD_TIMEOUT = 30;

    /**
     * Holds 40 tasks (8 * 5). ThreadPoolExecutor adds threads beyond the first 5 only once this
     * queue is full. With 8 threads busy and 40 queued, execute throws RejectedExecutionException.
     */
    private static ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(MAX_RUNNING_THREADS * 5);
    private static HashMap<ApiRequest, ApiRequestReferences> requestList = new HashMap<ApiRequest, ApiRequestReferences>();
    private static HashMap<Activity, List<ApiRequest>> activityToRequestMap = new HashMap<Activity, List<ApiRequest>>();
    /**
     * Bound to the main looper, so listeners always run on the UI thread.
     */
    private static Handler handler = new Handler(ViggleApp.getAppContext().getMainLooper());

    private static ThreadPoolExecutor executor =
            new ThreadPoolExecutor(
                    MIN_THREADS_IN_POOL, //minimum threads in pool
                    MAX_RUNNING_THREADS, //maximum running threads
                    THREAD_TIMEOUT, //time since last thread usage until thread closure
                    TimeUnit.SECONDS,
                    queue
            );

    /**
     * A single dialog shared by all requests. Any completion or cancel hides it, whichever request
     * showed it.
     */
    private static VProgressDialog pdl = new VProgressDialog(ViggleApp.getAppContext(), "Loading...", true);

    /**
     * schedules an API request to be processed
     *
     * @param apiRequest the API request
     * @throws RejectedExecutionException
     * @deprecated use the scheduleApiRequest with an activity parameter
     */
    @Deprecated
    public static synchronized void scheduleApiRequest(ApiRequest apiRequest) throws RejectedExecutionException {
        // With no listener, the runnable hands the result to ResponseNotifier. It has no activity,
        // so cancelAllRequestsForActivity never reaches it.
        RequestRunnable runnable = new RequestRunnable(apiRequest);
        ApiRequestReferences apiRequestReferences = new ApiRequestReferences(runnable);
        requestList.put(apiRequest, apiRequestReferences);
        execute(apiRequest, runnable);
    }

    /**
     * schedules an API request and the user will be notified using with the listener when the data is returned
     *
     * @param apiRequest the API request
     * @param apiRequestListener the listener that will be called to notify the subscriber that data is available
     * @throws RejectedExecutionException
     */
    public static synchronized void scheduleApiRequest(ApiRequest apiRequest, ApiRequestListener apiRequestListener) throws RejectedExecutionException {
        RequestRunnable runnable = new RequestRunnable(apiRequest, apiRequestListener);
        ApiRequestReferences apiRequestReferences = new ApiRequestReferences(runnable);
        // Registered before execute so that a fast completion finds the entry in callListener.
        requestList.put(apiRequest, apiRequestReferences);
        execute(apiRequest, runnable);
    }

    /**
     * schedules an API request and the user will be notified using with the listener when the data is returned
     *
     * @param apiRequest the API request
     * @param activity the referring activity, used for auto-canceling requests if the activity is destroyed
     * @param apiRequestListener the listener that will be called to notify the subscriber that data is available
     * @throws RejectedExecutionException
     */
    public static synchronized void scheduleApiRequest(ApiRequest apiRequest, Activity activity, ApiRequestListener apiRequestListener) throws RejectedExecutionException {
        // The activity keys activityToRequestMap, which drives cancellation for that activity.
        if (activity == null) {
            throw new IllegalArgumentException("The activity was null when scheduling an API request");
        }
        RequestRunnable runnable = new RequestRunnable(apiRequest, apiRequestListener);
        ApiRequestReferences apiRequestReferences = new ApiRequestReferences(runnable, activity);
        requestList.put(apiRequest, apiRequestReferences);
        addApiRequestToActivity(apiRequest, activity);
        execute(apiRequest, runnable);
        // The dialog shows only if the params hold IS_SHOW_DIALOG equal to "true", ignoring case.
        if(apiRequest.getParams().containsKey("IS_SHOW_DIALOG")
        && apiRequest.getParams().get("IS_SHOW_DIALOG").equalsIgnoreCase("true")){
            pdl.show(activity);
        }
    }

    /**
     * Runs the request on the pool. A request the pool rejects is removed again from requestList
     * and from its activity's list before the exception is rethrown.
     */
    private static void execute(ApiRequest apiRequest, RequestRunnable runnable) throws RejectedExecutionException {
        try {
            executor.execute(runnable);
        } catch (RejectedExecutionException e) {
            ApiRequestReferences apiRequestReferences = requestList.remove(apiRequest);
            if (apiRequestReferences.activity != null) {
                removeApiRequestFromActivity(apiRequest, apiRequestReferences.activity);
            }
            throw e;
        }
    }

    /**
     * Cancels a running API request, its listener will no longer be notified.
     *
     * @param apiRequest the API request
     */
    public static synchronized void cancelApiRequest(ApiRequest apiRequest) {
        // No-op for a request that has already completed or been cancelled.
        if (requestList.containsKey(apiRequest)) {
            ApiRequestReferences apiRequestReferences = requestList.remove(apiRequest);
            // remove only dequeues a task that has not started. A running call finishes, but its
            // result is dropped in callListener because the entry is gone.
            executor.remove(apiRequestReferences.runnable);
            apiRequestReferences.runnable.listener = null;
            if(apiRequestReferences.activity != null) {
                removeApiRequestFromActivity(apiRequest, apiRequestReferences.activity);
            }
            pdl.cancel();
        }
    }

    /**
     * Cancels all PENDING request for an activity
     *
     * @param activity the activity for which to cancel the requests
     */
    public static synchronized void cancelAllRequestsForActivity(Activity activity) {
        // Removing the whole list at once ensures a second call for the same activity does
        // nothing.
        List<ApiRequest> apiRequests = activityToRequestMap.remove(activity);
        if (apiRequests != null) {
            for (ApiRequest apiRequest : apiRequests) {
                // Every request in an activity's list also has a requestList entry, because both
                // maps are cleared together in cancelApiRequest and callListener.
                ApiRequestReferences apiRequestReferences = requestList.remove(apiRequest);
                executor.remove(apiRequestReferences.runnable);
                apiRequestReferences.runnable.listener = null;
            }
            pdl.cancel();
        }
    }

    /**
     * adds the api request to the map
     *
     * @param apiRequest the API request
     * @param activity the activity which made the request
     */
    private static synchronized void addApiRequestToActivity(ApiRequest apiRequest, Activity activity) {
        // This local shadows the static requestList; it is the per-activity list.
        List<ApiRequest> requestList = activityToRequestMap.get(activity);
        if (requestList == null) {
            requestList = new ArrayList<ApiRequest>();
            activityToRequestMap.put(activity, requestList);
        }
        requestList.add(apiRequest);
    }

    /**
     * removes the api request from the activity to api request map
     *
     * @param apiRequest the API request
     * @param activity the activity which made the request
     */
    private static synchronized void removeApiRequestFromActivity(ApiRequest apiRequest, Activity activity) {
        List<ApiRequest> requestList = activityToRequestMap.get(activity);
        if (requestList != null) {
            requestList.remove(apiRequest);
            // Drops empty lists so the map does not keep an Activity key with no requests.
            if (requestList.isEmpty()) {
                activityToRequestMap.remove(activity);
            }
        }
    }

    private static class ApiRequestReferences {
        private Activity activity;
        private RequestRunnable runnable;

        public ApiRequestReferences(RequestRunnable runnable) {
            this.runnable = runnable;
        }

        public ApiRequestReferences(RequestRunnable runnable, Activity activity) {
            this.runnable = runnable;
            this.activity = activity;
        }

    }

    private static class RequestRunnable implements Runnable {
        private ApiRequest apiRequest;
        private ApiRequestListener listener;

        public RequestRunnable(ApiRequest apiRequest) {
            this.apiRequest = apiRequest;
            this.listener = null;
        }

        public RequestRunnable(ApiRequest apiRequest, ApiRequestListener listener) {
            this.apiRequest = apiRequest;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Blocking call made on a pool thread, never on the UI thread.
            final ResponseWrapper wrapper = ServiceManager.doCall(apiRequest);
            if(listener!=null){
                // The listener is handed to the main thread, where callListener checks again for
                // cancellation.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callListener(apiRequest, listener, wrapper);
                    }
                });

            } else {
                ResponseNotifier.addAndNotify(wrapper, apiRequest);
                synchronized (ApiDownloadManager.class) {
                    requestList.remove(apiRequest);
                }
            }
        }
    }

    /**
     * Runs on the main thread and is synchronized with the cancel methods. A request missing from
     * requestList was cancelled, so its result is discarded.
     */
    private static synchronized void callListener(ApiRequest apiRequest, ApiRequestListener listener, ResponseWrapper wrapper){
        if (listener != null && requestList.containsKey(apiRequest)){

            // Errors win: a non-empty error list goes to onApiRequestError, even if the wrapper
            // also carries data.
            if (wrapper.getErrors() != null && wrapper.getErrors().size() > 0) {
                listener.onApiRequestError(wrapper.getErrors());
            } else {
                listener.onDataAvailable(wrapper);
            }
            // Removed only after the listener returns.
            ApiRequestReferences apiRequestReferences = requestList.remove(apiRequest);
            if(apiRequestReferences.activity != null) {
                removeApiRequestFromActivity(apiRequest, apiRequestReferences.activity);
            }
            pdl.cancel();
        }
    }
}
