/*
 * Covers an activity with a full-screen, untouchable, night-coloured window and controls how
 * opaque it is. Each helper joins a static list in creation order, which works as a stack of open
 * activities so the one just below the top can be dimmed or restored. showOverlay adds the window
 * and release removes it. onFinish restores the helper below and, 500 ms later on the main thread,
 * fades this overlay through a pooled NightAlphaTask.
 */
package com.cysanor.common.activity;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cysanor.common.CommonApp;
import com.cysanor.common.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * 夜间模式管理类
 */
public class NightModeHelper {
    /**
     * Kept in creation order; the entry at size - 2 is treated as the helper just below the newest
     * one.
     */
    private static List<NightModeHelper> instances = new ArrayList<>();
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Tasks that have run return here and are reused by obtainTask. The capacity is only an
     * initial size.
     */
    private static List<NightAlphaTask> taskPool = new ArrayList<>(4);
    private Activity activity;
    private View overlayView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams overlayParams;
    private boolean overlayShown = false;
    private boolean nightModeOn;

    private NightModeHelper(Activity activity, boolean nightModeOn) {
        this.activity = activity;
        this.nightModeOn = nightModeOn;
        windowManager = this.activity.getWindowManager();
        // Non-focusable and non-touchable so input passes through to the activity; TRANSLUCENT
        // lets the alpha changes take effect.
        overlayParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        instances.add(this);
    }

    public static NightModeHelper create(Activity activity, boolean nightModeSupported) {
        return new NightModeHelper(activity, nightModeSupported);
    }

    public static NightModeHelper create(Activity activity) {
        return new NightModeHelper(activity, true);
    }

    public void showOverlay() {
        if (!nightModeOn || activity.isFinishing()) {
            return;
        }
        // Outside a debug build, any overlay is removed and none is added.
        if (!((CommonApp) CommonApp.getInstance()).isDebugBuild()) {
            hideOverlay(false);
            return;
        }
        if (!overlayShown) {
            if (overlayView == null) {
                overlayView = new TextView(activity);
                overlayView.setBackgroundColor(activity.getResources().getColor(ResourceIds.ColorRes.common_night_mode_color));
            }
            // The window is added with no animation and at full opacity, undoing the settings a
            // smooth hide leaves behind.
            overlayParams.windowAnimations = 0;
            overlayParams.alpha = 1;
            windowManager.addView(overlayView, overlayParams);
            overlayShown = true;
        } else {
            // When the window is already added, only its opacity is restored.
            setAlpha(1);
        }
    }

    public void onPause() {
    }

    public void setPreviousAlpha(float alpha) {
        if (instances.size() >= 2) {
            // With [A, B, C] in the list, this sets the alpha of B, the helper created just before
            // the newest one.
            instances.get(instances.size() - 2).setAlpha(alpha);
        }
    }

    public void onFinish() {
        // Only the top helper restores the one below it; a helper that finishes out of order
        // leaves the others as they are.
        if (!instances.isEmpty() && instances.get(instances.size() - 1) == this
                && instances.size() >= 2) {
            instances.get(instances.size() - 2).setAlpha(1);
        }
        // The fade to alpha 0 runs 500 ms later. If release has removed the overlay by then,
        // setAlpha does nothing.
        mainHandler.postDelayed(obtainTask(this, 0), 500);
        // Removed at once, so the next helper to finish sees the right neighbour below it.
        instances.remove(this);
    }

    public void release() {
        hideOverlay(false);
        instances.remove(this);
        // showOverlay must not be called after this, because it reads the activity.
        activity = null;
    }

    public void hideOverlay(boolean smoothly) {
        if (overlayShown) {
            // A smooth hide sets the exit animation style and keeps alpha at 1 so the animation is
            // visible. Otherwise the overlay drops to alpha 0 with no animation.
            overlayParams.windowAnimations = smoothly ? ResourceIds.Style.open_light_animation_style : 0;
            overlayParams.alpha = smoothly ? 1 : 0;
            // The params are pushed before removal so the chosen animation applies when the view
            // is removed.
            windowManager.updateViewLayout(overlayView, overlayParams);
            windowManager.removeView(overlayView);
            overlayShown = false;
        }
    }

    public void setAlpha(float alpha) {
        // Does nothing while no overlay window is added.
        if (overlayShown) {
            overlayParams.alpha = alpha;
            windowManager.updateViewLayout(overlayView, overlayParams);
        }
    }

    private NightAlphaTask obtainTask(NightModeHelper helper, float alpha) {
        NightAlphaTask task;
        // Reuses the oldest pooled task, or makes a new one when the pool is empty.
        if (!taskPool.isEmpty()) {
            task = taskPool.remove(0);
            task.reset(helper, alpha);
        } else {
            task = new NightAlphaTask(helper, alpha);
        }
        return task;
    }

    static class NightAlphaTask implements Runnable {
        private NightModeHelper helper;
        private float alpha;

        public NightAlphaTask(NightModeHelper helper, float alpha) {
            this.helper = helper;
            this.alpha = alpha;
        }

        public void reset(NightModeHelper helper, float alpha) {
            this.helper = helper;
            this.alpha = alpha;
        }

        @Override
        public void run() {
            helper.setAlpha(alpha);
            // A task returns itself to the pool only after it has run, so a task still waiting in
            // the handler is never handed out twice.
            taskPool.add(this);
        }
    }
}
