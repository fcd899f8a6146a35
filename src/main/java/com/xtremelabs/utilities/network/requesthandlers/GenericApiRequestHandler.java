package com.xtremelabs.utilities.network.requesthandlers;

import android.content.Context;

import com.xtremelabs.utilities.Logger;
import com.xtremelabs.utilities.network.ApiException;
import com.xtremelabs.utilities.network.ApiListener;
import com.xtremelabs.utilities.network.Request;
import com.xtremelabs.utilities.network.RequestCompletionListener;
import com.xtremelabs.utilities.network.RequestException;
import com.xtremelabs.utilities.network.RequestListener;

import org.apache.http.cookie.Cookie;

import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the request that a subclass builds on a background thread and turns its raw result (I)
 * into the data (O) handed to the ApiListener. The listener is called on that background thread.
 */
public abstract class GenericApiRequestHandler<I, O> {

    private static final int THREADS = 4;
    private static final ExecutorService executor = Executors.newFixedThreadPool(THREADS);

    protected abstract Request<?> generateRequest(KeyStore keystore, RequestListener<I> requestListener);

    protected abstract O generateData(I response) throws Exception;

    /**
     * Queues the request. A listener that is cancelled by the time the answer arrives is told
     * nothing.
     */
    public void executeRequest(Context context, final ApiListener<O> apiListener) {
        RequestListener<I> requestListener = new RequestListener<I>() {
            @Override
            public void onSuccess(I result, List<Cookie> cookies) {
                O data;
                try {
                    data = generateData(result);
                } catch (Exception e) {
                    apiListener.onFailure(new ApiException("Unable to handle the response", e.getMessage()));
                    return;
                }
                apiListener.onSuccess(data);
            }

            @Override
            public void onFailure(RequestException exception) {
                apiListener.onFailure(exception);
            }

            @Override
            public boolean isCancelled() {
                return apiListener.isCancelled();
            }
        };

        final Request<?> request = generateRequest(null, requestListener);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request.executeRequest(new RequestCompletionListener() {
                    @Override
                    public void onComplete() {
                        Logger.v("Request finished: %s", request.getUrl());
                    }
                });
            }
        });
    }
}
