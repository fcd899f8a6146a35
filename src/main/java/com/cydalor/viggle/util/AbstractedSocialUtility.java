/*
 * Wraps Facebook and Twitter login, logout and posting behind one object tied to a show id. Each
 * login or post stores the caller's listener in a field, and the inner callback reads that field
 * when the result arrives, so onDestroy can detach listeners still waiting. Posts mark their
 * network as pending. onPostComplete clears that mark and picks a success or failure toast from
 * the two pending flags and one failure flag that both networks share. The hosting activity must
 * forward onNewIntent and onActivityResult so the wrapped utilities receive them.
 */
package com.cydalor.viggle.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cydalor.viggle.facebook.FacebookUtility;
import com.cydalor.viggle.model.ShowDetails;
import com.cydalor.viggle.toast.ButteryToast;

public class AbstractedSocialUtility {

    /**
     * The listeners are kept in fields rather than captured by the callbacks so that onDestroy can
     * null them. Each is cleared after its first result, so a second result for the same call
     * finds null and notifies no one.
     */
    private SocialListener facebookLoginListener;
    private SocialListener twitterLoginListener;
    private SocialListener facebookPostListener;
    private SocialListener twitterPostListener;

    private FacebookUtility facebookUtil;
    private TwitterUtility twitterUtil;

    /**
     * Each flag is true from the start of a post until that post's callback reaches
     * onPostComplete. The success toast waits until both are false.
     */
    private boolean pendingFacebookPost = false;
    private boolean pendingTwitterPost = false;
    /**
     * Shared by both networks, so a Facebook failure also suppresses the success toast for a
     * Twitter post that is still running.
     */
    private boolean postFailed = false;

    /**
     * Sent with every share event so that uploaded events carry the show this instance was built
     * for.
     */
    private String showId;

    /**
     * Used only for toasts, which can show after the posting activity is gone.
     */
    private Context applicationContext;

    public AbstractedSocialUtility(Context applicationContext, String showId) {
        this.showId = showId;
        facebookUtil = new FacebookUtility(applicationContext);
        twitterUtil = new TwitterUtility(applicationContext);

        this.applicationContext = applicationContext;
    }

    public void onDestroy() {
        facebookLoginListener = null;
        twitterLoginListener = null;
        facebookPostListener = null;
        twitterPostListener = null;
    }

    public void onNewIntent(Intent intent) {
        twitterUtil.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        facebookUtil.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * If this is called again before the first login finishes, the field is overwritten. The first
     * result then goes to the newer listener and clears it, leaving nothing for the second result.
     */
    public void facebookLogin(Activity currentActivity, final SocialListener onLoginListener) {

        facebookLoginListener = onLoginListener;

        facebookUtil.logIn(currentActivity, new FacebookUtility.FacebookListener() {

            @Override
            public void onSuccess() {
                postSuccess(facebookLoginListener);
                facebookLoginListener = null;
            }

            @Override
            public void onFailure(String failureReason) {
                postFailure(facebookLoginListener);
                facebookLoginListener = null;
            }
        });
    }

    public void twitterLogin(Activity currentActivity, String activityCallbackURL, final SocialListener onLoginListener) {

        twitterLoginListener = onLoginListener;

        twitterUtil.logIn(currentActivity, activityCallbackURL, new TwitterUtility.TwitterListener() {

            @Override
            public void onSuccess() {
                postSuccess(twitterLoginListener);
                twitterLoginListener = null;
            }

            @Override
            public void onFailure(String failureReason) {
                postFailure(twitterLoginListener);
                twitterLoginListener = null;
            }
        });
    }

    /**
     * Static, so logout needs no instance. It builds a throwaway FacebookUtility from the given
     * context.
     */
    public static void facebookLogout(Context applicationContext) {
        FacebookUtility localFacebookUtil = new FacebookUtility(applicationContext);
        localFacebookUtil.logOut(applicationContext);
    }

    public static void twitterLogout(Context applicationContext) {
        TwitterUtility localTwitterUtil = new TwitterUtility(applicationContext);
        localTwitterUtil.logOut();
    }

    /**
     * The share event is uploaded only on success. The listener is always notified before
     * onPostComplete shows any toast.
     */
    public void postToFacebook(final String message, final SocialListener facebookPostListener) {

        // Post the facebook message to the user's timeline
        this.facebookPostListener = facebookPostListener;
        pendingFacebookPost = true;

        facebookUtil.postToProfile(
                message,
                new FacebookUtility.FacebookListener() {

                    @Override
                    public void onSuccess() {
                        EventUploader.postSocialShareEvent(
                                EventUploader.SocialEventCode.SOCIAL_EVENT_CODE_FACEBOOK_POST,
                                showId,
                                message);
                        // The qualifier is needed because the parameter shadows the field. Reading
                        // the field means a listener nulled by onDestroy is skipped.
                        postSuccess(AbstractedSocialUtility.this.facebookPostListener);
                        AbstractedSocialUtility.this.facebookPostListener = null;
                        onPostComplete(PostType.FACEBOOK);
                    }

                    @Override
                    public void onFailure(String failureReason) {
                        postFailure(AbstractedSocialUtility.this.facebookPostListener);
                        AbstractedSocialUtility.this.facebookPostListener = null;
                        // postFailed is reset once no post is pending. Until then, every later
                        // completion on this instance shows the failure toast.
                        postFailed = true;
                        onPostComplete(PostType.FACEBOOK);
                    }
                });
    }

    /**
     * Same flow as the two-argument overload, except that showDetails is passed to postToProfile
     * along with the message.
     */
    public void postToFacebook(final String message, ShowDetails showDetails, final SocialListener facebookPostListener) {

        // Post the facebook message to the user's timeline
        this.facebookPostListener = facebookPostListener;
        pendingFacebookPost = true;

        facebookUtil.postToProfile(
                message,
                showDetails,
                new FacebookUtility.FacebookListener() {

                    @Override
                    public void onSuccess() {
                        EventUploader.postSocialShareEvent(
                                EventUploader.SocialEventCode.SOCIAL_EVENT_CODE_FACEBOOK_POST,
                                showId,
                                message);
                        postSuccess(AbstractedSocialUtility.this.facebookPostListener);
                        AbstractedSocialUtility.this.facebookPostListener = null;
                        onPostComplete(PostType.FACEBOOK);
                    }

                    @Override
                    public void onFailure(String failureReason) {
                        postFailure(AbstractedSocialUtility.this.facebookPostListener);
                        AbstractedSocialUtility.this.facebookPostListener = null;
                        postFailed = true;
                        onPostComplete(PostType.FACEBOOK);
                    }
                });
    }

    /**
     * Mirrors the Facebook flow but drives pendingTwitterPost and uploads a Twitter share event
     * with the tweet text.
     */
    public void postToTwitter(final String tweet, final SocialListener twitterPostListener) {

        // Post the selected tweet to the user's timeline
        this.twitterPostListener = twitterPostListener;
        pendingTwitterPost = true;

        twitterUtil.tweet(
                tweet,
                new TwitterUtility.TwitterListener() {

                    @Override
                    public void onSuccess() {
                        EventUploader.postSocialShareEvent(
                                EventUploader.SocialEventCode.SOCIAL_EVENT_CODE_TWITTER_POST,
                                showId,
                                tweet);
                        postSuccess(AbstractedSocialUtility.this.twitterPostListener);
                        AbstractedSocialUtility.this.twitterPostListener = null;
                        onPostComplete(PostType.TWITTER);
                    }

                    @Override
                    public void onFailure(String failureReason) {
                        postFailure(AbstractedSocialUtility.this.twitterPostListener);
                        AbstractedSocialUtility.this.twitterPostListener = null;
                        postFailed = true;
                        onPostComplete(PostType.TWITTER);
                    }
                });
    }

    /**
     * Synchronized so that callbacks from both networks update the flags one at a time. For
     * example, both posts start: Facebook fails, which clears its flag and shows the failure
     * toast, and postFailed stays set because Twitter is pending. Twitter then succeeds: the
     * success toast is skipped, the failure toast shows again, and postFailed resets.
     */
    private synchronized void onPostComplete(PostType postType) {
        switch (postType) {
            case FACEBOOK:
                pendingFacebookPost = false;
                break;

            case TWITTER:
                pendingTwitterPost = false;
                break;
        }

        // With only one network posting, its success leaves both flags false, so the success toast
        // shows at once.
        if (!pendingFacebookPost && !pendingTwitterPost && !postFailed) {
            ButteryToast.show(applicationContext, "Successfully posted!", Toast.LENGTH_LONG);
        }

        if (postFailed) {
            ButteryToast.show(applicationContext, "Post not successful!", Toast.LENGTH_LONG);
        }

        // Resetting only when both networks are idle lets the next round of posts start without an
        // earlier failure.
        if (!pendingFacebookPost && !pendingTwitterPost) {
            postFailed = false;
        }
    }

    /**
     * The null check covers listeners already consumed or detached by onDestroy.
     */
    private void postSuccess(SocialListener socialListener) {
        if (socialListener != null) {
            socialListener.onSuccess();
        }
    }

    private void postFailure(SocialListener socialListener) {
        if (socialListener != null) {
            socialListener.onFailure();
        }
    }

    /**
     * Callers get no reason on failure: the failureReason strings from the utilities are dropped
     * here.
     */
    public static interface SocialListener {
        public void onSuccess();
        public void onFailure();
    }

    /**
     * Selects which pending flag onPostComplete clears.
     */
    private enum PostType {
        FACEBOOK,
        TWITTER
    }

}
