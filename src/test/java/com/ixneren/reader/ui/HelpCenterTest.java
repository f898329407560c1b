/*
 * Drives HelpCenterActivity's feedback form in Robolectric against a ReaderServer on a temporary
 * data folder. One test attaches a picture through the picture source dialog, submits the form,
 * and reads back the folder where the server stored the feedback. Another points the app at a
 * server that answers with HTML and expects a failure toast with the text kept. A third checks the
 * 120-character content limit and when the submit button is enabled. setUp initialises the
 * ImageLoader singleton before the activity is built.
 */
package com.ixneren.reader.ui;

import static com.cysanor.common.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cysanor.common.TestApp;
import com.cysanor.common.TestSupport;
import com.ixneren.reader.picture.PictureHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sun.net.httpserver.HttpServer;
import com.yqxsdq.siglebook.R;
import com.yqxsdq.siglebook.server.ReaderServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** J18: the help centre's feedback form reaches the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class HelpCenterTest {
    /**
     * Gives each test its own data folder, so the first feedback always lands in feedback/1.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private ReaderServer server;
    private File data;
    private HelpCenterActivity activity;

    @Before
    public void setUp() throws Exception {
        data = tmp.newFolder("data");
        server = ReaderServer.start(0, data);
        System.setProperty("siglebook.server", server.baseUrl());
        // The ImageLoader singleton must be initialised before any view asks it for an image, so
        // this runs before the activity is built.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        activity = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        // Runs the posts queued during activity setup, so the grid and pager are populated before
        // a test touches them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("siglebook.server");
    }


    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    @Test
    public void feedbackWithPictureReachesServer() throws Exception {
        File png = tmp.newFile("shot.png");
        // A real 20×30 PNG is written, so the picked file can be decoded and uploaded like a
        // photo.
        ImageIO.write(new BufferedImage(20, 30, BufferedImage.TYPE_INT_RGB), "png", png);

        // the add cell → picture source dialog → album → the pick comes back to the help centre
        ((GridView) activity.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.item_image_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The source dialog is a DialogFragment, located through the fragment manager by its tag.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PictureSourceDialog");
        dialog.getDialog().findViewById(R.id.rv3_txt_import_local_ablum).performClick();
        // Choosing the album starts OperPictureActivity for a result. The test intercepts that
        // start and answers it with the PNG's file Uri, as a picker would.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OperPictureActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The picked picture is added asynchronously. PictureHelper's list is read statically, and
        // it is checked again after submission.
        waitFor(() -> !PictureHelper.getPicturePaths().isEmpty());
        // The counter shows one picture out of a maximum of nine.
        assertEquals("图片（1/9）", text(R.id.txt_picture_num).getText().toString());

        text(R.id.edit_content).setText("翻页时会闪退");
        text(R.id.edit_phone_number).setText("13800000000");
        text(R.id.edit_qq_number).setText("12345");
        activity.findViewById(R.id.help_submit_button).performClick();
        waitFor(() -> "反馈成功，感谢您的支持".equals(ShadowToast.getTextOfLatestToast()));

        // The server stores each submission in a numbered folder under data/feedback. The uploaded
        // picture is saved there as 1.jpg.
        File dir = new File(data, "feedback/1");
        JSONObject stored = new JSONObject(new String(Files.readAllBytes(new File(dir, "feedback.json").toPath()), StandardCharsets.UTF_8));
        assertEquals("翻页时会闪退", stored.getString("content"));
        assertEquals("13800000000", stored.getString("phone"));
        assertEquals("12345", stored.getString("qq"));
        // The stored picture is byte for byte the PNG that was picked, even though it is named
        // .jpg.
        assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(new File(dir, "1.jpg").toPath()));
        // the form is reset and the "my feedback" tab shows
        assertEquals("", text(R.id.edit_content).getText().toString());
        assertTrue(PictureHelper.getPicturePaths().isEmpty());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.help_pager)).getCurrentItem());
    }

    @Test
    public void aReplyThatIsNotJsonEndsTheSubmitAsFailed() throws Exception {
        // TestSupport.serve returns an HttpServer that answers with these bytes, so the reply to
        // the submit is HTML instead of JSON.
        HttpServer portal = TestSupport.serve("<html>稍后再试</html>".getBytes(StandardCharsets.UTF_8));
        System.setProperty("siglebook.server", "http://127.0.0.1:" + portal.getAddress().getPort());
        try {
            text(R.id.edit_content).setText("翻页时会闪退");
            activity.findViewById(R.id.help_submit_button).performClick();
            waitFor(() -> "反馈失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // stop(0) sits in finally so the port closes even if the wait times out.
            portal.stop(0);
        }
        // A failed submit leaves the typed content in place, unlike a successful one, which clears
        // it.
        assertEquals("翻页时会闪退", text(R.id.edit_content).getText().toString());
    }

    @Test
    public void contentIsCutAt120AndSubmitNeedsText() {
        EditText content = (EditText) activity.findViewById(R.id.edit_content);
        // With no content, the submit button starts out disabled.
        assertFalse(activity.findViewById(R.id.help_submit_button).isEnabled());
        // The string of 130 nul chars is turned into 130 copies of one character, ten more than
        // the limit.
        content.setText(new String(new char[130]).replace('\0', '字'));
        // The field keeps only the first 120 characters.
        assertEquals(120, content.length());
        content.setText("ab");
        // The remaining count is 120 − 2 = 118.
        assertEquals("还可以输入118字", text(R.id.txt_num).getText().toString());
        assertTrue(activity.findViewById(R.id.help_submit_button).isEnabled());
        content.setText("");
        assertFalse(activity.findViewById(R.id.help_submit_button).isEnabled());
    }
}
