/*
 * Shows an EnsureTipsDialog over a Robolectric activity and finds its views by text or content
 * description. The test checks that the button calls its listener without closing the dialog, and
 * that the close control dismisses it when the dialog is closeable.
 */
package com.torvinor.module.platform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.landaren.combo.info.SDKInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EnsureTipsDialogTest {
    /**
     * Asserts that exactly one view matches, using the text as the failure message, so an
     * ambiguous label fails instead of clicking the wrong view.
     */
    private static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(text, 1, found.size());
        return found.get(0);
    }

    @Test
    public void theButtonAnswersItsListenerAndTheCloseDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the dialog is built, since the font check below depends on the caller's
        // language.
        SDKInfo.getCallerInfo().language = "en";
        EnsureTipsDialog dialog = new EnsureTipsDialog(activity, "Update ready", "OK", "Tip");
        int[] ensured = {0};
        dialog.setEnsureListener(v -> ensured[0]++);
        dialog.setCloseable(true);
        dialog.show();
        View root = dialog.getWindow().getDecorView();
        TextView tips = (TextView) find(root, "Update ready");
        assertTrue(find(root, "Tip").isShown());
        // the language's font from the assets, not the default
        assertNotEquals(Typeface.DEFAULT, tips.getTypeface());

        find(root, "OK").performClick();
        assertEquals(1, ensured[0]);
        // The button only notifies its listener; the dialog stays open until Close is clicked.
        assertTrue(dialog.isShowing());
        find(root, "Close").performClick();
        assertFalse(dialog.isShowing());
    }
}
