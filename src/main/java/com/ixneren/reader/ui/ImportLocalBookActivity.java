/*
 * Hosts a LocalImportView: its root view is added to the container at full size and the storage
 * root is loaded right away. Back presses go to directory navigation first, and the view is
 * destroyed together with the activity.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.yqxsdq.siglebook.R;

/**
 * 导入本地书籍：显示 LocalImportView（浏览存储，点文件加到或移出书架）。
 * 返回键先回到上一级目录；书架的 4197/4199 消息由页面基类 BasePageView 从 MessageCenter 收到。
 */
public class ImportLocalBookActivity extends AnalyticsSupportedActivity {
    private LocalImportView importView;

    public static Intent newIntent(Context context) {
        return new Intent(context, ImportLocalBookActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_import_local_book_layout);
        setTitle(R.string.import_local_title);
        importView = new LocalImportView(this);
        ((ViewGroup) findViewById(R.id.import_local_container)).addView(importView.getRootView(),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        importView.loadStorageRoot();
    }

    @Override
    public void onBackPressed() {
        // The screen closes only when goToParentDir returns false.
        if (!importView.goToParentDir()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        importView.destroy();
        super.onDestroy();
    }
}
