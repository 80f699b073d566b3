/*
 * Hosts an HTML game in a full-screen WebView and connects it to a channel SDK that handles login,
 * payment, account switching, account deletion and exit. onCreate sets up the window, the Wi-Fi
 * lock, the network monitor, the layout, the WebView and the SDK listener in that order, then
 * schedules the SDK login prompt. SDK results arrive in the listener registered by initSdk, which
 * stores a login query string and passes it into the page through evaluateJavascript. The page
 * calls back through the JsBridge inner class, exposed to script as "jsbridge". Screen safe-area
 * data is built as JSON and is either pushed to the page or pulled through the bridge, and the
 * activity's lifecycle, result and start-activity callbacks are also passed on to the SDK context.
 */
package com.belvoro.cq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.belvoro.cq.bean.OrderInfoBean;
import com.belvoro.cq.bean.RoleInfoBean;
import com.google.gson.Gson;
import com.shjuhe.sdk.ChannelSdk;
import com.shjuhe.sdk.ChannelSdkContext;
import com.shjuhe.sdk.ChannelSdkListener;
import com.shjuhe.sdk.SdkFunction;
import com.shjuhe.sdk.callback.ExitListener;
import com.shjuhe.xieyi.FirstActivityBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single activity that owns the game WebView, the login state and the switch-account flag, which
 * SDK callbacks and bridge calls both read and write.
 */
public class MainActivity extends Activity {
    /**
     * User id from the last successful SDK login. It stays empty until then and is passed to the
     * chat page by startChatWeb.
     */
    private String m_uid = "";
    private WebView m_webview;
    /**
     * OnSwitchAccount acts only while this is non-zero. It calls the SDK logout only for value 2,
     * then resets the flag to 0, so a repeated call does nothing.
     */
    private int m_switchAccountType = 0;// 1 SDK切换账号，2 客户端切换账号
    /**
     * Base page address read from the PRODUCT_URL meta-data. getUrl appends a cache-busting query
     * to it, and isGameOrigin compares link origins against it.
     */
    private String m_gameUrl;
    /**
     * spid meta-data value. It is added to the cancellation JSON as "extend" when the page leaves
     * that key out.
     */
    private String m_spid;
    /**
     * Query fragment built on login success. It starts with "&" and ends with a timestamp, and it
     * stays null until the first login, which tryLoginGame checks.
     */
    private String m_loginStr;
    private static String TAG = "agent_log";
    private View m_loginBtn;
    /**
     * Cleared in onPause and set again in onResume. Network events that arrive while it is false
     * are dropped by postDebounceTask.
     */
    private boolean mIsActivityVisible = true;
    /**
     * High-performance Wi-Fi lock. It is taken at start, taken again in onResume if it is no
     * longer held, and released in onDestroy.
     */
    private WifiManager.WifiLock m_wifiLock;
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    /**
     * Handler on the main looper, so the debounced network task runs on the UI thread whichever
     * thread the network callbacks arrive on.
     */
    private Handler mNetworkDebounceHandler;
    /**
     * The one pending debounce task. Each new network event replaces it, and onPause and onDestroy
     * remove it.
     */
    private Runnable mDebounceNetTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "oncreate");
        View decorView = getWindow().getDecorView();
        // Immersive sticky mode hides the status and navigation bars and lets the layout extend
        // under them. The bars reappear only briefly after a swipe from the edge.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        // Keeps the screen on while this window is in front, and requests hardware acceleration
        // for the WebView's rendering.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // Order matters here. initWebView looks up main_layout to attach the WebView, and that
        // view exists only after initMainView has set the content view. initWebView also hides the
        // login button, which initMainView has already found.
        initWifiLock();
        initNetworkMonitor();
        initMainView();
        initSafeArea();
        initWebView();
        initSdk();
        ChannelSdk.getInstance().initMainActivity(this);
        // The login prompt is scheduled after a short delay rather than shown directly. The SDK's
        // initialisation-success code 15 also calls showLogin, so the prompt can be requested
        // twice.
        delayShowLogin();
    }

    /**
     * From API 28 on, every inset change on the decor view, such as rotation or bars appearing,
     * re-sends safe-area data to the page.
     */
    private void initSafeArea() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    pushSafeAreaToJS();
                    // The insets still go through the view's default handling, so adding this
                    // listener does not change the layout.
                    return v.onApplyWindowInsets(insets);
                }
            });
        }
    }

    /**
     * The Wi-Fi manager is taken from the application context rather than the activity, so the
     * lock holds no reference to this activity.
     */
    private void initWifiLock() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            m_wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "game_wifi_lock");
            // The lock is acquired once here. onResume acquires it again only when isHeld is
            // false, and onDestroy releases it only when it is held.
            m_wifiLock.acquire();
            Log.d(TAG, "WifiLock acquired");
        }
    }

    private void initNetworkMonitor() {
        // Watches every network that offers internet capability. Each of the three callbacks
        // funnels into postDebounceTask, so loss, recovery and capability changes are all treated
        // alike.
        mNetworkDebounceHandler = new Handler(getMainLooper());
        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                Log.d(TAG, "onCapabilitiesChanged");
                postDebounceTask();
            }

            @Override
            public void onLost(Network network) {
                Log.d(TAG, "onLost 网络断开");
                postDebounceTask();
            }

            @Override
            public void onAvailable(Network network) {
                Log.d(TAG, "onAvailable 网络恢复");
                postDebounceTask();
            }
        };
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        // The callback stays registered for the activity's whole life, until onDestroy unregisters
        // it.
        connectivityManager.registerNetworkCallback(networkRequest, mNetworkCallback);
    }

    /**
     * Each event cancels the pending task and posts a new one 300 ms later, so a burst collapses
     * into one run. For example, events at 0, 100 and 250 ms leave only the task posted at 250 ms,
     * which runs at 550 ms. Events that arrive while the activity is not visible are ignored
     * entirely.
     */
    private void postDebounceTask() {
        if (!mIsActivityVisible) {
            return;
        }
        if (mDebounceNetTask != null) {
            mNetworkDebounceHandler.removeCallbacks(mDebounceNetTask);
        }
        mDebounceNetTask = new Runnable() {
            @Override
            public void run() {
            }
        };
        mNetworkDebounceHandler.postDelayed(mDebounceNetTask, 300);
    }

    /**
     * Registers the single SDK result listener, and the integer code picks the action. Only codes
     * 0, 7, 9, 10, 15 and 997 change game state; the others just log or fall through.
     */
    public void initSdk() {
        ChannelSdkContext.init(this, new ChannelSdkListener() {
            @Override
            public void onResult(int code, String msg, HashMap<String, Object> extes) {
                switch (code) {
                    case 0:
                        Log.d(TAG, "登录成功");
                        // On success the uid and token come from the SDK's login data and the
                        // channel from the SDK. They are joined with the current time in
                        // milliseconds: uid "42" and token "t" give "&userId=42&token=t&channel="
                        // plus the channel name, "&v=" and the milliseconds.
                        String userId = (String) SdkFunction.getLoginData().get("uid");
                        String token = (String) SdkFunction.getLoginData().get("token");
                        String channel = SdkFunction.getChannelName();

                        m_uid = userId;
                        m_loginStr = "&userId=" + userId + "&token=" + token + "&channel=" + channel + "&v=" + System.currentTimeMillis();
                        tryLoginGame();
                        break;
                    case 1:
                        Log.d(TAG, "登录失败：" + msg);
                        break;
                    case 2:
                    case 3:
                    case 5:
                        break;
                    case 4:
                        Log.d(TAG, "支付失败：" + msg);
                        break;
                    // A normal logout and an expired session are handled the same way. The game
                    // page is reloaded while hidden, and SDK login is opened again.
                    case 7:
                        Log.d(TAG, "登出成功1：" + msg);
                        logoutGame();
                        showLogin();
                        break;
                    case 9:
                        Log.d(TAG, "登出过期：" + msg);
                        logoutGame();
                        showLogin();
                        break;
                    case 10:
                        Log.d(TAG, "切换账号登出：" + msg);
                        // Marking the switch as coming from the SDK stops OnSwitchAccount from
                        // also calling the SDK logout.
                        m_switchAccountType = 1;
                        OnSwitchAccount();
                        break;
                    case 15:
                        Log.d(TAG, "初始化成功：" + msg);
                        // Successful SDK initialisation opens the login prompt at once,
                        // independent of the delayed call from onCreate.
                        showLogin();
                        break;
                    case 16:
                        Log.d(TAG, "初始化失败：" + msg);
                        break;
                    case 997:
                        Log.d(TAG, "注销成功：" + msg);
                        deleteAccountSuccess();
                        break;
                    case 998:
                        Log.d(TAG, "15天内登录：");
                        break;
                    case 999:
                        Log.d(TAG, "账号已注销：" + msg);
                        break;
                    default:
                        Log.d(TAG, "default " + code + "," + msg);
                        break;
                }
            }
        });
    }

    /**
     * A tap on the background or on the login button reopens SDK login. The WebView is INVISIBLE
     * while logged out, so it takes no touches, and these taps reach the layout.
     */
    public void initMainView() {
        setContentView(R.layout.activity_main);

        RelativeLayout background_layout = findViewById(R.id.main_layout);
        background_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showLogin();
            }
        });

        m_loginBtn = findViewById(R.id.btn_login);
        m_loginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showLogin();
            }
        });
    }

    /**
     * The game view and the login button are never shown together: showing the game sets the
     * button to GONE, and hiding the game shows it again. The WebView uses INVISIBLE, so it keeps
     * its size and its loaded page.
     */
    private void setGameViewVisible(boolean value) {
        Log.d(TAG, "setGameViewVisible " + value);
        m_webview.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
        if (m_loginBtn != null)
            m_loginBtn.setVisibility(value ? View.GONE : View.VISIBLE);
    }

    /**
     * Only creating and configuring the WebView is guarded by the null check. Reading the
     * meta-data, loading the URL and attaching the view run on every call.
     */
    private void initWebView() {
        if (m_webview == null) {
            m_webview = new WebView(this);
            m_webview.getSettings().setJavaScriptEnabled(true);
            m_webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            m_webview.getSettings().setDatabaseEnabled(true);
            m_webview.getSettings().setDomStorageEnabled(true);
            m_webview.getSettings().setLoadWithOverviewMode(true);
            m_webview.setHorizontalScrollBarEnabled(false);
            m_webview.setVerticalScrollBarEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From API 29 the renderer is kept at important priority even while the view is
                // not visible (the false argument). This makes the system less likely to kill it
                // while the game view is hidden.
                m_webview.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false);
            }
            // Remote WebView debugging is turned on for debug builds only.
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);

            // The game view starts hidden and becomes visible only after login, in tryLoginGame.
            setGameViewVisible(false);
            m_webview.setBackgroundResource(R.drawable.back);
            // Exposes JsBridge to page script as window.jsbridge. Its methods run on a WebView
            // background thread, not the UI thread.
            m_webview.addJavascriptInterface(new JsBridge(), "jsbridge");
            m_webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links with the game's scheme, host and port stay in this WebView, and
                    // anything else goes to an external app through ACTION_VIEW. Returning true in
                    // both branches means the WebView never navigates by itself.
                    if (isGameOrigin(url)) {
                        // 在当前 WebView 中加载新页面
                        view.loadUrl(url);
                        return true;
                    }
                    // 其他来源的页面交给系统打开
                    try {
                        // This goes through the startActivity override, so the SDK context also
                        // sees the external link. If no app can handle the link it is only logged.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.d(TAG, "no activity for url " + url);
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.d(TAG, "page finish");
                    // After each page load, console.log, warn and error are wrapped so that object
                    // arguments are JSON-stringified before they reach onConsoleMessage. Each
                    // string is capped at 2048 characters plus a length note, and objects that
                    // cannot be stringified, such as circular ones, become "[object]". Safe-area
                    // data is then pushed to the freshly loaded page.
                    String consoleHook = "(function(){" +
                            "var _log=console.log, _warn=console.warn, _error=console.error;" +
                            "function stringify(v){try{var s=JSON.stringify(v);return s.length>2048?s.substring(0,2048)+'...(truncated '+s.length+' chars)':s}catch(e){return '[object]'}}" +
                            "function serialize(a){for(var i=0;i<a.length;i++){if(typeof a[i]==='object'&&a[i]!==null){a[i]=stringify(a[i])}}return a}" +
                            "console.log=function(){_log.apply(console,serialize(Array.prototype.slice.call(arguments)))};" +
                            "console.warn=function(){_warn.apply(console,serialize(Array.prototype.slice.call(arguments)))};" +
                            "console.error=function(){_error.apply(console,serialize(Array.prototype.slice.call(arguments)))};" +
                            "})()";
                    m_webview.evaluateJavascript(consoleHook, null);
                    pushSafeAreaToJS();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.d(TAG, "onReceivedError code=" + errorCode + " desc=" + description + " url=" + failingUrl);
                }
            });
            m_webview.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    // 截断过长的JS控制台输出
                    String msg = consoleMessage.message();
                    // Messages longer than 4096 characters are cut to 4096 plus a marker.
                    // Returning true marks the message as handled here.
                    String truncatedMsg = (msg != null && msg.length() > 4096) ?
                            msg.substring(0, 4096) + "...(truncated)" : msg;
                    Log.d(TAG, "[WebConsole]" + truncatedMsg + " (" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
                    return true;
                }

                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    // Shows the page's alert() as a native dialog. The page's script waits until
                    // confirm or cancel is called on result, and returning true tells the WebView
                    // this code handles the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                    builder.setTitle("提示");
                    builder.setMessage(message);

                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });

                    builder.setCancelable(true);
                    // Back or an outside tap also has to release the page's alert().
                    builder.setOnCancelListener(dialog -> result.cancel());
                    // The dialog is built and shown on every alert. The log line runs right after
                    // show, before the user answers.
                    builder.create().show();

                    Log.d(TAG, "onJsAlert：" + message + "  url " + url);
                    return true;
                }
            });
        }

        // Manifest meta-data for this package supplies the game URL and the spid. Both are re-read
        // on every call to initWebView.
        ApplicationInfo ai = null;
        try {
            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        m_gameUrl = ai.metaData.getString("PRODUCT_URL");

        m_spid = ai.metaData.getString("spid");

        if (m_webview != null) {
            String url = getUrl();
            m_webview.loadUrl(url);
            RelativeLayout background_layout = findViewById(R.id.main_layout);
            // The WebView is added last to the RelativeLayout, so it draws on top of the
            // background and the login button whenever it is visible.
            background_layout.addView(m_webview, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    private boolean isGameOrigin(String url) {
        if (url == null || m_gameUrl == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri game = Uri.parse(m_gameUrl);
        return game.getScheme() != null && game.getScheme().equalsIgnoreCase(target.getScheme())
                && game.getHost() != null && game.getHost().equalsIgnoreCase(target.getHost())
                && game.getPort() == target.getPort();
    }

    /**
     * The login prompt waits 300 ms, or 1000 ms when the package name ends with ".mumu".
     */
    public void delayShowLogin() {
        long delayMillis = 300;
        if (getPackageName().endsWith(".mumu")) {
            delayMillis = 1000;
        }
        // Handler() binds to the calling thread's looper. onCreate calls this on the main thread,
        // so showLogin runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showLogin();
            }
        }, delayMillis);
    }

    /**
     * Opens the SDK login UI. The outcome comes back to the initSdk listener as code 0 on success
     * or 1 on failure.
     */
    public void showLogin() {
        // 显示SDK登录弹窗
        goToLogin();
    }

    public void goToLogin() {
        Log.d(TAG, "showSdkLogin");

        SdkFunction.login(this);
    }

    /**
     * Collects screen size in real pixels, density, orientation and cutout data into a JSON
     * string. On API 28 and later the cutout comes from the root window insets. Before that, a
     * list of manufacturer and model substrings only guesses whether a notch exists, and all
     * insets are 0.
     */
    private String buildSafeAreaJson() {
        JSONObject json = new JSONObject();
        try {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // getRealMetrics includes the area under the system bars, which matches the
            // full-screen layout set in onCreate.
            display.getRealMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;

            Configuration configuration = getResources().getConfiguration();
            boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;

            json.put("screenWidth", screenWidth);
            json.put("screenHeight", screenHeight);
            json.put("devicePixelRatio", displayMetrics.density);
            json.put("orientation", isLandscape ? "landscape" : "portrait");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // getRootWindowInsets is null while the decor view is not attached, and that case
                // reports the no-notch values.
                WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
                if (insets != null) {
                    DisplayCutout displayCutout = insets.getDisplayCutout();
                    if (displayCutout != null) {
                        json.put("hasNotch", true);
                        json.put("safeInsetTop", displayCutout.getSafeInsetTop());
                        json.put("safeInsetBottom", displayCutout.getSafeInsetBottom());
                        json.put("safeInsetLeft", displayCutout.getSafeInsetLeft());
                        json.put("safeInsetRight", displayCutout.getSafeInsetRight());

                        // Only the first cutout rect is used, with a 2-pixel tolerance to the
                        // screen edges. In landscape the left and right edges are tested first,
                        // and in portrait the top and bottom. For example, portrait 1080x2340 with
                        // rect (440,0,640,80) has top 0, which is at most 2, so the position is
                        // "top", notchX 440, notchY 0, width 200 and height 80.
                        List<Rect> boundingRects = displayCutout.getBoundingRects();
                        if (boundingRects != null && boundingRects.size() > 0) {
                            Rect firstRect = boundingRects.get(0);
                            String notchPosition;
                            if (isLandscape) {
                                if (firstRect.left <= 2) {
                                    notchPosition = "left";
                                } else if (firstRect.right >= screenWidth - 2) {
                                    notchPosition = "right";
                                } else if (firstRect.top <= 2) {
                                    notchPosition = "top";
                                } else if (firstRect.bottom >= screenHeight - 2) {
                                    notchPosition = "bottom";
                                } else {
                                    notchPosition = "none";
                                }
                            } else {
                                if (firstRect.top <= 2) {
                                    notchPosition = "top";
                                } else if (firstRect.bottom >= screenHeight - 2) {
                                    notchPosition = "bottom";
                                } else if (firstRect.left <= 2) {
                                    notchPosition = "left";
                                } else if (firstRect.right >= screenWidth - 2) {
                                    notchPosition = "right";
                                } else {
                                    notchPosition = "none";
                                }
                            }
                            json.put("notchPosition", notchPosition);
                            json.put("notchX", firstRect.left);
                            json.put("notchY", firstRect.top);
                            json.put("notchWidth", firstRect.width());
                            json.put("notchHeight", firstRect.height());
                        } else {
                            json.put("notchPosition", "none");
                        }
                    } else {
                        json.put("hasNotch", false);
                        json.put("notchPosition", "none");
                        json.put("safeInsetTop", 0);
                        json.put("safeInsetBottom", 0);
                        json.put("safeInsetLeft", 0);
                        json.put("safeInsetRight", 0);
                    }
                } else {
                    json.put("hasNotch", false);
                    json.put("notchPosition", "none");
                    json.put("safeInsetTop", 0);
                    json.put("safeInsetBottom", 0);
                    json.put("safeInsetLeft", 0);
                    json.put("safeInsetRight", 0);
                }
            } else {
                // On the pre-API-28 path a match only sets hasNotch, and the position is always
                // "top". The insets stay 0 because the platform gives no cutout values to read.
                String manufacturer = Build.MANUFACTURER.toLowerCase();
                String model = Build.MODEL.toLowerCase();
                boolean hasNotch = false;
                String notchPosition = "top";

                if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
                    hasNotch = true;
                } else if (manufacturer.contains("oppo")) {
                    hasNotch = model.contains("r15") || model.contains("f9");
                } else if (manufacturer.contains("vivo")) {
                    hasNotch = model.contains("x20") || model.contains("x21");
                } else if (manufacturer.contains("xiaomi")) {
                    hasNotch = model.contains("mi 8");
                }

                json.put("hasNotch", hasNotch);
                json.put("notchPosition", hasNotch ? notchPosition : "none");
                json.put("safeInsetTop", 0);
                json.put("safeInsetBottom", 0);
                json.put("safeInsetLeft", 0);
                json.put("safeInsetRight", 0);
            }
        } catch (JSONException e) {
            Log.e(TAG, "buildSafeAreaJson error: " + e.getMessage());
            // If building the JSON fails, the no-notch fields are written over whatever was
            // already put, so the page always receives at least hasNotch, notchPosition and the
            // four insets.
            try {
                json.put("hasNotch", false);
                json.put("notchPosition", "none");
                json.put("safeInsetTop", 0);
                json.put("safeInsetBottom", 0);
                json.put("safeInsetLeft", 0);
                json.put("safeInsetRight", 0);
            } catch (JSONException ignored) {
            }
        }
        return json.toString();
    }

    /**
     * The JSON is built on the calling thread, and evaluateJavascript then runs on the UI thread
     * as WebView calls require. This makes the method usable from the insets listener and from
     * lifecycle callbacks alike.
     */
    private void pushSafeAreaToJS() {
        if (m_webview == null) return;
        final String json = buildSafeAreaJson();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The call goes ahead only when window.sdkLogin.onSafeAreaData is defined, so
                // pushes before the page sets it up do nothing. Single quotes are escaped so the
                // JSON fits inside the single-quoted script string.
                String js = "javascript:(function(){" +
                        "if(typeof window.sdkLogin !== 'undefined' && typeof window.sdkLogin.onSafeAreaData === 'function'){" +
                        "window.sdkLogin.onSafeAreaData('" + json.replace("'", "\\'") + "');" +
                        "}})()";
                m_webview.evaluateJavascript(js, null);
                Log.d(TAG, "pushSafeAreaToJS: " + json);
            }
        });
    }

    /**
     * Does nothing before the first login. Otherwise it passes the login query to the page's
     * window.sdkLogin.OnUserLogin and shows the game view. Only OnUserLogin's type is checked, so
     * window.sdkLogin has to exist already.
     */
    private void tryLoginGame() {
        if (m_loginStr != null) {
            // 登录成功后通知页面启动游戏
            String str = "javascript:(function(){" +
                    "if(typeof window.sdkLogin.OnUserLogin === 'function'){" +
                    "window.sdkLogin.OnUserLogin('" + m_loginStr + "');" +
                    "}})()";
            m_webview.evaluateJavascript(str, null);
            setGameViewVisible(true);
            Log.d(TAG, "登录URL: userId=" + m_uid);
        }
    }

    /**
     * Appends "?v=" and the current milliseconds so each load gets a distinct address, for example
     * "…/index.html?v=" followed by the time. PRODUCT_URL is expected to have no query of its own.
     */
    public String getUrl() {
        long currentTimeMillis = System.currentTimeMillis();
        return m_gameUrl + "?v=" + currentTimeMillis;
    }

    /**
     * Hides the game and loads a fresh page, which drops the page's in-memory session. This is
     * skipped when the WebView has not been attached to a parent.
     */
    private void logoutGame() {
        ViewGroup vg = (ViewGroup) m_webview.getParent();
        if (vg != null) {
            setGameViewVisible(false);
            m_webview.loadUrl(getUrl());
        }
    }

    /**
     * Logout requested by the page: it tells the SDK, resets the page and reopens login. The SDK
     * may also report this later as code 7.
     */
    private void logoutSdk() {
        Log.d(TAG, "logoutSdk");
        SdkFunction.logout();
        logoutGame();
        showLogin();
    }

    /**
     * Runs a pending switch once. For a switch started by the page (value 2) it also logs out of
     * the SDK, then resets the page, reopens login and clears the flag.
     */
    public void OnSwitchAccount() {
        if (m_switchAccountType > 0) {
            Log.d(TAG, "OnswitchAccount type=" + m_switchAccountType);
            if (m_switchAccountType == 2) {
                SdkFunction.logout();
            }
            logoutGame();
            showLogin();

            m_switchAccountType = 0;
        }
    }

    /**
     * Path for a switch started by the page: accountSwitch has already been called. This marks the
     * switch as value 2 and runs OnSwitchAccount 200 ms later. If code 10 arrives within those 200
     * ms, it sets value 1 and runs the switch at once, leaving 0, so the delayed call then does
     * nothing.
     */
    public void delaySwitchAccount() {
        m_switchAccountType = 2;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                OnSwitchAccount();
            }
        }, 200);
    }
    /**
     * Tells the page that its account was deleted, through window.sdkLogin.OnDeleteAccount if that
     * function is defined.
     */
    public void deleteAccountSuccess() {
        String js = "javascript:(function(){" +
                "if(typeof window.sdkLogin.OnDeleteAccount === 'function'){" +
                "window.sdkLogin.OnDeleteAccount();" +
                "}})()";
        m_webview.evaluateJavascript(js, null);
    }
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart timestamp=" + System.currentTimeMillis());
        // From here, lifecycle, result and start-activity callbacks are passed to the SDK context
        // after the platform's own handling.
        ChannelSdkContext.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart timestamp=" + System.currentTimeMillis());
        ChannelSdkContext.onRestart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause timestamp=" + System.currentTimeMillis());
        // While the activity is not in front, new network events are ignored and any pending
        // debounced task is cancelled.
        mIsActivityVisible = false;
        mNetworkDebounceHandler.removeCallbacks(mDebounceNetTask);
        ChannelSdkContext.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume timestamp=" + System.currentTimeMillis());
        mIsActivityVisible = true;
        // On return, the Wi-Fi lock is taken again if it was lost. Safe-area data is refreshed
        // because insets or orientation may have changed while the activity was away.
        if (m_wifiLock != null && !m_wifiLock.isHeld()) {
            m_wifiLock.acquire();
            Log.d(TAG, "WifiLock re-acquired");
        }
        ChannelSdkContext.onResume(this);
        pushSafeAreaToJS();
        onWebViewResume();
    }

    /**
     * Redraws and resumes the WebView. After 300 ms it switches the view to a hardware layer if it
     * is not being rendered with hardware acceleration.
     */
    private void onWebViewResume() {
        m_webview.invalidate();
        m_webview.onResume();
        m_webview.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A software layer type counts as not hardware-rendered even when the view itself
                // is hardware accelerated.
                boolean isOpenGL = m_webview.isHardwareAccelerated() && m_webview.getLayerType() != View.LAYER_TYPE_SOFTWARE;
                Log.d(TAG, "onWebViewResume " + isOpenGL);
                if (!isOpenGL) {
                    m_webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            }
        }, 300);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop timestamp=" + System.currentTimeMillis() + " isFinishing=" + isFinishing());
        ChannelSdkContext.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy timestamp=" + System.currentTimeMillis() + " isFinishing=" + isFinishing());
        // Releases the Wi-Fi lock and the network callback taken in onCreate.
        if (m_wifiLock != null && m_wifiLock.isHeld()) {
            m_wifiLock.release();
        }
        if (mNetworkCallback != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(mNetworkCallback);
        }
        // Passing null removes every callback and message on this handler, so no debounced task
        // runs after the activity is destroyed.
        mNetworkDebounceHandler.removeCallbacksAndMessages(null);
        ChannelSdkContext.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ChannelSdkContext.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ChannelSdkContext.onActivityResult(this, requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to the SDK context.
        ChannelSdkContext.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Both startActivityForResult overloads and both startActivity overloads start the
        // activity first, then report it to the SDK context.
        super.startActivityForResult(intent, requestCode);
        ChannelSdkContext.startActivityForResult(this, intent, requestCode);
        Log.d(TAG, "startActivityForResult1");
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ChannelSdkContext.startActivityForResult(this, intent, requestCode, options);
        Log.d(TAG, "startActivityForResult2");
    }

    @Override
    public void startActivity(Intent intent) {
        // This covers links passed out by shouldOverrideUrlLoading and the PrivacyActivity launch
        // from openUrl.
        super.startActivity(intent);
        ChannelSdkContext.startActivity(this, intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        ChannelSdkContext.startActivity(this, intent, options);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged timestamp=" + System.currentTimeMillis());
        ChannelSdkContext.onConfigurationChanged(this, newConfig);
        // Configuration changes such as rotation change the orientation and cutout edge, so the
        // safe-area data is pushed again.
        pushSafeAreaToJS();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d(TAG, "onWindowFocusChanged hasFocus=" + hasFocus + " timestamp=" + System.currentTimeMillis());
        ChannelSdkContext.onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is shown to the SDK context before normal dispatch, and the SDK's answer
        // does not change the return value.
        ChannelSdkContext.dispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * If the channel supplies its own exit screen, it is used and the process ends on confirm.
     * Otherwise a local confirm dialog is shown. Cancelling either one leaves the game running.
     */
    private void exitGame() {
        Log.d(TAG, "exit " + SdkFunction.isChannelExit());
        if (SdkFunction.isChannelExit()) {
            // 渠道退出界面
            SdkFunction.exit(new ExitListener() {
                @Override
                public void onConfirm() {
                    Log.d(TAG, "exit channel confirm");
                    finish();
                    // finish followed by System.exit ends the whole process at once, and the SDK's
                    // onDestroy forwarding may never run.
                    System.exit(0);
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            // The fallback dialog's OK button calls System.exit without finish, and its cancel
            // button only closes the dialog.
            AlertDialog.Builder isExit = new AlertDialog.Builder(this);
            isExit.setTitle("退出");
            isExit.setMessage("是否退出游戏?");

            isExit.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // 杀死该应用进程
                    System.exit(0);
                }
            });

            isExit.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            isExit.show();
        }
    }

    @Override
    public void onBackPressed() {
        // The back button never closes the activity directly; it always goes through the exit
        // flow.
        exitGame();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onkeydown");
        switch (keyCode) {
            // The back key opens the exit flow here too, and every other key gets the platform's
            // default handling.
            case KeyEvent.KEYCODE_BACK:
                exitGame();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;// 注意这里要return true，否则还是会回到父类处理一遍
    }

    /**
     * Methods here are called from a WebView background thread, not the UI thread. Those that
     * touch UI or the SDK hop with runOnUiThread; quit, getSafeArea, pay and sendUserInfo
     * run on the calling thread.
     */
    class JsBridge {

        /**
         * A request from the page to show SDK login. It moves to the UI thread because the SDK
         * opens a dialog.
         */
        @JavascriptInterface
        public void showSdkLogin() {
            Log.d(TAG, "client showLogin");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLogin();
                }
            });
        }

        @JavascriptInterface
        public void logout() {
            //点击登出SDK
            Log.d(TAG, "logout");
            // The logout runs on the UI thread because it reloads the WebView and opens SDK login.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logoutSdk();
                }
            });
        }

        /**
         * Parses the page's JSON and opens the SDK's account-cancellation screen on the UI thread.
         * A successful deletion comes back as SDK code 997.
         */
        @JavascriptInterface
        public void openCancellation(String jsonStr) {
            //点击打开注销
            Log.d(TAG, "openCancellation");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        // The spid is added only when the page sent no "extend" key, so a value
                        // the page provides is kept.
                        if (!json.has("extend"))
                            json.put("extend", m_spid);
                        SdkFunction.openCancellation(MainActivity.this, json);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }

        @JavascriptInterface
        public void cancelPrivacy() {
            //服务和隐私协议取消时调用
            Log.d(TAG, "cancelPrivacy");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The SDK records the privacy refusal first. The process ends 300 ms later
                    // through quit.
                    FirstActivityBase.cancelPrivacy(MainActivity.this);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            quit();
                        }
                    }, 300);
                }
            });
        }

        @JavascriptInterface
        public void switchAccount() {
            //SDK切换账号
            Log.d(TAG, "Client switchAccount");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Starts the SDK switch, then schedules the local page reset in
                    // delaySwitchAccount.
                    SdkFunction.accountSwitch();
                    delaySwitchAccount();
                }
            });
        }

        @JavascriptInterface
        public void quit() {
            //退出程序
            Log.d(TAG, "quit");
            // Runs on the bridge thread and ends the activity and the process right away, with no
            // confirm dialog.
            finish();
            System.exit(0);
        }

        @JavascriptInterface
        public void exit() {
            //退出游戏
            Log.d(TAG, "exit");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    exitGame();
                }
            });
        }

        @JavascriptInterface
        public String getSafeArea() {
            // Pull version of the safe-area data. It is computed on the bridge thread and returns
            // the same JSON that pushSafeAreaToJS sends.
            String result = buildSafeAreaJson();
            Log.d(TAG, "getSafeArea:" + result);
            return result;
        }

        @JavascriptInterface
        public void openUrl(String title, String url) {
            //打开协议url
            try {
                // Opens PrivacyActivity by class name with the title and url the page gave. The
                // startActivity override also reports it to the SDK.
                @SuppressLint("PrivateApi") Class<?> cls = Class.forName("com.belvoro.cq.PrivacyActivity");
                Intent intent = new Intent(MainActivity.this, cls);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Maps the page's order JSON to the SDK payment keys. order_id becomes order, goods_name
         * becomes product_name, role_level becomes level and sign becomes game_sign. extend is
         * empty and notify_url is a fixed server address. A failed payment comes back as SDK code
         * 4.
         */
        @JavascriptInterface
        public void pay(String jsonStr) {
            Log.d(TAG, "pay：" + jsonStr);
            //点击充值
            Gson gson = new Gson();
            OrderInfoBean OrderInfo;
            OrderInfo = gson.fromJson(jsonStr, OrderInfoBean.class);
            HashMap map = new HashMap();
            map.put("role_id", OrderInfo.getRole_id());
            map.put("server_id", OrderInfo.getServer_id());
            map.put("order", OrderInfo.getOrder_id());
            map.put("amount", OrderInfo.getAmount());
            map.put("product_id", OrderInfo.getProduct_id());
            map.put("role_name", OrderInfo.getRole_name());
            map.put("server_name", OrderInfo.getServer_name());
            map.put("product_name", OrderInfo.getGoods_name());
            map.put("extend", "");
            map.put("level", OrderInfo.getRole_level());
            map.put("notify_url", "https://gameserver.example/server/sdk/pay");
            map.put("game_sign",OrderInfo.getSign());
            SdkFunction.pay(map);
        }

        @JavascriptInterface
        public void sendUserInfo(String jsonStr) {

            // Maps the page's role JSON to the SDK role keys. The money_* fields become balance*,
            // vip_level becomes vip, sex becomes gender, circle becomes turn_level and party_*
            // becomes party*.
            Gson gson = new Gson();
            RoleInfoBean Role;
            Role = gson.fromJson(jsonStr, RoleInfoBean.class);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("server_id", Role.getServer_id());
            map.put("server_name", Role.getServer_name());
            map.put("role_id", Role.getRole_id());
            map.put("role_name", Role.getRole_name());
            map.put("level", Role.getRole_level());
            map.put("balanceid", Role.getMoney_id());
            map.put("balancename", Role.getMoney_name());
            map.put("balancenum", Role.getMoney_num());
            map.put("vip", Role.getVip_level());
            map.put("power", Role.getPower());
            map.put("gender", Role.getSex());
            // Job numbers 1, 2 and 3 become profession names, and any other number leaves the name
            // empty. For example, job "2" gives professionid "2" and profession "法师".
            Integer job = Integer.valueOf(Role.getJob());
            String professionString = "";
            if (job == null) {

            } else if (job == 1) {
                professionString = "战士";
            } else if (job == 2) {
                professionString = "法师";
            } else if (job == 3) {
                professionString = "道士";
            }
            map.put("professionid", Role.getJob());
            map.put("profession", professionString);
            map.put("turn_level", Role.getCircle());
            map.put("partyid", Role.getParty_id());
            map.put("partyname", Role.getParty_name());
            // data_type "0", "1" and "2" map to type start, create and upgrade. Any other value
            // leaves type unset.
            if (Role.getData_type().equals("0")) {
                map.put("type", "start");
            }
            if (Role.getData_type().equals("1")) {
                map.put("type", "create");
            }
            if (Role.getData_type().equals("2")) {
                map.put("type", "upgrade");
            }
            SdkFunction.uploadRole(map);
        }

        @JavascriptInterface
        public void startChatWeb(final String jsonStr, String extra, final String role_name) {
            Log.d(TAG, "startChatWeb");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Opens the SDK chat page on the UI thread with the uid stored at login.
                        // Exceptions are printed and not rethrown, so a failure does not reach the
                        // page.
                        SdkFunction.startChatWeb(MainActivity.this, jsonStr, m_uid, role_name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
