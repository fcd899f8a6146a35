package com.cydalor.viggle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cydalor.viggle.activity.LoginActivity;
import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.activity.home.HomeActivityAction;
import com.cydalor.viggle.activity.social.SocialShareActivity;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * A push notification the user opens. The OneSignal stand-in receives no pushes, so the tests call
 * the handler the app gave OneSignal at start-up, as the SDK does when a notification is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Before
    public void startBackend() {
        Backend.start();
    }

    /** Opens a notification with this launch URL or additional data; returns the screen it starts. */
    private static Intent open(String launchUrl, String additionalData) throws Exception {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.action = new OSNotificationAction();
        // Opened is the action type of a tap on the notification itself rather than on one of its
        // buttons.
        result.action.type = OSNotificationAction.ActionType.Opened;
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.launchURL = launchUrl;
        // A null string leaves additionalData null, as for a notification that carries only a
        // launch URL.
        result.notification.payload.additionalData = additionalData == null ? null : new JSONObject(additionalData);

        // The field is static, so get(null) reads it without an instance.
        Field handler = OneSignal.class.getDeclaredField("sOpenedHandler");
        handler.setAccessible(true);
        ((OneSignal.NotificationOpenedHandler) handler.get(null)).notificationOpened(result);
        Application app = RuntimeEnvironment.getApplication();
        // The handler starts its screen itself; the intent is read from the started-activity queue
        // the application shadow keeps.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pagePushOpensThatPageFromHome() throws Exception {
        Backend.signIn();
        // Clears intents queued during sign-in so that open returns the one the notification
        // handler starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        Intent intent = open(null, "{\"page\":\"invite_friends\"}");
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // The page key arrives as the intent's action, which HomeActivity then acts on by starting
        // the share screen.
        assertEquals(HomeActivityAction.INVITE_FRIENDS.type, intent.getAction());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        Backend.awaitTimed(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(SocialShareActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void perkUrlPushOpensTheShowPageFromHome() throws Exception {
        Backend.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        Intent intent = open("perk://viggle/show?tms_id=EP000000010001", null);
        // Resolved through the package manager rather than read with getComponent, so the check
        // passes whether the intent names HomeActivity or only matches its intent filters.
        assertEquals(HomeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        Backend.awaitTimed(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent show = shadowOf(home).getNextStartedActivity();
        assertEquals(ShowPageActivity.class.getName(), show.getComponent().getClassName());
        // The tms_id value in the launch URL's query arrives as the programId extra.
        assertEquals("EP000000010001", show.getStringExtra("programId"));
    }

    @Test
    public void pushOpenedWhileSignedOutGoesToSignIn() throws Exception {
        // With no sign-in, the handler's intent goes to LoginActivity and carries the rewards
        // action on it.
        Intent intent = open(null, "{\"page\":\"rewards\"}");
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(HomeActivityAction.OPEN_REWARDS.type, intent.getAction());
    }
}
