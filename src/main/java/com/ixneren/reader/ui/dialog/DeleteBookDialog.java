/*
 * Confirmation dialog for deleting a book, with a toggle for also deleting its cache. The toggle
 * is a plain view whose selected state flips on each tap; OK dismisses and passes that state to
 * the listener, and cancel only dismisses.
 */
package com.ixneren.reader.ui.dialog;

import android.os.Bundle;
import android.view.View;

import com.cysanor.common.dialog.BaseDialogFragment;
import com.yqxsdq.siglebook.R;

public class DeleteBookDialog extends BaseDialogFragment implements View.OnClickListener {

    public static interface DeleteConfirmListener {
        public void onConfirm(boolean isDelCache);
    }

    public static DeleteBookDialog newInstance(DeleteConfirmListener listener) {
        DeleteBookDialog dialog = new DeleteBookDialog();
        dialog.setListener(listener);
        return dialog;
    }

    private DeleteConfirmListener listener;
    /**
     * Any view works here, as only its selected state is set and read.
     */
    private View deleteCacheCheckBox;

    private void setListener(DeleteConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rv3_shelf_delete_book_dialog_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        deleteCacheCheckBox = findView(R.id.rv3_cb_delete_cache);
        deleteCacheCheckBox.setOnClickListener(this);
        findView(R.id.rv3_ok).setOnClickListener(this);
        findView(R.id.rv3_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rv3_ok:
                dismiss();
                if (null != listener) {
                    // The listener runs after dismiss, and is skipped when none was given or
                    // onDestroy has already cleared it.
                    listener.onConfirm(deleteCacheCheckBox.isSelected());
                }
                break;
            case R.id.rv3_cancel:
                dismiss();
                break;
            case R.id.rv3_cb_delete_cache:
                if (null != deleteCacheCheckBox) {
                    deleteCacheCheckBox.setSelected(!deleteCacheCheckBox.isSelected());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.listener = null;
    }
}
