package com.landaren.hotfix.runtime.patch;

import java.util.HashMap;
import java.util.Map;

/**
 * The hot-fix hook that a class keeps in its m__m field. Each method of such a class asks
 * isRedirect(index) first: only a method whose index has a registered patch is redirected to
 * invocationDispatch, every other method runs its own body.
 */
public class RuntimeDirector {
    /** A replacement body for one method: gets the receiver and the call's arguments. */
    public interface Patch {
        Object invoke(Object receiver, Object[] args);
    }

    private final Map<Integer, Patch> patches = new HashMap<>();

    public void registerPatch(int index, Patch patch) {
        patches.put(index, patch);
    }

    public boolean isRedirect(int index) {
        return patches.containsKey(index);
    }

    public Object invocationDispatch(int index, Object receiver, Object... args) {
        Patch patch = patches.get(index);
        if (patch == null) {
            throw new IllegalStateException("no patch for method " + index);
        }
        return patch.invoke(receiver, args);
    }
}
