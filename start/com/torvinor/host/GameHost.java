package com.torvinor.host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivex.sdk.platform.SdkActivity;
import com.dalvivex.sdk.platform.module.login.passport.AuthLoginManager;
import com.landaRen.GameStateService.GameInterface;
import com.landaRen.GameStateService.ICSharpInterface;
import com.landaRen.GetMobileInfo.MainActivity;
import com.landaren.combo.config.ConfigCenter;
import com.landaren.combo.framework.ComboInternal;
import com.torvinor.framework.base.FrameworkHandler;
import com.torvinor.module.platform.view.EnsureTipsDialog;
import com.torvinor.server.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The program's start under Robolectric: launches MainActivity through ComboApplication, then
 * does the game's part. It reads game calls from the file named by -Dcalls, one a line
 * ("module function params-json"; # starts a comment), makes each call and prints what comes
 * back: "> " the call, "= " a returned value, "< " each answer or event that reaches the engine.
 *
 * Modules: "activity" calls MainActivity's method (no params), "game" calls GameInterface's
 * static method with the params as its string arguments, split on " | ". "client" calls the
 * outside app of the game-state service (GssClient), "device" a device-info reader's static
 * method ("device CpuInfo.getCpuCount"); an argument "context" is the app's context, "pid" this
 * process's id and "csharp" the game's C# side of the service (GameCSharp). A new-style SDK module
 * (or "combo", the game's stages) gets the call through ComboInternal with the next callback
 * index; an old-style one gets a call named with its prefix ("push push_add_tags {...}")
 * through FrameworkHandler, any other function as a module call from the game
 * ("push enter_game"). "ui click TEXT" clicks the view showing (or described by) TEXT in the front window,
 * "ui back" presses back there, "ui show" prints its texts ("| " lines), "ui allow" / "ui deny"
 * answer the permission request in front. Toasts print as "~ ". "system install PKG" puts an
 * app that takes shares on the device; what is handed to another app prints as "^ ". The
 * community app, once installed, answers the login's authorization request (see authorize).
 * "system account NAME" adds an account NAME to the device (the sign-in stand-ins offer them).
 * The local server of stubs/ runs, and the SDK's base URL points at it; "{server}" in a call's
 * params stands for its address (for calls that name a server, such as ugc show_bbs_agreement).
 * "config KEY VALUE" sets a product setting (ConfigCenter.prodConfig), as the config service would.
 * "web ..." does the part of the shown page (see web), "tips show {...}" opens the host's tip
 * dialog (see tips).
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls");
        if (calls == null) {
            throw new IllegalArgumentException("name the call file with -Dcalls=<file>");
        }
        LocalServer server = LocalServer.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activities.add(controller);
        MainActivity activity = controller.get();
        // What a device has and Robolectric leaves out: the process's own id (the device info
        // reads /proc), a data partition (this machine's) and the sticky Wi-Fi state broadcast.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        File disk = new File("/");
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (disk.getTotalSpace() / 4096),
                (int) (disk.getFreeSpace() / 4096), (int) (disk.getUsableSpace() / 4096));
        activity.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(
                WifiManager.EXTRA_WIFI_STATE, ((WifiManager) activity.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE)).getWifiState()));
        settle();
        for (String line : Files.readAllLines(Paths.get(calls))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] parts = line.split(" ", 3);
            String params = (parts.length > 2 ? parts[2] : "").replace("{server}", server.baseUrl());
            try {
                Object result = call(activity, parts[0], parts.length > 1 ? parts[1] : "", params);
                if (result != null) {
                    System.out.println("= " + result);
                }
            } catch (Throwable e) {
                System.out.println("! " + e);
            }
            settle();
        }
    }

    private final List<ActivityController<?>> activities = new ArrayList<>();
    private int callbackIndex;
    private int toastsShown;
    /** Each activity started for a result: the caller to hand its result to, and the request. */
    private final Map<Activity, Object[]> resultTo = new HashMap<>();

    private Object call(MainActivity activity, String module, String function, String params)
            throws Exception {
        switch (module) {
            case "activity":
                return MainActivity.class.getMethod(function).invoke(activity);
            case "game":
                return invokeStatic(GameInterface.class, function, params);
            case "ui":
                ui(function, params);
                return null;
            case "system":
                if (function.equals("account")) {
                    AccountManager.get(activity).addAccountExplicitly(new Account(params, "local"), null, null);
                } else {
                    install(function, params);
                }
                return null;
            case "client":
                return invokeStatic(GssClient.class, function, params);
            case "device":
                int dot = function.indexOf('.');
                return invokeStatic(Class.forName("com.landaRen.DeviceInfo." + function.substring(0, dot)),
                        function.substring(dot + 1), params);
            case "config":
                setProdConfig(function, params);
                return null;
            case "web":
                web(function, params);
                return null;
            case "tips":
                tips(activity, params);
                return null;
            default:
                if (module.equals(ComboInternal.ROOT) || ComboInternal.INSTANCE.dispatcher(module) != null) {
                    ComboInternal.INSTANCE.invoke(module, function, params, callbackIndex++);
                } else if (FrameworkHandler.getInstance().getModule(module) != null) {
                    if (function.startsWith(module + "_")) {
                        FrameworkHandler.getInstance().invoke(function, params);
                    } else {
                        FrameworkHandler.getInstance().moduleCall("game", module, function, params);
                    }
                } else {
                    throw new IllegalArgumentException("no module " + module);
                }
                return null;
        }
    }

    /**
     * The product setting's new value, as the config service would give it ("config KEY VALUE"):
     * VALUE as the JSON value it is (true, 3, ["gl"], {...}), else as a string; then the config's
     * readers are told, as at start.
     */
    @SuppressWarnings("unchecked")
    private static void setProdConfig(String key, String value) {
        Object json;
        try {
            json = new com.google.gson.Gson().fromJson(value, Object.class);
        } catch (RuntimeException notJson) {
            json = null;
        }
        ((java.util.Map<String, Object>) ConfigCenter.INSTANCE.prodConfig().getConfig()).put(key, json != null ? json : value);
        ConfigCenter.INSTANCE.prodConfig().onConfigChanged();
    }

    /** The player's part: click a text, press back, or show the front window's texts. */
    private void ui(String action, String text) throws Exception {
        View root = frontWindow();
        switch (action) {
            // "ui open MODEL": the SDK screen whose activity model is the class MODEL (SdkActivity
            // with the extra "model"); "ui type FIELD | TEXT": TEXT into the field showing FIELD
            case "open":
                RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), SdkActivity.class)
                        .putExtra(SdkActivity.MODEL, text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case "type":
                String[] field = text.split(" \\| ", 2);
                EditText input = findInput(root, field[0]);
                if (input == null) {
                    throw new IllegalArgumentException("no field shows " + field[0]);
                }
                input.setText(field.length > 1 ? field[1] : "");
                break;
            case "click":
                View view = find(root, text);
                if (view == null) {
                    throw new IllegalArgumentException("no view shows " + text);
                }
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
                break;
            case "back":
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "show":
                printTexts(root);
                break;
            case "allow":
            case "deny":
                Activity front = activities.get(activities.size() - 1).get();
                ShadowActivity.PermissionsRequest request = shadowOf(front).getLastRequestedPermission();
                if (request == null) {
                    throw new IllegalStateException("no permission request in front");
                }
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, action.equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (action.equals("allow")) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                }
                front.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            default:
                throw new IllegalArgumentException("no ui action " + action);
        }
    }

    /** The system's part: "install PKG" puts an app on the device that takes shares (ACTION_SEND). */
    private static void install(String action, String pkg) throws Exception {
        if (!action.equals("install")) {
            throw new IllegalArgumentException("no system action " + action);
        }
        ComponentName share = new ComponentName(pkg, pkg + ".ShareActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addDataType("*/*");
        packages.addIntentFilterForActivity(share, filter);
    }

    /**
     * The page's part in the front window's WebView (Robolectric runs no pages): "web load" loads
     * the page's URL from the server as the browser would and prints its texts ("| "), "web link
     * URL" follows a link of the page, "web call METHOD JSON" is the page's script calling METHOD
     * of its JavaScript interfaces. The script that the SDK then runs in the page prints as "& ".
     */
    @SuppressWarnings("unchecked")
    private void web(String action, String arg) throws Exception {
        WebView view = findWebView(frontWindow());
        if (view == null) {
            throw new IllegalStateException("no page is shown");
        }
        ShadowWebView page = shadowOf(view);
        String before = page.getLastEvaluatedJavascript();
        switch (action) {
            case "load":
                load(view, page.getLastLoadedUrl());
                break;
            case "link":
                if (!page.getWebViewClient().shouldOverrideUrlLoading(view, arg)) {
                    view.loadUrl(arg);
                    load(view, arg);
                }
                break;
            case "call":
                String[] call = arg.split(" ", 2);
                for (Object bridge : ((Map<String, Object>) ReflectionHelpers.getField(page, "javascriptInterfaces")).values()) {
                    for (Method method : bridge.getClass().getMethods()) {
                        if (method.getName().equals(call[0]) && method.isAnnotationPresent(JavascriptInterface.class)) {
                            method.setAccessible(true);
                            method.invoke(bridge, call.length > 1 ? call[1] : "");
                        }
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("no web action " + action);
        }
        settle();
        String after = page.getLastEvaluatedJavascript();
        if (after != null && !after.equals(before)) {
            System.out.println("& " + after);
        }
    }

    private static void load(WebView view, String url) throws Exception {
        WebViewClient client = shadowOf(view).getWebViewClient();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int status = connection.getResponseCode();
        client.onPageStarted(view, url, null);
        if (status >= 400) {
            WebResourceRequest request = new WebResourceRequest() {
                @Override public Uri getUrl() { return Uri.parse(url); }
                @Override public boolean isForMainFrame() { return true; }
                @Override public boolean isRedirect() { return false; }
                @Override public boolean hasGesture() { return false; }
                @Override public String getMethod() { return "GET"; }
                @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
            };
            client.onReceivedHttpError(view, request, new WebResourceResponse("text/html", "utf-8", status, "error", Map.of(), null));
        } else {
            String html = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
                    .replaceAll("(?s)<head>.*</head>", "");
            if (shadowOf(view).getWebChromeClient() != null) {
                shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
            }
            for (String text : html.replaceAll("<[^>]*>", "\n").split("\n")) {
                if (!text.isBlank()) {
                    System.out.println("| " + text.trim());
                }
            }
        }
        client.onPageFinished(view, url);
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The host's tip dialog (EnsureTipsDialog) over the game: {"message", "button", "title",
     * "closeable"}. Its button prints "= ensure" and closes it; its closing prints "= tips closed".
     */
    private static void tips(Activity activity, String params) throws Exception {
        JSONObject json = new JSONObject(params);
        EnsureTipsDialog dialog = json.has("title")
                ? new EnsureTipsDialog(activity, json.optString("message"), json.optString("button"), json.optString("title"))
                : new EnsureTipsDialog(activity, json.optString("message"), json.optString("button"));
        dialog.setCloseable(json.optBoolean("closeable", true));
        dialog.setEnsureListener(v -> {
            System.out.println("= ensure");
            dialog.dismiss();
        });
        dialog.setOnDismissListener(d -> System.out.println("= tips closed"));
        dialog.show();
    }

    /** The root view of the window in front: the last one added that is shown. */
    @SuppressWarnings("unchecked")
    private static View frontWindow() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = new ArrayList<>((List<View>) views.get(instance));
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (roots.get(i).isShown()) {
                return roots.get(i);
            }
        }
        throw new IllegalStateException("no window is shown");
    }

    /** The shown view under view whose text (or content description) is text, or null. */
    public static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || text.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown text field whose hint or text is text. */
    private static EditText findInput(View view, String text) {
        if (view instanceof EditText && view.isShown() && (text.contentEquals(((EditText) view).getText())
                || text.contentEquals(String.valueOf(((EditText) view).getHint())))) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findInput(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("| " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static Object invokeStatic(Class<?> type, String function, String params) throws Exception {
        String[] args = params.isEmpty() ? new String[0] : params.split(" \\| ", -1);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(function) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                Class<?>[] types = method.getParameterTypes();
                for (int i = 0; i < args.length; i++) {
                    values[i] = value(types[i], args[i]);
                }
                method.setAccessible(true);
                return method.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(type.getSimpleName() + "." + function + "/" + args.length);
    }

    private static Object value(Class<?> type, String arg) {
        if (type == int.class) {
            return arg.equals("pid") ? android.os.Process.myPid() : Integer.parseInt(arg);
        }
        if (type == boolean.class) {
            return Boolean.parseBoolean(arg);
        }
        if (type == Context.class) {
            return RuntimeEnvironment.getApplication();
        }
        return type == ICSharpInterface.class ? GameCSharp.CALLER : arg;
    }

    /**
     * Runs what the main looper holds, giving background work a moment to post its answers; does
     * the system's part for activities (starts the ones asked for, ends the finished ones and hands
     * back their results, loads the web pages the app opens) and prints new toasts.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                Activity caller = activities.get(activities.size() - 1).get();
                ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
                if (started.getComponent() == null) {
                    if (Intent.ACTION_VIEW.equals(started.getAction())) {
                        browse(started);
                    } else {
                        System.out.println("^ " + started + " " + started.getExtras());
                        authorize(started);
                    }
                    continue;
                }
                ActivityController<?> below = activities.get(activities.size() - 1);
                if (!below.get().isFinishing()) {
                    below.pause();
                }
                ActivityController<?> controller = Robolectric.buildActivity(activityClass(started), started).setup();
                activities.add(controller);
                if (request != null && request.requestCode >= 0) {
                    resultTo.put(controller.get(), new Object[] {caller, started});
                }
            }
            for (int a = activities.size() - 1; a > 0; a--) {
                Activity finished = activities.get(a).get();
                if (finished.isFinishing()) {
                    activities.remove(a).pause().stop().destroy();
                    if (a == activities.size() && !activities.get(a - 1).get().isFinishing()) {
                        activities.get(a - 1).resume();
                    }
                    Object[] to = resultTo.remove(finished);
                    if (to != null) {
                        shadowOf((Activity) to[0]).receiveResult((Intent) to[1],
                                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                    }
                }
            }
            List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            for (; toastsShown < toasts.size(); toastsShown++) {
                System.out.println("~ " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text"));
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The browser's part for a web page the app opens ("@ " the page): it loads the page and
     * follows a redirect into the app (a deep link) to the activity that takes it.
     */
    private static void browse(Intent intent) throws Exception {
        System.out.println("@ " + intent.getData());
        if (!String.valueOf(intent.getScheme()).startsWith("http")) {
            return;
        }
        HttpURLConnection page = (HttpURLConnection) new URL(intent.getDataString()).openConnection();
        page.setInstanceFollowRedirects(false);
        String location = page.getResponseCode() / 100 == 3 ? page.getHeaderField("Location") : null;
        if (location != null && !location.startsWith("http")) {
            deepLink(location);
        }
    }

    /** Sends a deep link into the app, to the activity that takes it. */
    private static void deepLink(String location) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(location)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        if (target != null) {
            link.setClassName(target.activityInfo.packageName, target.activityInfo.name);
            RuntimeEnvironment.getApplication().startActivity(link.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * The community app's part, once installed: it takes the login's authorization request, gets
     * a one-time sign-in ticket for its player from the passport server for the game that the
     * request names, and answers with the request's deep link (without a ticket when refused).
     */
    private static void authorize(Intent request) throws Exception {
        if (!AuthLoginManager.ACTION_AUTHORIZE.equals(request.getAction()) || !AuthLoginManager.INSTANCE.isHoYoLabInstalled()) {
            return;
        }
        HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("combo.server") + "passport/os/account/auth/ticket").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(new JSONObject().put("authorize_key", request.getStringExtra("authorize_key"))
                .put("account", "player@example.com").toString().getBytes(StandardCharsets.UTF_8));
        JSONObject ticket = new JSONObject(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).optJSONObject("data");
        Uri.Builder link = Uri.parse(request.getStringExtra("callback")).buildUpon()
                .appendQueryParameter("message_id", request.getStringExtra("message_id"));
        if (ticket != null) {
            link.appendQueryParameter("ticket", ticket.getString("ticket"));
        }
        deepLink(link.build().toString());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
