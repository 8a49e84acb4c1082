package com.torvinor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivex.sdk.platform.SdkActivity;
import com.landaRen.GameStateService.GameInterface;
import com.landaRen.GetMobileInfo.MainActivity;
import com.landaren.combo.framework.ComboInternal;
import com.torvinor.framework.base.FrameworkHandler;
import com.torvinor.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start under Robolectric: launches MainActivity through ComboApplication, then
 * does the game's part. It reads game calls from the file named by -Dcalls, one a line
 * ("module function params-json"; # starts a comment), makes each call and prints what comes
 * back: "> " the call, "= " a returned value, "< " each answer or event that reaches the engine.
 *
 * Modules: "activity" calls MainActivity's method (no params), "game" calls GameInterface's
 * static method with the params as its string arguments, split on " | ". A new-style SDK module
 * (or "combo", the game's stages) gets the call through ComboInternal with the next callback
 * index; an old-style one gets a call named with its prefix ("push push_add_tags {...}")
 * through FrameworkHandler, any other function as a module call from the game
 * ("push enter_game"). "ui click TEXT" clicks the view showing TEXT in the front window,
 * "ui back" presses back there, "ui show" prints its texts ("| " lines). Toasts print as "~ ".
 * The local server of stubs/ runs, and the SDK's base URL points at it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls");
        if (calls == null) {
            throw new IllegalArgumentException("name the call file with -Dcalls=<file>");
        }
        LocalServer.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activities.add(controller);
        MainActivity activity = controller.get();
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

    private final List<ActivityController<?>> activities = new ArrayList<>();
    private int callbackIndex;
    private int toastsShown;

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
            default:
                throw new IllegalArgumentException("no ui action " + action);
        }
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

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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
                    values[i] = types[i] == int.class ? (Object) Integer.parseInt(args[i]) : args[i];
                }
                return method.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(type.getSimpleName() + "." + function + "/" + args.length);
    }

    /**
     * Runs what the main looper holds, giving background work a moment to post its answers; does
     * the system's part for activities (starts the ones asked for, ends the finished ones) and
     * prints new toasts.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                activities.add(Robolectric.buildActivity(activityClass(started), started).setup());
            }
            for (int a = activities.size() - 1; a > 0; a--) {
                if (activities.get(a).get().isFinishing()) {
                    activities.remove(a).pause().stop().destroy();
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

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
