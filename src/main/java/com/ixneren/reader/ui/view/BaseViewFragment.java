package com.ixneren.reader.ui.view;

import android.support.v4.app.Fragment;

/**
 * 侧边菜单等界面片段的基类
 */
public abstract class BaseViewFragment extends Fragment {
}
