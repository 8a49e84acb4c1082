/*
 * Static helpers with no shared state, so they can be called in any order. Most are one line
 * wrapping a single platform call: creating builders for ad-services measurement and topics
 * requests, reading the back-invoked dispatcher of an activity or dialog, reading the process
 * name, and setting cutout mode, scroll-bar thumb, foreground and focus-highlight properties.
 */
package androidx.tracing;

import android.adservices.measurement.DeletionRequest;
import android.adservices.measurement.WebSourceParams;
import android.adservices.topics.GetTopicsRequest;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.WindowManager;
import android.window.OnBackInvokedDispatcher;

import androidx.core.widget.NestedScrollView;

import com.torvinor.module.download.LiveService;
import com.torvinor.openapi.ComboApplication;
import com.torvinor.support.base.BaseLifeCyleActivity;
import com.torvinor.support.base.BaseLifeCyleDialog;
import com.torvinor.support.basewebview.common.view.JoyPadContentWebView;

import java.util.concurrent.CompletableFuture;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static DeletionRequest.Builder m() {
        return new DeletionRequest.Builder();
    }

    public static WebSourceParams.Builder m(Uri uri) {
        return new WebSourceParams.Builder(uri);
    }

    public static GetTopicsRequest.Builder m_2() {
        return new GetTopicsRequest.Builder();
    }

    public static OnBackInvokedDispatcher m(BaseLifeCyleActivity baseLifeCyleActivity) {
        return baseLifeCyleActivity.getOnBackInvokedDispatcher();
    }

    public static OnBackInvokedDispatcher m(BaseLifeCyleDialog baseLifeCyleDialog) {
        return baseLifeCyleDialog.getOnBackInvokedDispatcher();
    }

    public static String m_3() {
        return ComboApplication.getProcessName();
    }

    /**
     * Returns a new future that nothing has completed yet, so the caller must complete it or any
     * thread waiting on it blocks.
     */
    public static CompletableFuture m_4() {
        return new CompletableFuture();
    }

    public static void m_5() {
    }

    /**
     * The mode is stored exactly as given, with no range check, so the caller must pass one of the
     * platform's layoutInDisplayCutoutMode constants.
     */
    public static void m(WindowManager.LayoutParams layoutParams, int cutoutMode) {
        layoutParams.layoutInDisplayCutoutMode = cutoutMode;
    }

    public static void m(NestedScrollView nestedScrollView, Drawable drawable) {
        nestedScrollView.setVerticalScrollbarThumbDrawable(drawable);
    }

    public static void m(LiveService liveService, int flags) {
        liveService.stopForeground(flags);
    }

    public static void m$1() {
    }

    public static void m(JoyPadContentWebView joyPadContentWebView, boolean enabled) {
        joyPadContentWebView.setDefaultFocusHighlightEnabled(enabled);
    }

    public static void m$2() {
    }
}
