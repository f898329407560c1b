/*
 * Tests the web layer against a ReaderServer started on a temporary folder that holds one book,
 * b1, with one chapter. WebViewController is built directly on a bare activity. The test drives it
 * through its registered JavaScript interface, its installed WebViewClient, and its loadUrl and
 * reload calls, and reads what the WebView last loaded from Robolectric's shadow. The last test
 * instead starts CommonWebActivity and fetches the page over HTTP itself to feed its title back.
 */
package com.ixneren.reader.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cysanor.common.ResourceIds;
import com.cysanor.common.TestApp;
import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.ixneren.reader.ui.BaseWebActivity;
import com.ixneren.reader.ui.CommonWebActivity;
import com.ixneren.reader.ui.util.JsAndJava;
import com.ixneren.readerapi.network.UrlManager;
import com.yqxsdq.siglebook.R;
import com.yqxsdq.siglebook.server.ReaderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

/** J15 JS bridge, J16 web view routing, J17 plain web page screen, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class WebScreensTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ReaderServer server;
    private AnalyticsSupportedActivity activity;
    private WebViewController controller;

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFolder("data");
        new File(data, "books").mkdir();
        // b1.txt gives the server chapter text to answer with when the page buys b1.
        Files.write(new File(data, "books/b1.txt").toPath(), "第1章 开始\n正文".getBytes(StandardCharsets.UTF_8));
        server = ReaderServer.start(0, data);
        System.setProperty("siglebook.server", server.baseUrl());
        activity = Robolectric.buildActivity(AnalyticsSupportedActivity.class).setup().get();
        // Built directly with no layout, so its webView field can be reached at once.
        controller = new WebViewController(activity, null);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("siglebook.server");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastLoaded() {
        // String.valueOf turns a null URL into "null", so the contains checks below don't throw
        // before anything has loaded.
        return String.valueOf(shadowOf(controller.webView).getLastLoadedUrl());
    }

    @Test
    public void jsEntryPointsReachTheirResults() throws Exception {
        // The interface is looked up under the name the controller registered it with.
        JsAndJava js = (JsAndJava) shadowOf(controller.webView).getJavascriptInterface(JsAndJava.TAG);
        js.toast("你好");
        idle();
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        // billing stand-in answers unpaid
        js.thirdPay("{\"payType\":\"wx\",\"orderInfo\":\"o1\"}");
        idle();
        assertEquals(activity.getString(R.string.txt_cancel_pay), ShadowToast.getTextOfLatestToast());
        // a free chapter bought from the page: the replacement answers its text, the page is told to close its pay layer
        js.buyChapter("b1", "b1", "作者", "a1", "", "1");
        // The purchase answer arrives off the main thread. The loop idles and sleeps for up to
        // about three seconds until the closePay call has been loaded.
        for (int i = 0; i < 300 && !lastLoaded().contains("closePay"); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(lastLoaded().contains("closePay"));
        // Opening the main page starts IndexActivity and finishes the current screen.
        js.openMainPage();
        idle();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ixneren.reader.ui.IndexActivity", main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void urlsAreRoutedAndOfflineShowsTheNoNetworkPage() {
        WebViewClient client = shadowOf(controller.webView).getWebViewClient();
        // true means the controller handles the URL itself; tel: becomes an activity start with
        // the same URI as its data.
        assertTrue(client.shouldOverrideUrlLoading(controller.webView, "tel:10086"));
        assertEquals("tel:10086", shadowOf(activity).getNextStartedActivity().getDataString());
        // The sms: URL is sent through SmsManager. The number is the part before "?", and body is
        // URL-decoded, so PAY%201 becomes "PAY 1".
        assertTrue(client.shouldOverrideUrlLoading(controller.webView, "sms:10658?body=PAY%201"));
        idle();
        assertEquals("10658", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("PAY 1", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        String page = UrlManager.getBookDetailUrl("b1");
        // The newtab: prefix is stripped, and the remaining page opens in a new web screen through
        // EXTRA_URL.
        assertTrue(client.shouldOverrideUrlLoading(controller.webView, "newtab:" + page));
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getStringExtra(BaseWebActivity.EXTRA_URL));
        // A plain page is left to the WebView to load, so the result is false.
        assertFalse(client.shouldOverrideUrlLoading(controller.webView, page));
        // a load error shows the offline page too; reload tries the failing address again
        client.onReceivedError(controller.webView, -2, "down", page);
        assertEquals(WebViewController.NO_NETWORK_URL, lastLoaded());
        controller.reload();
        assertEquals(page, lastLoaded());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so it can be restored after the offline run.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, the controller shows the no-network page but still records the requested page
        // as its last URL, which is what reload goes back to.
        controller.loadUrl(page, true);
        assertEquals(WebViewController.NO_NETWORK_URL, lastLoaded());
        assertEquals(page, controller.getLastUrl());
        shadowOf(cm).setActiveNetworkInfo(online);
        controller.reload();
        assertEquals(page, lastLoaded());
    }

    @Test
    public void commonWebActivityLoadsThePageAndShowsItsTitle() throws Exception {
        String url = UrlManager.getRankingUrl();
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class,
                new Intent().putExtra(BaseWebActivity.EXTRA_URL, url)).setup().get();
        // Here the controller under test is the one from the activity's layout.
        WebViewController c = (WebViewController) web.findViewById(R.id.act_web_controller);
        assertEquals(url, shadowOf(c.webView).getLastLoadedUrl());
        TextView title = (TextView) web.findViewById(ResourceIds.IdRes.common_wgt_title_title_view);
        // the title the replacement page carries reaches the title bar
        String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        // (?s) lets . cross line breaks, so the whole document is replaced by the text between the
        // title tags.
        c.webViewCallback.onTitleChanged(html.replaceAll("(?s).*<title>(.*)</title>.*", "$1"));
        assertEquals("排行", title.getText().toString());
    }
}
