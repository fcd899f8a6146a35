/*
 * Loads images into ImageViews through Glide and passes Glide memory and lifecycle signals on,
 * with every failure logged rather than thrown. Each public loadImage overload fills in defaults
 * where needed, gets a RequestManager from Glide.with for the fragment or activity, and hands it
 * to a private loader. That loader builds the request with the placeholder and a listener that
 * reports to the caller's Callback. A failure in Glide.with goes to one error handler, and a
 * failure while building the request goes to the other. In both handlers a placeholder of -1
 * clears the view, 0 leaves it as is, and any other value is shown as a drawable resource.
 */
package com.cydalor.viggle.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.cydalor.viggle.ViggleApp;
import com.jalsafen.util.PerkLogger;

public class ImageUtil {
    /**
     * The single shared instance, reached through INSTANCE. The private constructor stops any
     * other instance, and the only other field is a constant, so the class holds no per-caller
     * state.
     */
    public static final ImageUtil INSTANCE = new ImageUtil();

    private static final String LOG_TAG = ImageUtil.class.getSimpleName();

    private ImageUtil() {
    }

    // APIs

    public void cancelImageLoading(ImageView imageView) {
        try {
            // Uses the application-level RequestManager rather than one tied to a fragment or
            // activity. Glide's clear cancels any request attached to the view and frees its
            // resource. Any Throwable, Errors included, is logged and kept from the caller.
            Glide.with(ViggleApp.getAppContext()).clear(imageView);
        } catch (Throwable throwable) {
            PerkLogger.logErrorWithCause(LOG_TAG, "There is an error while stopping image loading for the view.", throwable);
        }
    }

    /**
     * These short overloads fill in the defaults, -1 for the placeholder and null for the
     * callback, and each ends in one of the four five-argument public overloads below.
     */
    public void loadImage(Fragment fragment, ImageView target, String url) {
        loadImage(fragment, target, url, -1);
    }

    public void loadImage(FragmentActivity activityContext, ImageView target, Uri url) {
        loadImage(activityContext, target, url, -1);
    }

    public void loadImage(Fragment fragment, ImageView target, String url, int placeholderResId) {
        loadImage(fragment, target, url, placeholderResId, null);
    }

    public void loadImage(FragmentActivity activityContext, ImageView target, Uri url, int placeholderResId) {
        loadImage(activityContext, target, url, placeholderResId, null);
    }

    public void loadImage(FragmentActivity activityContext, ImageView target, String url, Callback callback) {
        loadImage(activityContext, target, url, -1, callback);
    }

    public void loadImage(Fragment fragment, ImageView target, String url, Callback callback) {
        loadImage(fragment, target, url, -1, callback);
    }

    public void loadImage(FragmentActivity activityContext, ImageView target, Uri url, Callback callback) {
        loadImage(activityContext, target, url, -1, callback);
    }

    public void loadImage(Fragment fragment, ImageView target, Uri url, Callback callback) {
        loadImage(fragment, target, url, -1, callback);
    }

    public void loadImage(FragmentActivity activityContext, ImageView target, String url, int placeholderResId,
                          Callback callback) {
        try {
            // Glide.with ties the request to the activity's lifecycle. Only Exception is caught
            // here, so an Error thrown by Glide.with reaches the caller. Exceptions go to the
            // four-argument handler, which sets the placeholder on the view directly because no
            // RequestManager was obtained.
            loadImage(Glide.with(activityContext), target, url, placeholderResId, callback);
        } catch (Exception e) {
            onErrorLoadingImage(target, placeholderResId, callback, e);
        }
    }

    public void loadImage(Fragment fragment, ImageView target, String url, int placeholderResId, Callback callback) {
        try {
            // Same pattern with a fragment-scoped RequestManager, which follows the fragment's
            // lifecycle instead of the activity's.
            loadImage(Glide.with(fragment), target, url, placeholderResId, callback);
        } catch (Exception e) {
            onErrorLoadingImage(target, placeholderResId, callback, e);
        }
    }

    public void loadImage(FragmentActivity activityContext, ImageView target, Uri url, int placeholderResId,
                          Callback callback) {
        try {
            loadImage(Glide.with(activityContext), target, url, placeholderResId, callback);
        } catch (Exception e) {
            onErrorLoadingImage(target, placeholderResId, callback, e);
        }
    }

    public void loadImage(Fragment fragment, ImageView target, Uri url, int placeholderResId, Callback callback) {
        try {
            loadImage(Glide.with(fragment), target, url, placeholderResId, callback);
        } catch (Exception e) {
            onErrorLoadingImage(target, placeholderResId, callback, e);
        }
    }

    /**
     * Asks Glide to clear its memory caches. The activity serves only to reach the Glide
     * singleton.
     */
    public void onLowMemory(FragmentActivity activityWithMemoryContention) {
        try {
            Glide.get(activityWithMemoryContention).onLowMemory();
        } catch (Throwable throwable) {
            PerkLogger.logErrorWithCause(LOG_TAG,
                    "Error while notifying image loading library that device " + "is running low on memory.",
                    throwable);
        }
    }

    public void onLowMemory(Fragment fragmentWithMemoryContention) {
        try {
            Glide.get(ViggleApp.getAppContext()).onLowMemory();
        } catch (Throwable throwable) {
            PerkLogger.logErrorWithCause(LOG_TAG,
                    "Error while notifying image loading library that device " + "is running low on memory.",
                    throwable);
        }
    }

    /**
     * Passes the platform trim level through unchanged, so Glide decides how much to evict for
     * that level.
     */
    public void onTrimMemory(Context context, int level) {
        try {
            Glide.get(context).onTrimMemory(level);
        } catch (Throwable throwable) {
            PerkLogger.logErrorWithCause(LOG_TAG,
                    "Error while notifying image loading library that device " + "is running low on memory.",
                    throwable);
        }
    }

    public void pauseRequests(FragmentActivity activityForWhichRequestsToBePaused) {
        try {
            // The recursive variant also pauses requests from the RequestManagers of child
            // fragments. They stay paused until resumeRequests is called for the same host.
            Glide.with(activityForWhichRequestsToBePaused).pauseRequestsRecursive();
        } catch (Throwable throwable) {
            PerkLogger.logErrorWithCause(LOG_TAG,
                    "Error while notifying image loading library "
                            + "to pause image loading requests for the activity.",
                    throwable);
        }
    }

    public void pauseRequests(Fragment fragmentForWhichRequestsToBePaused) {
        try {
            Glide.with(fragmentForWhichRequestsToBePaused).pauseRequestsRecursive();
        } catch (Throwable throwable) {
            PerkLogger.logErrorWithCause(LOG_TAG,
                    "Error while notifying image loading library "
                            + "to pause image loading requests for the fragment.",
                    throwable);
        }
    }

    /**
     * Counterpart to pauseRequests: restarts the paused requests of this activity and its child
     * fragments.
     */
    public void resumeRequests(FragmentActivity activityForWhichRequestsToBePaused) {
        try {
            Glide.with(activityForWhichRequestsToBePaused).resumeRequestsRecursive();
        } catch (Throwable throwable) {
            PerkLogger.logErrorWithCause(LOG_TAG,
                    "Error while notifying image loading library "
                            + "to resume image loading requests for the activity.",
                    throwable);
        }
    }

    public void resumeRequests(Fragment fragmentForWhichRequestsToBePaused) {
        try {
            Glide.with(fragmentForWhichRequestsToBePaused).resumeRequestsRecursive();
        } catch (Throwable throwable) {
            PerkLogger.logErrorWithCause(LOG_TAG,
                    "Error while notifying image loading library "
                            + "to resume image loading requests for the fragment.",
                    throwable);
        }
    }

    // Implementation Details

    private void loadImage(RequestManager requestManager, final ImageView target, String url, int placeholderResId,
                           final Callback callback) {
        try {
            // The placeholder goes into RequestOptions as given, -1 and 0 included. The special
            // meaning of those two values applies only in the error handlers.
            RequestOptions options = new RequestOptions()
                    .placeholder(placeholderResId);

            // The listener only reports the outcome: onError when the load fails and onSuccess
            // when the drawable is ready. Returning false from both tells Glide the event was not
            // consumed, so Glide still updates the view itself.
            requestManager.load(url).apply(options).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                            boolean isFirstResource) {
                    if (callback != null) {
                        callback.onError();
                    }

                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    if (callback != null) {
                        callback.onSuccess();
                    }

                    return false;
                }
            }).into(target);
        } catch (Throwable throwable) {
            // This catches any Throwable, OutOfMemoryError included. The five-argument handler
            // answers that error by asking Glide to free memory.
            onErrorLoadingImage(target, requestManager, placeholderResId, callback, throwable);
        }
    }

    /**
     * Uri version of the String loader above. The two differ only in the model type passed to
     * load.
     */
    private void loadImage(RequestManager requestManager, final ImageView target, Uri url, int placeholderResId,
                           final Callback callback) {
        try {
            RequestOptions options = new RequestOptions()
                    .placeholder(placeholderResId);

            requestManager.load(url).apply(options).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                            boolean isFirstResource) {
                    if (callback != null) {
                        callback.onError();
                    }

                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    if (callback != null) {
                        callback.onSuccess();
                    }

                    return false;
                }
            }).into(target);
        } catch (Throwable throwable) {
            onErrorLoadingImage(target, requestManager, placeholderResId, callback, throwable);
        }
    }

    @SuppressWarnings("deprecation")
    private void onErrorLoadingImage(ImageView imageView, RequestManager requestManager, int placeholderResId,
                                     Callback callback, Throwable throwable) {
        PerkLogger.logErrorWithCause(LOG_TAG, "Error while downloading image.", throwable);
        // An OutOfMemoryError makes Glide release its memory caches. It uses the view's context
        // when there is one and otherwise the application context.
        if (throwable instanceof OutOfMemoryError) {
            if (imageView != null && imageView.getContext() != null) {
                Glide.get(imageView.getContext()).onLowMemory();
            } else {
                Glide.get(ViggleApp.getAppContext()).onLowMemory();
            }
        }
        // Example: placeholderResId -1 clears the drawable. 0 matches neither branch, so the view
        // keeps what it shows. Any other id is loaded as a resource through the same
        // RequestManager, and all three cases require a non-null view.
        if (placeholderResId == -1 && imageView != null) {
            imageView.setImageDrawable(null);
        } else if (placeholderResId != 0 && placeholderResId != -1 && imageView != null) {
            requestManager.load(Integer.valueOf(placeholderResId)).into(imageView);
        }

        if (callback != null) {
            callback.onError();
        }
    }

    /**
     * Used when Glide.with itself failed, so the placeholder is set with setImageResource instead
     * of through Glide. Unlike the other handler, target must be non-null here unless
     * placeholderResId is 0.
     */
    private void onErrorLoadingImage(ImageView target, int placeholderResId, Callback callback, Exception e) {
        PerkLogger.logErrorWithCause(LOG_TAG, "Error while creating equest manager for loading image.", e);
        if (placeholderResId == -1) {
            target.setImageDrawable(null);
        } else if (placeholderResId != 0) {
            target.setImageResource(placeholderResId);
        }
        if (callback != null) {
            callback.onError();
        }
    }

    /**
     * Outcome of one load: onSuccess comes only from the request listener, while onError can come
     * from the listener or from either error handler.
     */
    public interface Callback {
        void onError();

        void onSuccess();
    }
}
