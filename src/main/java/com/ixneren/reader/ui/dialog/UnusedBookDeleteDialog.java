/*
 * Dialog confirming removal of one shelf book, optionally also sweeping out other local text
 * books. On OK it reports, dismisses, gathers the books to remove and hands them to the bookshelf
 * data manager in one call; cancel only dismisses. The gathering list is made in the constructor
 * and cleared on destroy.
 */
package com.ixneren.reader.ui.dialog;

import android.os.Bundle;
import android.view.View;

import com.ixneren.reader.ui.util.BookshelfDataManager;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.helper.BookAuthChecker;
import com.cysanor.common.dialog.BaseDialogFragment;
import com.cysanor.common.report.ReportManager;
import com.yqxsdq.siglebook.R;

import java.util.ArrayList;
import java.util.List;

public class UnusedBookDeleteDialog extends BaseDialogFragment implements View.OnClickListener {

    public static UnusedBookDeleteDialog newInstance(ShelfItemBook book) {
        UnusedBookDeleteDialog dialog = new UnusedBookDeleteDialog();
        dialog.setBook(book);
        return dialog;
    }

    private View deleteCacheCheckBox;
    private ShelfItemBook book;

    /**
     * Gathering list for an OK press, created empty in the constructor and filled only by
     * collectBooks.
     */
    private List<ShelfItemBook> booksToDelete = null;

    public UnusedBookDeleteDialog() {
        this.booksToDelete = new ArrayList<ShelfItemBook>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rv3_shelf_delete_native_unused_book_dialog_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        deleteCacheCheckBox = findView(R.id.rv3_cb_delete_cache);
        deleteCacheCheckBox.setOnClickListener(this);
        findView(R.id.rv3_ok).setOnClickListener(this);
        findView(R.id.rv3_cancel).setOnClickListener(this);
    }

    private void setBook(ShelfItemBook book) {
        this.book = book;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rv3_ok:
                ReportManager.report("2008", "1-7", null);
                dismiss();
                collectBooks();
                // The second argument is true whatever the toggle's state.
                BookshelfDataManager.getInstance().deleteBooks(booksToDelete, true);
                break;
            case R.id.rv3_cancel:
                dismiss();
                break;
            case R.id.rv3_cb_delete_cache:
                deleteCacheCheckBox.setSelected(!deleteCacheCheckBox.isSelected());
                break;
            default:
                break;
        }
    }

    private void collectBooks() {
        // 判断是不是需要自动删除已缓存的书籍, 删除检测完整本地书的缓存列表

        if (deleteCacheCheckBox.isSelected()) {
            // With the toggle selected, every shelf book of the text type whose id fails the auth
            // check is added, e.g. two such books other than the chosen one give three to delete.
            List<ShelfItemBook> books = BookshelfDataManager.getInstance().getBooks();
            if (null != books) {
                for (ShelfItemBook it : books) {
                    if (it.getBookType() == IBookbase.BookType.Type_Txt && !BookAuthChecker.check(it.getBookId())) {
                        booksToDelete.add(it);
                    }
                }
            }
        }

        // The contains check keeps the chosen book from being listed twice when the sweep already
        // matched it.
        if (!booksToDelete.contains(book)) {
            booksToDelete.add(book);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.booksToDelete.clear();
        this.book = null;
    }
}
