/*
 * Drives the local-import screen on Robolectric's shadowed external storage, using a folder
 * holding one TXT and one DOC file. The test opens the folder, taps the TXT once to put it on the
 * shelf and again to take it off, then goes up to the root and checks that back finishes the
 * screen. The click and find helpers locate list rows by FileEntry name. click polls until the row
 * is listed, since the listing can appear after setup returns.
 */
package com.ixneren.reader.ui;

import static com.cysanor.common.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanor.common.TestApp;
import com.ixneren.file.FileEntry;
import com.ixneren.reader.ui.util.BookshelfDataManager;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.yqxsdq.siglebook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

/** J28: browse storage, put a TXT on the shelf and take it off, go up a folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class LocalImportTest {


    /** Clicks the row named name once it is listed. */
    private static void click(final ListView list, final String name) throws Exception {
        // Polls so the adapter is not read before the row exists; any row not yet listed gives -1
        // from find.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return find(list, name) >= 0;
            }
        });
        int i = find(list, name);
        // Builds the row view from the adapter and passes the position as both position and id, as
        // a real tap on that row would.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /**
     * Linear scan that returns the first index whose FileEntry name equals name, or -1 when no row
     * matches. Every item is cast to FileEntry, so any other item type throws ClassCastException.
     */
    private static int find(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((FileEntry) list.getAdapter().getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void browseAddRemoveAndGoUp() throws Exception {
        // Without a mounted state the shadowed storage may not be browsable, so it is forced
        // before the activity is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root, "j28");
        // mkdirs and createNewFile return false without failing when the folder or files already
        // exist from an earlier run.
        dir.mkdirs();
        new File(dir, "book.txt").createNewFile();
        new File(dir, "note.doc").createNewFile();
        final ImportLocalBookActivity activity = Robolectric.buildActivity(ImportLocalBookActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.v_content_list);
        TextView path = (TextView) activity.findViewById(R.id.txt_tip);

        click(list, "j28");
        assertEquals(dir.getAbsolutePath(), path.getText().toString());
        // A probe for isInShelf only: its id is the TXT's absolute path and its type is TXT, which
        // is what the shelf entry is expected to carry.
        final ShelfItemBook book = new ShelfItemBook();
        book.setBookId(new File(dir, "book.txt").getAbsolutePath());
        book.setBookType(IBookbase.BookType.Type_Txt);
        final BookshelfDataManager shelf = BookshelfDataManager.getInstance();
        // The first tap adds the book. The wait needs both the shelf entry and the loading
        // indicator to be gone before the test goes on.
        click(list, "book.txt");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shelf.isInShelf(book) && !activity.isShowingLoading();
            }
        });
        // Only importable files are listed.
        assertEquals(-1, find(list, "note.doc"));

        // A second tap on the same row takes the book back off the shelf.
        click(list, "book.txt");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !shelf.isInShelf(book) && !activity.isShowingLoading();
            }
        });

        // Goes up from j28, so the tip shows the storage root's path.
        activity.findViewById(R.id.v_goto_pre_dir).performClick();
        assertEquals(root.getAbsolutePath(), path.getText().toString());
        // Checked before back so the finish can only come from onBackPressed.
        assertFalse(activity.isFinishing());
        // At the storage root back closes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
