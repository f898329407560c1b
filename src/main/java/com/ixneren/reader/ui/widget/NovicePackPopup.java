/*
 * Shows HTML-formatted starter-pack text in a full-screen popup with a receive button. Pressing
 * receive posts a request with code 200 and the pack id, sends a report, and dismisses the popup.
 * Outside touches do not dismiss it, and every show overload ends up centered on the activity's
 * decor view.
 */
package com.ixneren.reader.ui.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixneren.reader.ui.NovicePackManager;
import com.cysanor.common.report.ReportManager;
import com.yqxsdq.siglebook.R;

public class NovicePackPopup extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    private Button receiveButton;
    private TextView contentText;
    private View contentView;
    private int packId;

    public NovicePackPopup(Activity activity, String content, int packId) {
        super(activity);
        setTouchable(true);
        // Touches outside the popup do not dismiss it; it closes through the receive button.
        setOutsideTouchable(false);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity = activity;
        // The backdrop color comes from a resource and fills the full-screen window.
        setBackgroundDrawable(new ColorDrawable(this.activity.getResources().getColor(R.color.index_novice_bg)));
        this.packId = packId;
        contentView = LayoutInflater.from(this.activity).inflate(R.layout.wgt_novice_pack, null);
        receiveButton = (Button) contentView.findViewById(R.id.btn_novice_pack_receive);
        contentText = (TextView) contentView.findViewById(R.id.tv_index_novice_content);
        // Html.fromHtml turns the content string's markup into styled text.
        contentText.setText(Html.fromHtml(content));
        contentView.setOnClickListener(this);
        receiveButton.setOnClickListener(this);
        setContentView(contentView);
    }

    @Override
    public void onClick(View v) {
        if (v == contentView) {
        }
        if (v == receiveButton) {
            // The request code and pack id go to NovicePackManager; the popup closes without
            // waiting for a response.
            NovicePackManager.getInstance().postRequest(200, packId);
            ReportManager.reportWithParams("2024", "", null);
            dismiss();
        }
    }

    /**
     * Both drop-down overloads ignore the anchor and offsets and show centered.
     */
    @Override
    public void showAsDropDown(View anchor) {
        showAtCenter();
    }

    @Override
    public void showAsDropDown(View anchor, int offsetX, int offsetY, int gravity) {
        showAtCenter();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Gravity, x and y are ignored in favor of center; calling this while showing does
        // nothing.
        if (!isShowing()) {
            super.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    public void showAtCenter() {
        if (!isShowing()) {
            // Goes through this class's own showAtLocation, which checks isShowing again before
            // calling the superclass.
            showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }
}
