/*
 * Robolectric test of AdSDKEntrance's splash, banner and native calls for the "juxiao" and "gdt"
 * providers. A main-looper handler registered with MessageCenter records each message as
 * what/arg1/arg2, and the looper is drained before each comparison. Each juxiao call, including a
 * native reload, must post message 4298 with its own arguments. The gdt calls return the
 * provider's ad objects and post nothing.
 */
package com.cysanor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import com.cysanor.common.TestApp;
import com.cysanor.common.utils.MessageCenter;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.splash.SplashAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J34: AdSDKEntrance's splash, banner and native calls through the GDT and Mediav stand-ins, and their messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AdSDKEntranceTest {

    @Test
    public void adCallsGoThroughTheStandInsAndSendTheirMessages() {
        final List<String> received = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A string per message keeps order and arguments in one comparable list, e.g. what
                // 4298, arg1 3, arg2 7 becomes "4298/3/7".
                received.add(msg.what + "/" + msg.arg1 + "/" + msg.arg2);
            }
        };
        // Registered before any ad call so no message is missed, and removed at the end so later
        // tests don't add to this list.
        MessageCenter.addHandler(handler);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        AdSDKEntrance ads = AdSDKEntrance.getInstance();
        ads.init();

        // Mediav has no ad: each listener sends 4298 with its own arguments
        assertNull(ads.loadSplashAd(activity, "juxiao", parent, "s1", 1));
        ads.loadBannerAd(activity, "juxiao", parent, "b1", 2);
        Object loader = ads.loadNativeAd(activity, "juxiao", parent, "n1", 3, 7);
        assertNull(ads.loadNativeAd(activity, "juxiao", parent, "n2", 6, 1));
        // Reloading the first native loader sends its original arguments again, which gives the
        // fifth entry "4298/3/7".
        assertTrue(ads.reloadInsertAd(loader));
        // Posted messages are handled only when the main looper runs, so it is drained before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("4298/1/0", "4298/2/0", "4298/3/7", "4298/6/1", "4298/3/7"), received);

        // GDT has no ad either; its listeners only log that, so nothing is sent
        received.clear();
        assertTrue(ads.loadSplashAd(activity, "gdt", parent, "s2", 0) instanceof SplashAD);
        Object banner = ads.loadBannerAd(activity, "gdt", parent, "b2", 0);
        // The gdt banner must have been added to parent as its first child.
        assertSame(banner, parent.getChildAt(0));
        assertTrue(ads.loadNativeAd(activity, "gdt", parent, "n3", 3, 0) instanceof NativeAD);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.toString(), received.isEmpty());

        ads.stopAd(banner);
        ads.destroy(activity);
        MessageCenter.removeHandler(handler);
    }
}
