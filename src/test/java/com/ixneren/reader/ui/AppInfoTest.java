/*
 * Runs AppInfoActivity in Robolectric and clicks the first three rows of its list in turn,
 * checking the side effect of each. Row 0 exports the app's databases, checked with a notes.db
 * created just before the click. Row 1 switches the ReportManager report level between 10 and 1
 * and shows the new value. Row 2 adds books to the shelf. A fourth row, expected to contain device
 * info, appears later.
 */
package com.ixneren.reader.ui;

import static com.cysanor.common.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;

import com.cysanor.common.StoragePaths;
import com.cysanor.common.report.ReportManager;
import com.ixneren.reader.ui.util.BookshelfDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {


    /**
     * A depth-first search that returns the first ListView in pre-order, or null when the tree has
     * none.
     */
    private static ListView findList(android.view.View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        // The instanceof check inside the loop condition ends the loop at once for leaf views.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            ListView found = findList(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void exportsDatabasesTogglesReportLevelAddsBooksAndShowsDeviceInfo() throws Exception {
        // External storage is marked mounted before the activity starts, so any storage-state
        // check during the export sees it as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppInfoActivity activity = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        SQLiteDatabase db = activity.openOrCreateDatabase("notes.db", 0, null);
        db.execSQL("create table t(a)");
        db.close();
        final ListView list = findList(activity.getWindow().getDecorView());

        // performItemClick takes a null view here; only the position and id matter to the list's
        // click listener.
        list.performItemClick(null, 0, 0);
        final File exported = new File(StoragePaths.dbDir, "notes.db");
        // The export finishes asynchronously, so the test polls for the copied file.
        waitFor(() -> exported.isFile());
        assertTrue(exported.isFile());

        int level = ReportManager.getInstance().getReportLevel();
        list.performItemClick(null, 1, 1);
        // Expected value: if the level was 10 it becomes 1, otherwise it becomes 10. For example,
        // a start of 1 gives 10.
        assertEquals(level == 10 ? 1 : 10, ReportManager.getInstance().getReportLevel());
        assertEquals(String.valueOf(ReportManager.getInstance().getReportLevel()), activity.adapter.getInfoItem(1).value);

        list.performItemClick(null, 2, 2);
        StringBuilder names = new StringBuilder();
        for (com.ixneren.readerapi.beans.ShelfItemBook book : BookshelfDataManager.getInstance().getBooks()) {
            names.append(book.getName());
        }
        assertTrue(names.toString().contains("王爷，回头爱") && names.toString().contains("龙王传说"));

        // The device info row is added later than the first three, so the test waits until the
        // adapter holds more than three items.
        waitFor(() -> activity.adapter.getCount() > 3);
        assertTrue(activity.adapter.getInfoItem(3).value.contains("model"));
    }
}
