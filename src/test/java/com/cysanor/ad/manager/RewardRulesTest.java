/*
 * Runs EarnAdManager and AdManager against a local ReaderServer seeded with an earn.json file,
 * then checks the MessageCenter messages they post and the earn-balance lists the server returns
 * afterwards. setUp writes the data, starts the server, points the "siglebook.server" property at
 * it and registers a main-looper Handler with MessageCenter; tearDown undoes all three. The
 * handler copies each message into received, and await runs the main looper until a given what
 * code shows up. Within each test, later steps rely on server state left by earlier ones, and
 * received is cleared before any step whose missing message is asserted.
 */
package com.cysanor.ad.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysanor.ad.AppResources;
import com.cysanor.ad.bean.AdClickItem;
import com.cysanor.ad.bean.EarnBalanceBean;
import com.cysanor.ad.network.AdUrlManager;
import com.cysanor.common.TestApp;
import com.cysanor.common.utils.MessageCenter;
import com.yqxsdq.siglebook.server.ReaderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The click and sign-in answers of the backend replacement, and the MessageCenter results they lead to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RewardRulesTest {
    /**
     * A new folder for each test, deleted after it, so every test starts from the same earn.json.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private ReaderServer server;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Filled on the main looper by handler and scanned by find; tests clear it so an old message
     * cannot satisfy a later check.
     */
    private final List<Message> received = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is kept because the looper recycles the original Message once handleMessage
            // returns.
            received.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFolder("data");
        // Item 5 has a URL and is worth 8 coins, which is the 8 in the 4304 text. Item 6 carries
        // sdkInfo "GDT" and is worth 3. signCoins 10 is the number the sign-in tip must end with.
        Files.write(new File(data, "earn.json").toPath(), ("{\"signCoins\":10,\"footer\":\"f\",\"items\":["
                + "{\"id\":5,\"type\":\"2\",\"url\":\"http://ad.example/5\",\"money\":8,\"repayType\":1},"
                + "{\"id\":6,\"type\":\"2\",\"sdkInfo\":\"GDT\",\"money\":3,\"repayType\":1}]}").getBytes(StandardCharsets.UTF_8));
        server = ReaderServer.start(0, data);
        // The property is set only after start, so it holds the running server's base URL.
        // tearDown clears it so no later test reaches a stopped server.
        System.setProperty("siglebook.server", server.baseUrl());
        // Without this registration received stays empty, and every await fails after 10 seconds.
        MessageCenter.addHandler(handler);
    }

    @After
    public void tearDown() {
        MessageCenter.removeHandler(handler);
        server.stop();
        System.clearProperty("siglebook.server");
    }

    @Test
    public void firstClickOfTheDayEarnsLaterClicksDoNot() throws Exception {
        EarnAdManager manager = EarnAdManager.getInstance(app);
        // The asserts below show how the arguments map: the second one (1) comes back as the
        // item's type, the fourth (5) is the earn.json id, and the last one (2) is the position.
        manager.reportAdClick("", 1, 5, null, 2);
        Message clicked = await(4301);
        AdClickItem item = (AdClickItem) clicked.obj;
        assertEquals(2, item.getPosition());
        assertEquals(1, item.getType());
        assertEquals(app.getString(AppResources.StringRes.admodule_txt_make_tongbi, 8), await(4304).obj);

        // the same ad again: no coins, no 4301
        received.clear();
        // The same id 5 on the same day. This time only 4305 is expected, carrying the
        // already-earned text.
        manager.reportAdClick("", 1, 5, null, 2);
        assertEquals(app.getString(AppResources.StringRes.admodule_txt_get_today_already_tongbi), await(4305).obj);
        // find, not await, is used here: await would spin for 10 seconds and fail, while find only
        // checks what arrived up to the 4305.
        assertNull(find(4301));

        // a GDT ad in the slot: the list now shows the ad clicked and the slot's clicked position
        manager.reportAdClick("", 3, 6, "GDT", 4);
        await(4301);
        // Read straight from the server. Element 0 (item 5) is marked clicked, and element 1 (item
        // 6) lists position 4 from the GDT click.
        EarnBalanceBean list = AdUrlManager.requestEarnBalance("2");
        assertEquals(1, list.data.get(0).clickFlag);
        assertEquals("[4]", list.data.get(1).sdkFlags.toString());

        // no answer from the server: 4303
        server.stop();
        manager.reportAppClick(5, "com.x", 2, "", 0, false);
        await(4303);
    }

    @Test
    public void signInOncePerDay() throws Exception {
        AdManager.getInstance(app).signIn("", 0, 0, "", 0);
        // The first sign-in of the day. 4311 carries arg1 0, then 4307 follows with arg1 1 and a
        // tip that ends with signCoins 10 and a day count of 1.
        assertEquals(0, await(4311).arg1);
        Message tip = await(4307);
        assertEquals(1, tip.arg1);
        assertTrue((String) tip.obj, ((String) tip.obj).endsWith("10</font>，已签到1天"));

        received.clear();
        // A second sign-in on the same day gives 4311 with arg1 1 and no 4307 at all.
        AdManager.getInstance(app).signIn("", 0, 0, "", 0);
        assertEquals(1, await(4311).arg1);
        assertNull(find(4307));
        EarnBalanceBean list = AdUrlManager.requestEarnBalance("1");
        // After signing in, the list reports code 1 and singnTag "1", and today is the first entry
        // of daysList.
        assertEquals(Integer.valueOf(1), list.code);
        assertEquals("1", list.singnTag);
        assertEquals(list.today, list.daysList.get(0));
    }

    /**
     * Scans in arrival order, so if a code came more than once, the earliest message is returned;
     * returns null when none came.
     */
    private Message find(int what) {
        for (Message m : received) {
            if (m.what == what) {
                return m;
            }
        }
        return null;
    }

    /** Runs the main looper until a message with this code arrived, for at most 10 seconds. */
    private Message await(int what) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Checks before running the looper, so a message that is already there returns at once.
        while (find(what) == null) {
            assertTrue("no message " + what, System.currentTimeMillis() < end);
            // The sleep gives background threads time to post, and idle then delivers what they
            // posted to handler.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return find(what);
    }
}
