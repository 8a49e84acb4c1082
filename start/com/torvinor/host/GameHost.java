package com.torvinor.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.landaRen.GameStateService.GameInterface;
import com.landaRen.GetMobileInfo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
 * static method with the params as its string arguments, split on " | ".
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
                    values[i] = types[i] == int.class ? (Object) Integer.parseInt(args[i]) : args[i];
                }
                return method.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(type.getSimpleName() + "." + function + "/" + args.length);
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
