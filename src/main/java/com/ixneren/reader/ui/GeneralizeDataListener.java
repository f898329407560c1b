/*
 * Receives loaded ads from AdManager and stores them on the activity for the book currently shown.
 * Only a first-position ad triggers showing the chapter ad, and failures are ignored.
 */
package com.ixneren.reader.ui;

import android.text.TextUtils;

import com.ixneren.generalize.AdManager;
import com.ixneren.generalize.model.AdData;

import java.util.List;

/**
 * Keeps the first ad loaded for position 1 or 3 of the current ad book id.
 */
class GeneralizeDataListener implements AdManager.AdDataListener {
    final ReadActivity activity;

    GeneralizeDataListener(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataLoaded(String sid, int posId, List<AdData> datas) {
        // Loads for any other id, such as an earlier book, are dropped; each accepted load
        // replaces the stored ad.
        if (!TextUtils.isEmpty(sid) && sid.equals(activity.adBookId) && datas != null && !datas.isEmpty()) {
            if (posId == 1) {
                activity.firstPositionAd = datas.get(0);
                activity.showChapterAd(null);
            } else if (posId == 3) {
                activity.thirdPositionAd = datas.get(0);
            }
        }
    }

    @Override
    public void onLoadFailed(String id) {

    }
}
