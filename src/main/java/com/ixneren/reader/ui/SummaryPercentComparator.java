/*
 * Sorts percent entries by percent in ascending order, after scaling by 100000 and truncating to
 * int, so values that differ only below the fifth decimal compare equal.
 */
package com.ixneren.reader.ui;

import java.util.Comparator;

class SummaryPercentComparator implements Comparator {

    final MyReadSummaryActivity activity;

    SummaryPercentComparator(MyReadSummaryActivity myReadSummaryActivity) {
        this.activity = myReadSummaryActivity;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByPercent((MyReadSummaryActivity.PercentEntry) lhs, (MyReadSummaryActivity.PercentEntry) rhs);
    }

    public int compareByPercent(MyReadSummaryActivity.PercentEntry lhs, MyReadSummaryActivity.PercentEntry rhs) {
        // Example: 0.123451 and 0.123459 both become 12345 and compare as 0; 0.5 becomes 50000 and
        // sorts after them.
        int i = (int) (lhs.percent * 100000.0f);
        int j = (int) (rhs.percent * 100000.0f);
        return i > j ? 1 : i == j ? 0 : -1;
    }
}
