package com.ixneren.reader.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.reader.ui.view.drag.BookCoverRenderer;
import com.ixneren.readerapi.beans.BaseBook;
import com.ixneren.readerapi.beans.IBookbase.BookType;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.yqxsdq.siglebook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShelfBookPagerAdapter extends PagerAdapter {
    Context context;
    private List<ShelfItemBook> books;
    private Map<ShelfItemBook, View> viewsByBook;
    private LayoutInflater inflater;

    public ShelfBookPagerAdapter(Context context, List<ShelfItemBook> books) {
        this.context = context;
        this.books = new ArrayList<>();
        viewsByBook = new HashMap<>();
        if (null != books && !books.isEmpty()) {
            this.books.addAll(books);
        }
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        ShelfItemBook book = this.books.get(position);
        if (viewsByBook.containsKey(book)) {
            view = viewsByBook.get(book);
        } else {
            view = inflater.inflate(R.layout.item_shelfbook_detail_layout, null);
            viewsByBook.put(book, view);
            ImageView cover = ((ImageView) view.findViewById(R.id.item_book_detail_cover_view));
            if (BookType.Type_Epub.equals(book.getBookType())) {
                cover.setImageResource(R.drawable.rv3_default_cover_epub);
            } else if (BookType.Type_Txt.equals(book.getBookType())) {
                cover.setImageResource(R.drawable.rv3_default_cover_txt);
            } else {
                cover.setImageBitmap(BookCoverRenderer.renderCover(book));
            }
            TextView bookName = ((TextView) view.findViewById(R.id.item_book_detial_name_view));
            TextView bookAuthor = ((TextView) view.findViewById(R.id.item_book_detial_author_view));
            TextView bookType = ((TextView) view.findViewById(R.id.item_book_detial_type_view));
            TextView bookProgress = ((TextView) view.findViewById(R.id.item_book_detial_progress_view));
            if (book.getBookType() == BookType.Type_Gift) {
                bookAuthor.setVisibility(View.GONE);
                bookType.setVisibility(View.GONE);
                bookProgress.setVisibility(View.GONE);
            }
            bookName.setText(book.getName());
            bookAuthor.setText(context.getString(R.string.book_author, book.getAuthorName()));
            if (book.getBookType() == BookType.Type_Epub){
                bookType.setText(context.getString(R.string.book_type, context.getString(R.string.book_type_epub)));
            }else{
                bookType.setText(context.getString(R.string.book_type, context.getString(R.string.book_type_txt)));
            }
            bookProgress.setText(book.getDesc());

            View lookView = view.findViewById(R.id.item_book_detial_lookup_view);
            if (book.getBookType() == BookType.Type_IxneRen || book.getBookType() == BookType.Type_Migu) {
                lookView.setVisibility(View.VISIBLE);
                lookView.setOnClickListener(new LookupClickListener(this, book));
            } else {
                lookView.setVisibility(View.GONE);
            }

        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        BaseBook book = this.books.get(position);
        if (viewsByBook.containsKey(book)) {
            ViewPager pager = (ViewPager) container;
            pager.removeView(viewsByBook.get(book));
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void release() {
        context = null;
        this.inflater = null;
        if (books != null) {
            books.clear();
            books = null;
        }

        if (viewsByBook != null) {
            viewsByBook.clear();
            viewsByBook = null;
        }
    }
}
