/*
 * Drives MainActivity under Robolectric through the Host helpers. Most tests start the game until
 * LdSdkManger's login view is up, then act through that view, the page's jsbridge object or the
 * WebView's clients. They then check the JavaScript evaluated for the page, the log, which views
 * are visible and how many login views have been shown. LdSdkManger decides the outcomes: an empty
 * account fails, any other account logs in, and every payment comes back unpaid.
 */
package com.belvoro.cq;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.shjuhe.sdk.wrapper.ChannelListenerContainer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static com.belvoro.cq.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The game page, its jsbridge and the channel SDK's answers. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    /**
     * Page address the activity loads; the tests expect a numeric v query after it, so they match
     * by prefix or pattern, not by equality.
     */
    private static final String GAME_URL = "http://localhost:8080/index.html";

    /**
     * Counts every LeiDian login view shown so far in the test, picked out by the title
     * LdSdkManger gives it; tests compare counts before and after an action because the total only
     * grows.
     */
    private static int loginViews() {
        return (int) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && "雷电账号登录".equals(shadowOf((AlertDialog) d).getTitle())).count();
    }

    /**
     * State after a logout or switch: the page is reloaded as GAME_URL plus ?v=digits (\Q...\E
     * keeps the URL's dots literal), the page is hidden, the login button is back and a new login
     * view has appeared.
     */
    private static void assertReloadedHiddenAskingLogin(MainActivity main, int loginViewsBefore) {
        assertTrue(shadowOf(webView(main)).getLastLoadedUrl().matches("\\Q" + GAME_URL + "\\E\\?v=\\d+"));
        assertEquals(View.INVISIBLE, webView(main).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_login).getVisibility());
        assertTrue(loginViews() > loginViewsBefore);
    }

    @Test
    public void loginShowsTheGame() {
        MainActivity main = startGame();
        // The game page is loaded but stays hidden until a login succeeds.
        assertTrue(shadowOf(webView(main)).getLastLoadedUrl().startsWith(GAME_URL + "?v="));
        assertEquals(View.INVISIBLE, webView(main).getVisibility());
        login("alice");
        // (?s) lets . cross newlines in the evaluated script; the 32 hex digits are LdSdkManger's
        // MD5 sign of account and login time.
        assertTrue(lastJs(main), lastJs(main).matches(
                "(?s).*window\\.sdkLogin\\.OnUserLogin\\('&userId=alice&token=[0-9a-f]{32}&channel=leidian&v=\\d+'\\).*"));
        assertEquals(View.VISIBLE, webView(main).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_login).getVisibility());
    }

    @Test
    public void anEmptyAccountFailsAndEachRequestAsksAgain() {
        MainActivity main = startGame();
        login("");
        // An empty account is refused, so the page is neither shown nor told of a user.
        assertTrue(logged("登录失败"));
        assertEquals(View.INVISIBLE, webView(main).getVisibility());
        assertFalse(lastJs(main).contains("OnUserLogin"));

        // Each of the three ways to ask for login (bridge call, login button, tap on the main
        // layout) opens one more login view.
        int before = loginViews();
        bridge(main).showSdkLogin();
        assertEquals(before + 1, loginViews());
        main.findViewById(R.id.btn_login).performClick();
        assertEquals(before + 2, loginViews());
        main.findViewById(R.id.main_layout).performClick();
        assertEquals(before + 3, loginViews());
    }

    @Test
    public void logoutFromThePageOrTheLoginViewAsksForLoginAgain() {
        MainActivity main = startGame();
        login("alice");
        int before = loginViews();
        bridge(main).logout();
        assertReloadedHiddenAskingLogin(main, before);

        login("alice");
        assertEquals(View.VISIBLE, webView(main).getVisibility());
        bridge(main).showSdkLogin();
        before = loginViews();
        // The login view's neutral button reports a logout, which must lead to the same reload as
        // the page's own logout.
        click(AlertDialog.BUTTON_NEUTRAL);
        assertReloadedHiddenAskingLogin(main, before);
    }

    @Test
    public void switchAccountHappensOnce() {
        MainActivity main = startGame();
        login("alice");
        int before = loginViews();
        bridge(main).switchAccount();
        // The switch is delayed: nothing happens at 100 ms, and the reload and login view come by
        // 250 ms.
        idle(100);
        assertEquals(before, loginViews());
        idle(150);
        assertReloadedHiddenAskingLogin(main, before);

        login("bob");
        before = loginViews();
        bridge(main).switchAccount();
        // A channel "switch" result that arrives while the delayed switch is pending must still
        // yield exactly one new login view.
        ChannelListenerContainer.getInstance().onResult(10, "switch", null);
        idle(300);
        assertEquals(before + 1, loginViews());
        assertEquals(View.INVISIBLE, webView(main).getVisibility());
    }

    @Test
    public void accountCancellationKeepsTheExtendOrUsesSpid() {
        MainActivity main = startGame();
        bridge(main).openCancellation("{\"role_id\":\"9\"}");
        // Without an extend in the page's JSON, the logged JSON carries extend 1001, and the page
        // is told OnDeleteAccount.
        assertTrue(logged("\"extend\":\"1001\""));
        assertTrue(lastJs(main).contains("window.sdkLogin.OnDeleteAccount();"));
        bridge(main).openCancellation("{\"extend\":\"own\"}");
        // An extend the page supplies is kept, and its JSON is logged unchanged.
        assertTrue(logged("注销成功：{\"extend\":\"own\"}"));
    }

    @Test
    public void payReachesTheChargeViewInFenAndComesBackUnpaid() {
        MainActivity main = startGame();
        login("alice");
        bridge(main).pay("{\"order_id\":\"A-77\",\"amount\":\"12.34\",\"goods_name\":\"钻石\",\"role_id\":\"9\","
                + "\"role_name\":\"hero\",\"server_id\":\"3\",\"server_name\":\"s3\",\"role_level\":\"40\",\"sign\":\"x\"}");
        // 12.34 reaches the charge view as 1234 fen; the unpaid answer is logged, then logged
        // again with the 支付失败 prefix.
        assertTrue(logged("pay failed = unpaid: order A-77, amount 1234 fen"));
        assertTrue(logged("支付失败：pay failed"));
    }

    @Test
    public void roleReportMapsJobAndDataType() {
        MainActivity main = startGame();
        String[][] cases = {{"1", "0", "战士", "start"}, {"2", "1", "法师", "create"}, {"3", "2", "道士", "upgrade"}, {"4", "5", "", null}};
        for (String[] c : cases) {
            // Cleared per case so each check sees only that case's logs.
            ShadowLog.clear();
            bridge(main).sendUserInfo("{\"role_name\":\"hero\",\"server_name\":\"s3\",\"vip_level\":\"2\",\"power\":\"100\","
                    + "\"party_name\":\"guild\",\"job\":\"" + c[0] + "\",\"data_type\":\"" + c[1] + "\"}");
            assertTrue(logged("\"profession\":\"" + c[2] + "\""));
            assertTrue(logged("\"partyname\":\"guild\""));
            assertEquals(c[3] != null, logged("\"type\":\"" + c[3] + "\""));
            // vip_level "2" reaches enterGame as the number 2.
            assertTrue(logged("enterGame role=hero server=s3 vip=2"));
        }
    }

    @Test
    public void chatGetsTheLatestUid() {
        MainActivity main = startGame();
        login("alice");
        bridge(main).showSdkLogin();
        login("bob");
        // The uid argument is empty on purpose: the logged uid is bob, the account of the latest
        // login.
        bridge(main).startChatWeb("{\"room\":1}", "", "hero");
        assertTrue(logged("startChatWeb json={\"room\":1} uid=bob roleName=hero"));
    }

    @Test
    public void backShowsTheChannelExitView() throws Exception {
        MainActivity main = startGame();
        main.onBackPressed();
        assertEquals("确定退出游戏吗？", shadowOf(dialog()).getMessage());
        // Cancel in the exit view neither calls System.exit nor finishes the activity.
        assertFalse(endsApp(() -> click(AlertDialog.BUTTON_NEGATIVE)));
        assertFalse(main.isFinishing());
        // The page calls exit on the WebView's bridge thread.
        MainActivity.JsBridge bridge = bridge(main);
        Thread page = new Thread(bridge::exit);
        page.start();
        page.join();
        // Runs what exit posted to the main looper, where the exit view is shown.
        idle(0);
        assertTrue(dialog().isShowing());
        // Confirming exits through System.exit, trapped by endsApp, and finishes the activity.
        assertTrue(endsApp(() -> click(AlertDialog.BUTTON_POSITIVE)));
        assertTrue(main.isFinishing());
    }

    @Test
    public void cancelPrivacyAsksAgainAndQuits() {
        FirstActivity first = launch(FirstActivity.class, null);
        click(AlertDialog.BUTTON_POSITIVE);
        // Takes the splash start off the queue, so the check after the relaunch sees only what
        // that relaunch started.
        nextStarted(first);
        MainActivity main = startGame();
        bridge(main).cancelPrivacy();
        // The app must end between 250 and 350 ms after cancelPrivacy, not earlier.
        assertFalse(endsApp(() -> idle(250)));
        assertTrue(endsApp(() -> idle(100)));
        FirstActivity next = launch(FirstActivity.class, null);
        // The acceptance was withdrawn: the relaunched gate starts nothing and shows the agreement
        // again.
        assertNull(nextStarted(next));
        assertEquals("用户协议与隐私政策", shadowOf(dialog()).getTitle());
    }

    @Test
    public void safeAreaIsAnsweredAndPushed() throws Exception {
        // Built by hand rather than with startGame so the controller can pause and resume it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        JSONObject area = new JSONObject(bridge(main).getSafeArea());
        android.util.DisplayMetrics metrics = main.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, area.getInt("screenWidth"));
        assertEquals(metrics.heightPixels, area.getInt("screenHeight"));
        assertEquals("portrait", area.getString("orientation"));
        assertFalse(area.getBoolean("hasNotch"));
        assertEquals("none", area.getString("notchPosition"));

        // Resuming pushes the same safe-area string that the bridge returns to the page.
        controller.pause().resume();
        assertTrue(lastJs(main).contains("window.sdkLogin.onSafeAreaData('" + bridge(main).getSafeArea() + "')"));
    }

    @Test
    public void pageLinksAlertsAndConsole() throws Exception {
        MainActivity main = startGame();
        WebView web = webView(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link on the game's own host is loaded in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://localhost:8080/shop.html"));
        assertEquals("http://localhost:8080/shop.html", shadowOf(web).getLastLoadedUrl());
        // A link to another host is handed to the system as an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/help"));
        Intent view = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/help", view.getDataString());

        boolean[] confirmed = {false};
        // The receiver sets a flag, so the test can tell that the alert's OK button confirmed the
        // JsResult.
        JsResult result = new JsResult(r -> confirmed[0] = true);
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, GAME_URL, "hello", result));
        assertEquals("hello", shadowOf(dialog()).getMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(confirmed[0]);
        JsResult dismissed = new JsResult(r -> { });
        shadowOf(web).getWebChromeClient().onJsAlert(web, GAME_URL, "bye", dismissed);
        // Cancelling the alert dialog instead must cancel the JsResult.
        dialog().cancel();
        idle(0);
        assertTrue(shadowOf(dismissed).wasCancelled());

        String longMessage = "x".repeat(5000);
        shadowOf(web).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage(longMessage, "game.js", 7, ConsoleMessage.MessageLevel.LOG));
        // Console text is cut to 4096 characters, marked as truncated and followed by source and
        // line.
        assertTrue(logged("[WebConsole]" + "x".repeat(4096) + "...(truncated) (game.js:7)"));

        // The page finish hook is seen before the safe-area push that follows it on the UI thread.
        Thread pageFinish = new Thread(() -> client.onPageFinished(web, GAME_URL));
        pageFinish.start();
        pageFinish.join();
        assertTrue(lastJs(main).contains("console.log=function"));
        idle(0);
        assertTrue(lastJs(main).contains("onSafeAreaData"));
    }

    @Test
    public void destroyReleasesTheWifiLockAndTheNetworkCallback() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setup acquires exactly one Wi-Fi lock and registers one network callback; destroy must
        // release both.
        assertEquals(1, shadowOf(wifi).getActiveLockCount());
        assertEquals(1, shadowOf(network).getNetworkCallbacks().size());
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
        assertEquals(0, shadowOf(network).getNetworkCallbacks().size());
    }
}
