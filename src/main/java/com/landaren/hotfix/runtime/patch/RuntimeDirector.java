package com.landaren.hotfix.runtime.patch;

/**
 * The hot-fix hook that a class keeps in its m__m field. Each method of such a class asks
 * isRedirect(index) first and hands the call to invocationDispatch only when it is redirected.
 * No patch is loaded into this app, so no method is redirected: every method runs its own body.
 */
public class RuntimeDirector {
    public boolean isRedirect(int index) {
        return false;
    }

    public Object invocationDispatch(int index, Object receiver, Object... args) {
        throw new IllegalStateException("no patch for method " + index);
    }
}
