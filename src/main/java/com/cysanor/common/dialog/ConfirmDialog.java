/*
 * Two-button confirmation dialog. newInstance stores the texts, the highlighted button and the
 * listener in plain fields, and initView binds them once the view exists. Button texts that are
 * null fall back to the confirm and cancel strings. A click dismisses the dialog and then tells
 * the listener which side was pressed.
 */
package com.cysanor.common.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cysanor.common.ResourceIds;

/**
 * 确认对话框：标题、提示内容和左右两个按钮，点击结果通过 ClickListener 返回
 */
public class ConfirmDialog extends BaseDialogFragment implements View.OnClickListener {

    /** 被点击的按钮 */
    public enum ConfirmDialogClickedBtn {
        LEFT, RIGHT
    }

    /** 希望用户点击的按钮，以高亮颜色显示 */
    public enum HopeBtn {
        LEFT, RIGHT, NONE
    }

    public interface ClickListener {
        void onButtonClicked(ConfirmDialogClickedBtn btn);
    }

    private ClickListener listener;
    private String title, leftText, rightText, message;
    private HopeBtn hopeBtn;

    /**
     * @param title 为空时显示默认标题
     */
    public static ConfirmDialog newInstance(ClickListener listener, String title, String leftText,
                                            String rightText, String message, HopeBtn hopeBtn) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.listener = listener;
        dialog.title = title;
        dialog.leftText = leftText;
        dialog.rightText = rightText;
        dialog.message = message;
        dialog.hopeBtn = hopeBtn;
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return ResourceIds.LayoutRes.common_dlg_alert_dialog_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // An empty or null title leaves the layout's own title in place.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findView(ResourceIds.IdRes.alert_title_view)).setText(title);
        }
        ((TextView) findView(ResourceIds.IdRes.alert_msg_view)).setText(message);
        // Without texts the left button confirms and the right one cancels.
        initButton(ResourceIds.IdRes.alert_left_btn, leftText != null ? leftText : getString(ResourceIds.StringRes.confirm),
                hopeBtn == HopeBtn.LEFT);
        // Same fallback as the left button. Only null triggers it, so an empty string gives a
        // blank button.
        initButton(ResourceIds.IdRes.alert_right_btn, rightText != null ? rightText : getString(ResourceIds.StringRes.cancel),
                hopeBtn == HopeBtn.RIGHT);
    }

    private void initButton(int id, String text, boolean hope) {
        TextView button = findView(id);
        button.setText(text);
        // Each button gets one of two colour lists. NONE or a null hopeBtn highlights neither
        // button.
        button.setTextColor(getResources().getColorStateList(hope
                ? ResourceIds.ColorRes.common_hope_dialog_button_color : ResourceIds.ColorRes.common_dialog_button_color));
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the callback runs, and it closes even when there is no
        // listener.
        dismiss();
        if (listener != null) {
            // Any view id other than the left button counts as RIGHT.
            listener.onButtonClicked(v.getId() == ResourceIds.IdRes.alert_left_btn
                    ? ConfirmDialogClickedBtn.LEFT : ConfirmDialogClickedBtn.RIGHT);
        }
    }
}
