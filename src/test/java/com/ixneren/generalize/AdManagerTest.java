package com.ixneren.generalize;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cysanor.common.TestApp;
import com.ixneren.generalize.model.AdInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AdManagerTest {
    private final StringBuilder got = new StringBuilder();
    private final AdManager.GeneralizeListener listener = new AdManager.GeneralizeListener() {
        @Override
        public void onGeneralizeLoaded(String key, int slot, List<AdInfo> infos) {
            got.append(slot).append(':');
            for (AdInfo ad : infos)
                got.append(ad.getId()).append(ad.getType()).append(ad.getImageUrl()).append(';');
        }

        @Override
        public void onGeneralizeDismiss(String key) {
        }
    };

    @After
    public void tearDown() {
        System.clearProperty("siglebook.ads");
        AdManager.getInstance().removeListener(listener);
    }

    @Test
    public void adsFileFeedsSlotsAndNoFileAnswersNoAd() throws Exception {
        File file = File.createTempFile("ads", ".json");
        FileWriter w = new FileWriter(file);
        w.write("[{\"slot\":9,\"id\":\"7\",\"type\":\"DM\",\"imageUrl\":\"http://127.0.0.1/a.png\"},"
                + "{\"slot\":13,\"id\":\"8\",\"type\":\"B\",\"imageUrl\":\"x\"}]");
        w.close();
        System.setProperty("siglebook.ads", file.getPath());
        AdManager.getInstance().addListener(listener);

        AdManager.getInstance().requestAds(new int[]{9, 10});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9:7DMhttp://127.0.0.1/a.png;10:", got.toString());

        System.clearProperty("siglebook.ads");
        got.setLength(0);
        AdManager.getInstance().requestAds(new int[]{13});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13:", got.toString());
    }
}
