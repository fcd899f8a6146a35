package com.cydalor.viggle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydalor.viggle.activity.LoginActivity;
import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.backend.BackendServer;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.modals.ActionModalPopup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test support: the backend replacement from stubs/backend, started once per test JVM on a free
 * loopback port, with the app's request layer pointed at it; a sign-in of its demo user through
 * the sign-in screen; and a wait that lets the main looper run while the app talks to it.
 */
final class Backend {

    private static String url;

    static final String EMAIL = "demo@example.com";
    static final String PASSWORD = "demo-password";

    /**
     * Starts the server, or gives it fresh state, and signs out a user that an earlier test left
     * in the app's controllers.
     */
    static synchronized String start() {
        if (url == null) {
            url = BackendServer.start();
            System.setProperty("viggle.api.url", url);
        }
        PerkUserController.INSTANCE.logoutUser(RuntimeEnvironment.getApplication());
        BackendServer.reset();
        return url;
    }

    /**
     * Signs the demo user in on the sign-in screen and waits until it opens the next screen.
     */
    static LoginActivity signIn() {
        return signIn(EMAIL, PASSWORD);
    }

    /**
     * Signs this user in on the sign-in screen and waits until it opens the next screen.
     */
    static LoginActivity signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_et_email)).setText(email);
        ((EditText) login.findViewById(R.id.activity_login_et_password)).setText(password);
        login.findViewById(R.id.activity_login_button).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    /**
     * Signs the demo user in, opens the screen that sign-in opens and closes the modal its start
     * shows.
     */
    static ActivityController<HomeActivity> openHome() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(signIn()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ActionModalPopup.INSTANCE.dismiss(false);
        return home;
    }

    /**
     * Closes the app's action modal and the screen, if one was opened.
     */
    static void close(ActivityController<?> screen) {
        ActionModalPopup.INSTANCE.dismiss(false);
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * The show page as the TV check-in search opens it.
     */
    static ActivityController<ShowPageActivity> checkinPage(String tmsId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPageActivity.class)
                .putExtra("programId", tmsId)
                .putExtra("is_manual_check_in", true)
                .putExtra("check_in_type", AnalyticsManager.CheckinType.TV)
                .putExtra("referer", AnalyticsManager.Referrer.CHECK_IN_SHOW);
        return Robolectric.buildActivity(ShowPageActivity.class, intent).setup().visible();
    }

    /**
     * The text of the text view with this id on the screen.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The first view of this type in the tree under root (root included), or null.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Closes the app's popup window and its queued notifications, which the app's singletons keep
     * from an earlier test.
     */
    static void closePopups() {
        com.cydalor.viggle.modals.ActionModalPopup.INSTANCE.dismiss(false);
        com.cydalor.viggle.modals.TimedNotificationPopup.INSTANCE.dismissAllNotifications();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts shown in the app's popup window (action modals and timed notifications), joined;
     * empty while it is not showing.
     */
    static String popupText() {
        PopupWindow popup = shownPopup();
        StringBuilder texts = new StringBuilder();
        if (popup != null) {
            collectTexts(popup.getContentView(), texts);
        }
        return texts.toString();
    }

    /**
     * The view showing this text in the app's popup window, or null.
     */
    static android.view.View popupView(String text) {
        PopupWindow popup = shownPopup();
        return popup != null ? findText(popup.getContentView(), text) : null;
    }

    /**
     * Clicks the view showing this text in the app's popup window; false when none shows it.
     */
    static boolean clickInPopup(String text) {
        android.view.View view = popupView(text);
        return view != null && view.performClick();
    }

    private static void collectTexts(android.view.View view, StringBuilder texts) {
        if (view instanceof android.widget.TextView && view.getVisibility() == android.view.View.VISIBLE) {
            texts.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static android.view.View findText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Like await, but also moves the main looper's clock on by 100 ms each round, for the app's
     * delayed steps (Handler.postDelayed), which the paused looper otherwise never reaches.
     */
    static void awaitTimed(BooleanSupplier condition) {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * The view with this id in the app's popup window (action modals, timed notifications) while
     * it shows, else null.
     */
    static View popupView(int id) {
        PopupWindow popup = shownPopup();
        return popup != null ? popup.getContentView().findViewById(id) : null;
    }

    /**
     * The app's latest popup window while it shows, else null.
     */
    static PopupWindow shownPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    private Backend() {
    }
}
