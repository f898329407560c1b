package com.jeremyfeinstein.slidingmenu.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cysanor.common.TestApp;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J13/J14 side menus: show, hide, swipe and back fire the listeners; a disabled menu ignores swipes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SlidingMenuTest {
    private final List<String> calls = new ArrayList<String>();

    @Test
    public void menusFireListeners() {
        SlidingFragmentActivity activity = Robolectric.buildActivity(SlidingFragmentActivity.class).setup().get();
        activity.setContentView(android.R.layout.simple_list_item_1);
        SlidingMenu menu = activity.getSlidingMenu();
        menu.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
            public void onOpen() { calls.add("open"); }
        });
        menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            public void onClosed() { calls.add("closed"); }
        });
        menu.setStartScrollListener(new SlidingMenu.OnStartScrollListener() {
            public void onStartScroll() { calls.add("scroll"); }
        });

        menu.showSecondaryMenu();
        assertTrue(menu.isSecondaryMenuShowing());
        menu.showContent();
        swipe(menu, 10, 200);
        assertTrue(menu.isMenuShowing());
        assertFalse(menu.isSecondaryMenuShowing());
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        menu.setSlidingEnabled(false);
        swipe(menu, 200, 10);
        assertFalse(menu.isMenuShowing());
        assertEquals(Arrays.asList("open", "closed", "scroll", "closed"), calls);
    }

    private static void swipe(SlidingMenu menu, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 100, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 100, 0));
    }
}
