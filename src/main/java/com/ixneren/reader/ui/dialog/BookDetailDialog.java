/*
 * Dialog paging through a list of shelf books, with a counter showing the current page number and
 * the total. The books must be given through newInstance before the view is built; a null list
 * shows a total of 0. The pager adapter is released and dropped when the dialog is destroyed.
 */
package com.ixneren.reader.ui.dialog;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ixneren.reader.ui.view.ShelfBookPagerAdapter;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.cysanor.common.dialog.BaseDialogFragment;
import com.yqxsdq.siglebook.R;

import java.util.List;

public class BookDetailDialog extends BaseDialogFragment implements ViewPager.OnPageChangeListener {

    public static BookDetailDialog newInstance(List<ShelfItemBook> books) {
        BookDetailDialog dialog = new BookDetailDialog();
        dialog.setBooks(books);
        return dialog;
    }

    private ViewPager pager;
    private ShelfBookPagerAdapter adapter;
    private TextView countText;
    private List<ShelfItemBook> books;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_book_detail_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        pager = findView(R.id.book_detail_viewpager);
        countText = findView(R.id.book_detail_count_tv);
        pager.setOnPageChangeListener(this);
        adapter = new ShelfBookPagerAdapter(getActivity(), books);
        pager.setAdapter(adapter);

        // The counter starts at page 1 before any page change, so an empty list reads as page 1 of
        // 0.
        countText.setText(getString(R.string.txt_none_none, 1, null == books ? 0 : books.size()));
    }

    private void setBooks(List<ShelfItemBook> books) {
        this.books = books;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Pager positions start at 0, so position 2 shows as page 3 of the same total.
        countText.setText(getString(R.string.txt_none_none, position + 1, null == books ? 0 : books.size()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != adapter) {
            adapter.release();
            this.adapter = null;
        }
    }
}
