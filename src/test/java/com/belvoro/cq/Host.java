package com.belvoro.cq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What the tests need of the host: running the main looper, reading screens, trapping exits. */
final class Host {
    private Host() {
    }

    /** Lets the main looper run for that long, a frame at a time, so animations play out. */
    static void idle(long millis) {
        for (long done = 0; done < millis; done += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - done)));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(0);
        return activity;
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String nextStartedName(Activity activity) {
        Intent intent = nextStarted(activity);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(int button) {
        dialog().getButton(button).performClick();
        idle(16);
    }

    static WebView webView(MainActivity activity) {
        ViewGroup layout = activity.findViewById(R.id.main_layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof WebView) {
                return (WebView) layout.getChildAt(i);
            }
        }
        throw new AssertionError("no WebView");
    }

    static MainActivity.JsBridge bridge(MainActivity activity) {
        return (MainActivity.JsBridge) shadowOf(webView(activity)).getJavascriptInterface("jsbridge");
    }

    static String lastJs(MainActivity activity) {
        return shadowOf(webView(activity)).getLastEvaluatedJavascript();
    }

    /** MainActivity with its delayed login request done: the LeiDian login view is up. */
    static MainActivity startGame() {
        MainActivity activity = launch(MainActivity.class, null);
        idle(300);
        return activity;
    }

    /** Types the account into the LeiDian login view that is up and presses its login button. */
    static void login(String account) {
        ((EditText) shadowOf(dialog()).getView()).setText(account);
        click(AlertDialog.BUTTON_POSITIVE);
    }

    static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    /** Runs the action and tells whether it ended the app through System.exit. */
    static boolean endsApp(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitTrapped();
            }
        });
        try {
            action.run();
            return false;
        } catch (ExitTrapped e) {
            return true;
        } finally {
            System.setSecurityManager(previous);
        }
    }

    private static final class ExitTrapped extends SecurityException {
    }
}
