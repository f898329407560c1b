package com.ixneren.readerapi.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cysanor.common.GlobalConstants;
import com.cysanor.common.TestApp;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.helper.BookAuthChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Chapter files live at BOOK_DIR/bookId/chapterId.txt; chapters are equal by id; Migu ids carry a prefix. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ChapterFileTest {

    @Test
    public void chapterFileRules() throws Exception {
        File dir = new File(GlobalConstants.BOOK_DIR + "/b1");
        dir.mkdirs();
        Files.write(new File(dir, "c1.txt").toPath(), "text".getBytes(StandardCharsets.UTF_8));
        new File(dir, "c2.txt").createNewFile();

        assertTrue(Chapter.hasDownload("b1", "c1"));
        assertTrue(BookAuthChecker.checkChapter("b1", "c1"));
        // An empty file (failed download) is in the book path but not downloaded, and the check removes it.
        assertTrue(Chapter.isInBookPath("b1", "c2"));
        assertFalse(Chapter.hasDownload("b1", "c2"));
        assertFalse(BookAuthChecker.checkChapter("b1", "c2"));
        assertFalse(Chapter.isInBookPath("b1", "c2"));

        Chapter a = new Chapter();
        a.setId("c1");
        Chapter b = new Chapter();
        b.setId("c2");
        Chapter lookup = new Chapter();
        lookup.setId("c2");
        lookup.setName("other name");
        List<Chapter> chapters = Arrays.asList(a, b);
        assertEquals(1, chapters.indexOf(lookup));
    }

    @Test
    public void miguIdsCarryPrefix() {
        ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_Migu);
        book.setBookId("380129107");
        assertTrue(ShelfItemBook.isMiguBookId(book.getBookId()));
        assertEquals("380129107", ShelfItemBook.parseBookId(book.getBookId()));
        // An id that already has the prefix is kept as it is (the reader passes stored ids back in).
        ShelfItemBook again = new ShelfItemBook(IBookbase.BookType.Type_Migu);
        again.setBookId(book.getBookId());
        assertEquals(book, again);
        assertFalse(ShelfItemBook.isMiguBookId("380129107"));
    }
}
