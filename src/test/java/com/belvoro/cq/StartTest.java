/*
 * Walks the start screens in order: FirstActivity's agreement dialog, MySplashActivity's two
 * images and its first-run dialog, then MainActivity's login view, and PrivacyActivity as the page
 * viewer. Within a test the agreement answer and the first_start flag in the user_data preferences
 * carry over between launches, so later launches see what earlier ones stored.
 */
package com.belvoro.cq;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static com.belvoro.cq.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The agreement gate, the splash, the first-run dialog and the page viewer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String SPLASH = MySplashActivity.class.getName();

    /**
     * Preferences where the splash stores first_start; reading with default true shows whether the
     * flag was ever cleared.
     */
    private static SharedPreferences userData() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_data", 0);
    }

    /**
     * Takes the splash image from the first child of the content view's first child and returns
     * the drawable's resource id; a different nesting breaks the casts.
     */
    private static int shownImage(MySplashActivity splash) {
        ViewGroup layout = (ViewGroup) splash.findViewById(android.R.id.content);
        ImageView image = (ImageView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fromStartToTheLoginView() {
        // With paused frames 16 ms apart, animations advance only as idle moves the clock, so the
        // image times below hold.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        FirstActivity first = launch(FirstActivity.class, null);
        assertNull(nextStarted(first));
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(first.isFinishing());
        Intent toSplash = nextStarted(first);
        assertEquals(SPLASH, toSplash.getComponent().getClassName());

        MySplashActivity splash = launch(MySplashActivity.class, toSplash);
        idle(100);
        // splash_0 shows at 100 ms and splash_1 at 2100 ms, and the first-run dialog only by 4100
        // ms; until then the latest dialog is the agreement, which has no custom view.
        assertEquals(R.drawable.splash_0, shownImage(splash));
        idle(2000);
        assertEquals(R.drawable.splash_1, shownImage(splash));
        assertNull(shadowOf(dialog()).getView());
        idle(2000);
        View firstRun = shadowOf(dialog()).getView();
        assertNotNull(firstRun.findViewById(R.id.btn_ok));

        firstRun.findViewById(R.id.btn_ok).performClick();
        // OK clears first_start and starts MainActivity.
        assertFalse(userData().getBoolean("first_start", true));
        Intent toMain = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        launch(MainActivity.class, toMain);
        idle(300);
        assertTrue(dialog().isShowing());
        assertEquals("雷电账号登录", shadowOf(dialog()).getTitle());

        // The next start goes straight on, and so does the splash once the dialog was accepted.
        assertEquals(SPLASH, nextStartedName(launch(FirstActivity.class, null)));
        // With first_start cleared, the splash goes on to MainActivity within 5 s.
        MySplashActivity again = launch(MySplashActivity.class, null);
        idle(5000);
        assertEquals(MainActivity.class.getName(), nextStartedName(again));
    }

    @Test
    public void decliningTheAgreementLeaves() {
        FirstActivity first = launch(FirstActivity.class, null);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(first.isFinishing());
        // Declining finishes the gate without starting anything, and nothing is remembered: the
        // next launch asks again.
        assertNull(nextStarted(first));
        launch(FirstActivity.class, null);
        assertTrue(dialog().isShowing());
    }

    @Test
    public void firstRunLinksOpenTheViewerAndReturnEndsTheApp() {
        MySplashActivity splash = launch(MySplashActivity.class, null);
        idle(4000);
        View firstRun = shadowOf(dialog()).getView();
        firstRun.findViewById(R.id.user_privacy).performClick();
        Intent toPrivacy = nextStarted(splash);
        assertEquals(PrivacyActivity.class.getName(), toPrivacy.getComponent().getClassName());
        assertEquals("隐私政策", toPrivacy.getStringExtra("title"));
        // The viewer gets its title and address as Intent extras.
        assertEquals("http://localhost:8080/privacy.html", toPrivacy.getStringExtra("url"));

        // Return ends the app through System.exit without clearing first_start.
        assertTrue(endsApp(() -> firstRun.findViewById(R.id.btn_return).performClick()));
        assertTrue(userData().getBoolean("first_start", true));
    }

    @Test
    public void withoutTheLinksTheDialogIsSkipped() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.belvoro.cq").applicationInfo.metaData.remove("FPX_USER_PRIVACY");
        MySplashActivity splash = launch(MySplashActivity.class, null);
        idle(4000);
        assertEquals(MainActivity.class.getName(), nextStartedName(splash));
        assertFalse(userData().getBoolean("first_start", true));
    }

    @Test
    public void theGameOpensThePageViewerWhichShowsItsPage() {
        MainActivity main = startGame();
        bridge(main).openUrl("用户协议", "http://localhost:8080/agreement.html");
        // The bridge's openUrl queues the viewer's start; launching the viewer with that Intent
        // shows the title and loads the address.
        PrivacyActivity viewer = launch(PrivacyActivity.class, nextStarted(main));
        assertEquals("用户协议", ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString());
        WebView page = viewer.findViewById(R.id.privacy);
        assertEquals("http://localhost:8080/agreement.html", shadowOf(page).getLastLoadedUrl());
        viewer.findViewById(R.id.btn_back).performClick();
        assertTrue(viewer.isFinishing());
    }
}
