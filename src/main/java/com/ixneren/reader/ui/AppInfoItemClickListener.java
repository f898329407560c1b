/*
 * Handles taps on the info list by the type of the tapped item. Type 1 copies the app's database
 * directory to the export directory and shows a toast with that path. Type 2 switches the report
 * level between 10 and 1 and redraws the list. Type 3 adds three fixed books of one book type to
 * the bookshelf. Any other type does nothing.
 */
package com.ixneren.reader.ui;

import android.view.View;
import android.widget.AdapterView;

import com.ixneren.reader.ui.util.BookshelfDataManager;
import com.ixneren.readerapi.helper.BookAuthChecker;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.cysanor.common.StoragePaths;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.ToastUtils;

class AppInfoItemClickListener implements AdapterView.OnItemClickListener {
    final AppInfoActivity activity;

    AppInfoItemClickListener(AppInfoActivity appInfoActivity) {
        this.activity = appInfoActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The item is looked up in the activity's adapter by the position the list passed in, so
        // the adapter must still hold the rows being shown.
        AppInfoActivity.InfoItem item = activity.adapter.getInfoItem(position);
        if (item.type == 1) {
            // The name "x" only serves to locate the database directory, which is the parent of
            // that path; a slash is appended to the parent path before copying.
            String fromPath = activity.getDatabasePath("x").getParent() + "/";
            BookAuthChecker.copyFiles(fromPath, StoragePaths.dbDir, new DatabaseExportListener(this));
            // The toast is shown right after copyFiles is called and does not depend on what the
            // listener passed to the copy later reports.
            ToastUtils.show("已将数据库导出至 " + StoragePaths.dbDir);
        } else if (item.type == 2) {
            // Only level 10 switches back to 1; any other level, whether 1 or something else,
            // switches to 10.
            if (ReportManager.getInstance().getReportLevel() == 10) {
                ReportManager.getInstance().setReportLevel(1);
            } else {
                ReportManager.getInstance().setReportLevel(10);
            }
            // The items are rebuilt before notifyDataSetChanged so that the redrawn list shows the
            // new level.
            activity.refreshItems();
            activity.adapter.notifyDataSetChanged();
        } else if (item.type == 3) {
            // Each book gets its own ShelfItemBook with id, name, author and cover set before it
            // is added; the variable is reassigned, and no object is reused.
            ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_Migu);
            book.setBookId("380129107");
            book.setName("王爷，回头爱");
            book.setAuthorName("唐糖");
            book.setCover("http://wap.cmread.com/r/cover_file/3144/351343144/20110114172130/cover180240.jpg");
            BookshelfDataManager.getInstance().addBook(book);

            book = new ShelfItemBook(IBookbase.BookType.Type_Migu);
            book.setBookId("409274608");
            book.setName("葬神诛仙");
            book.setAuthorName("塞北三叔");
            book.setCover("http://wap.cmread.com/r/cover_file/4608/409274608/20150820173216/cover180240.jpg");
            BookshelfDataManager.getInstance().addBook(book);

            book = new ShelfItemBook(IBookbase.BookType.Type_Migu);
            book.setBookId("602812233");
            book.setName("龙王传说");
            book.setAuthorName("唐家三少");
            book.setCover("http://wap.cmread.com/r/cover_file/2233/602812233/20160331095333/cover180240.jpg");
            BookshelfDataManager.getInstance().addBook(book);
        }
    }
}
