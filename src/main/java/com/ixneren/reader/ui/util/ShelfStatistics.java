/*
 * Sends one bookshelf report per call, using the shelf size at that moment.
 */
package com.ixneren.reader.ui.util;

import com.cysanor.common.report.ReportManager;

/**
 * 书架统计上报：页面 "2008"，类别 "0-" + type，did 为书架上书的数量
 */
public class ShelfStatistics {

    private ShelfStatistics() {
    }

    public static void record(int type) {
        int count = BookshelfDataManager.getInstance().getBooks().size();
        // Example: type 3 with 5 books reports category "0-3" and value "5".
        ReportManager.report("2008", "0-" + type, String.valueOf(count));
    }
}
