/*
 * Sorts rank entries by rank in ascending order, so rank 1 comes before rank 3. Equal ranks
 * compare as 0 and keep their order under a stable sort such as Collections.sort.
 */
package com.ixneren.reader.ui;

import java.util.Comparator;

class SummaryRankComparator implements Comparator {

    final MyReadSummaryActivity activity;

    SummaryRankComparator(MyReadSummaryActivity myReadSummaryActivity) {
        this.activity = myReadSummaryActivity;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByRank((MyReadSummaryActivity.RankEntry) lhs, (MyReadSummaryActivity.RankEntry) rhs);
    }

    public int compareByRank(MyReadSummaryActivity.RankEntry lhs, MyReadSummaryActivity.RankEntry rhs) {
        return lhs.rank > rhs.rank ? 1 : lhs.rank < rhs.rank ? -1 : 0;
    }
}
