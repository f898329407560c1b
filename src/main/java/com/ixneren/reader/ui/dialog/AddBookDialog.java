/*
 * Dialog offering three ways to add a book: the book store, importing a local file, or Wi-Fi
 * transfer. Only the book-store choice goes through the listener given to newInstance; the other
 * two start their activities directly. Each choice dismisses the dialog before acting and then
 * logs an event.
 */
package com.ixneren.reader.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixneren.reader.ui.ImportLocalBookActivity;
import com.ixneren.reader.ui.WifiTranslateBookActivity;
import com.cysanor.common.dialog.BaseDialogFragment;
import com.yqxsdq.siglebook.R;

public class AddBookDialog extends BaseDialogFragment implements View.OnClickListener {

    public static interface OnAddBookListener {
        public void onAddBook();
    }

    public static AddBookDialog newInstance(OnAddBookListener onAddBookListener) {
        AddBookDialog dialog = new AddBookDialog();
        dialog.setListener(onAddBookListener);
        return dialog;
    }

    /**
     * Set only through newInstance and cleared in onDestroy, so it can be null and is checked
     * before use.
     */
    private OnAddBookListener listener;

    private void setListener(OnAddBookListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rv3_shelf_add_new_book_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        findView(R.id.rv3_txt_goto_book_store).setOnClickListener(this); // 逛逛书城
        findView(R.id.rv3_txt_import_local_book).setOnClickListener(this); // 导入本地书籍
        findView(R.id.rv3_txt_wifi).setOnClickListener(this); // wifi导入书籍
    }

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.rv3_txt_goto_book_store:
                if (null != listener) {
                    listener.onAddBook();
                }
                logEvent("", "");
                break;
            case R.id.rv3_txt_import_local_book:
                // The import intent is built from the application context, while the Wi-Fi intent
                // uses the activity.
                getActivity().startActivity(ImportLocalBookActivity.newIntent(getActivity().getApplicationContext()));
                logEvent("", "");
                break;
            case R.id.rv3_txt_wifi:
                getActivity().startActivity(new Intent(getActivity(), WifiTranslateBookActivity.class));
                logEvent("", "");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.listener = null;
    }
}
