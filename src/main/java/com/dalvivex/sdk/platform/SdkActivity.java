package com.dalvivex.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.dalvivex.sdk.platform.common.mvp.BaseMvpActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The one Android activity of the SDK's screens: it hosts the "activity model" whose class its
 * intent names in the extra "model" (a BaseMvpActivity with a (SdkActivity, Intent) constructor)
 * and hands it the activity's lifecycle.
 */
public class SdkActivity extends Activity {
    public static final String MODEL = "model";
    private static final List<SdkActivity> OPEN = new ArrayList<>();

    private BaseMvpActivity<?> model;

    /** The model of the SDK screen in front, or null when none is open. */
    public static BaseMvpActivity<?> currentModel() {
        return OPEN.isEmpty() ? null : OPEN.get(OPEN.size() - 1).model;
    }

    /** How many open SDK screens have a model of the given type. */
    public static int count(Class<?> modelType) {
        int count = 0;
        for (SdkActivity activity : OPEN) {
            if (modelType.isInstance(activity.model)) {
                count++;
            }
        }
        return count;
    }

    /** Finishes every open SDK screen whose model is of the given type. */
    public static void finishAll(Class<?> modelType) {
        for (SdkActivity activity : new ArrayList<>(OPEN)) {
            if (modelType.isInstance(activity.model)) {
                activity.finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OPEN.add(this);
        String name = getIntent().getStringExtra(MODEL);
        try {
            model = (BaseMvpActivity<?>) Class.forName(name)
                    .getConstructor(SdkActivity.class, Intent.class)
                    .newInstance(this, getIntent());
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalArgumentException("no activity model " + name, e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        model.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        model.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return model.dispatchTouchEvent(ev);
    }

    /** The activity's own touch dispatch, for the model's dispatchTouchEvent. */
    public boolean superDispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        model.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        OPEN.remove(this);
        model.onDestroy();
        super.onDestroy();
    }
}
