package com.torvinor.host;

import com.landaRen.GameStateService.ICSharpInterface;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's C# side of the game-state service, which the game hands over with
 * GameInterface.SetCSharpCaller: it prints "< csharp.<call> [args]" for each call it gets.
 */
public final class GameCSharp {
    /** The calls that reach the game's C# side, in order, as "<call> [args]". */
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();
    public static final ICSharpInterface CALLER = (ICSharpInterface) Proxy.newProxyInstance(
            ICSharpInterface.class.getClassLoader(), new Class<?>[] {ICSharpInterface.class},
            (proxy, method, args) -> {
                String call = method.getName() + " " + (args == null ? "" : Arrays.toString(args));
                CALLS.add(call);
                System.out.println("< csharp." + call);
                return null;
            });

    private GameCSharp() {
    }
}
