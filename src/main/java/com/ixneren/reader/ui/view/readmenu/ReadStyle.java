/*
 * Tells whether a stored style number is the night style.
 */
package com.ixneren.reader.ui.view.readmenu;

/**
 * 阅读样式（ReadSettings 存的样式号）
 */
public class ReadStyle {
    /** 夜间样式 */
    public static final int NIGHT = 1;

    public static boolean isNight(int style) {
        return style == NIGHT;
    }
}
