/*
 * Launches the app as the home screen would and follows the chain of activities each one starts.
 * For each screen it records the class name in order, prints the visible texts and draws the decor
 * view into a numbered PNG. setUp starts a ReaderServer on an empty data folder and registers the
 * ChapterDownloadManager binder with the shadow application, so a bindService for that component
 * receives it. The single test checks three things: the first launch goes from the flash screen to
 * the guide, the guide's last page leads to the shelf, and a second launch skips the guide.
 */
package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneren.content.ChapterDownloadManager;
import com.yqxsdq.siglebook.server.ReaderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (J1, J2): the app run from its launcher as Android would, each started activity followed; each screen
 * reached is printed with its visible texts and saved as target/screens/NN_Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ReaderServer server;
    private Application app;
    private final List<String> screens = new ArrayList<>();
    /**
     * The counter is static, so the new instance JUnit creates for each test does not reset it,
     * and file numbers keep rising.
     */
    private static int pngCount;

    @Before
    public void setUp() throws Exception {
        server = ReaderServer.start(0, tmp.newFolder("data"));
        System.setProperty("siglebook.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // The host's part: bindService reaches the app's own download service.
        ComponentName service = new ComponentName(app, ChapterDownloadManager.class);
        // The binder comes from onBind with a bare Intent, created once and returned to every bind
        // for that component.
        shadowOf(app).setComponentNameAndServiceForBindService(service,
                Robolectric.buildService(ChapterDownloadManager.class).create().get().onBind(new Intent()));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("siglebook.server");
    }

    @Test
    public void launcherShowsGuideOnFirstStartAndShelfLater() throws Exception {
        Activity guide = launch();
        // screens lists the simple class names in the order the activities were started.
        assertEquals("[FlashActivity, FirstGuideActivity]", screens.toString());
        // J2: the guide's last page "enter" opens the shelf.
        ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        // Passing false turns off smooth scrolling, so the last page becomes current at once; idle
        // then lets layout run.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle();
        // The last page is taken as the pager's last child view, and its button as that page's
        // child at index 1.
        ViewGroup page = (ViewGroup) pager.getChildAt(pager.getChildCount() - 1);
        page.getChildAt(1).performClick();
        follow(guide);
        assertEquals("IndexActivity", screens.get(2));

        // The list is emptied so the second launch's screens are compared on their own.
        screens.clear();
        launch();
        assertEquals("[FlashActivity, IndexActivity]", screens.toString());
    }

    /** Starts the launcher activity and follows each activity it starts; returns the last one. */
    private Activity launch() throws Exception {
        // The launcher intent is the one the package manager resolves for the app's main launcher
        // entry.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return follow(start(intent));
    }

    private Activity follow(Activity activity) throws Exception {
        idle();
        Intent next;
        // Each getNextStartedActivity call removes one intent. Only the newest activity is
        // watched, so the loop follows a single chain until the last activity starts nothing.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = start(next);
            idle();
        }
        return activity;
    }

    private Activity start(Intent intent) throws Exception {
        // The class is loaded by the intent's component name; asSubclass throws if it is not an
        // Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        show(activity);
        return activity;
    }

    private void idle() {
        // Moves the fake clock on by 3 s, running every post delayed up to then, so timed
        // transitions take place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Prints the screen's activity and visible texts and saves its picture. */
    private void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        screens.add(name);
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(decor, texts);
        System.out.println("screen " + name + ": " + texts);
        // An unlaid-out decor view can have zero width or height; clamping to 1 keeps createBitmap
        // from rejecting the size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The file name is the two-digit counter followed by the class name, for example
        // 00_FlashActivity.png for the first screen.
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d_%s.png", pngCount++, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not shown is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // TextViews with empty text are left out of the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
