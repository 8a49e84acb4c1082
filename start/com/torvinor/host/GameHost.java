package com.torvinor.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.landaRen.GameStateService.GameInterface;
import com.landaRen.GameStateService.ICSharpInterface;
import com.landaRen.GetMobileInfo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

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
 * process's id and "csharp" the game's C# side of the service (GameCSharp).
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls");
        if (calls == null) {
            throw new IllegalArgumentException("name the call file with -Dcalls=<file>");
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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
            String params = parts.length > 2 ? parts[2] : "";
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

    private static Object call(MainActivity activity, String module, String function, String params)
            throws Exception {
        switch (module) {
            case "activity":
                return MainActivity.class.getMethod(function).invoke(activity);
            case "game":
                return invokeStatic(GameInterface.class, function, params);
            case "client":
                return invokeStatic(GssClient.class, function, params);
            case "device":
                int dot = function.indexOf('.');
                return invokeStatic(Class.forName("com.landaRen.DeviceInfo." + function.substring(0, dot)),
                        function.substring(dot + 1), params);
            default:
                throw new IllegalArgumentException("no module " + module);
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

    /** Runs what the main looper holds, giving background work a moment to post its answers. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
