package com.landaren.hotfix.runtime.patch;

import static org.junit.Assert.assertEquals;

import com.dalvivex.sdk.platform.constants.Icon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RuntimeDirectorTest {
    @After
    public void tearDown() {
        Icon.m__m = null;
    }

    @Test
    public void onlyPatchedMethodIsRedirected() {
        Icon.m__m = new RuntimeDirector();
        assertEquals("close.png", Icon.getIconPath(Icon.BASE + "close.png"));

        Icon.m__m.registerPatch(0, (receiver, args) -> "patched " + args[0]);
        assertEquals("patched a.png", Icon.getIconPath("a.png"));
    }
}
