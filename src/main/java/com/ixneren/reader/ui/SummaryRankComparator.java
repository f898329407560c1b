package com.ixneren.reader.ui;

import java.util.Comparator;

class SummaryRankComparator implements Comparator {

    final MyReadSummaryActivity activity;

    SummaryRankComparator(MyReadSummaryActivity myReadSummaryActivity) {
        this.activity = myReadSummaryActivity;
    }

    @Override
    public int compare(Object paramT1, Object paramT2) {
        return compareByRank((MyReadSummaryActivity.RankEntry) paramT1, (MyReadSummaryActivity.RankEntry) paramT2);
    }

    /**
     * Ascending by rank, so rank 1 sorts before rank 2. Equal ranks compare as 0.
     */
    public int compareByRank(MyReadSummaryActivity.RankEntry lhs, MyReadSummaryActivity.RankEntry rhs) {
        return lhs.rank > rhs.rank ? 1 : lhs.rank < rhs.rank ? -1 : 0;
    }
}
