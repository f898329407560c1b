/*
 * Shows the reading summary fetched from the server. onCreate wires the share and back buttons and
 * starts SummaryLoadTask. Its background step fills the shared summary object from the JSON "data"
 * object, and its main-thread step either calls show() or shows a network-error toast. show() sets
 * the beat text, sorts both lists with the comparator classes and appends one TextView row per
 * entry to the two LinearLayouts. Only the worker thread writes summary, and it is read only from
 * onPostExecute, so AsyncTask's ordering keeps the two apart.
 */
package com.ixneren.reader.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.cysanor.common.utils.ToastUtils;
import com.ixneren.reader.ui.util.ShareHelper;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.network.ReaderApi;
import com.ixneren.readerapi.network.UrlManager;
import com.yqxsdq.siglebook.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 阅读总结：击败了多少用户、读书排行（名次升序）、读完的书有多少用户也读完（比例升序）；
 * 可截图分享、返回书架。数据取自服务器 /user/summary。
 */
public class MyReadSummaryActivity extends AnalyticsSupportedActivity {
    ShareHelper shareHelper;
    /**
     * Final, so the load task and show() work on the same instance; the lists are filled by
     * appending, never replaced.
     */
    final Summary summary = new Summary();

    /** 阅读总结 */
    static class Summary {
        /**
         * Kept as the server's string and passed straight into the format string; null until a
         * load succeeds.
         */
        String beatPercent;
        final List<RankEntry> ranks = new ArrayList<RankEntry>();
        final List<PercentEntry> percents = new ArrayList<PercentEntry>();
    }

    /** 排行的一行：第 rank 名的用户 name 读完 books 本 */
    static class RankEntry {
        int rank;
        String name;
        int books;
    }

    /** 读完的一本书 name，percent 为也读完它的用户比例（0~1） */
    static class PercentEntry {
        float percent;
        String name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_read_summary_layout);
        setTitle(R.string.txt_read_summary);
        findViewById(R.id.summary_share).setOnClickListener(new SummaryCaptureListener(this));
        findViewById(R.id.summary_back).setOnClickListener(new SummaryBackListener(this));
        // Loading starts from onCreate, so each new instance of the activity fetches the summary
        // again.
        new SummaryLoadTask().execute();
    }

    /** 把 view 画成图，view 还没有大小时为 null */
    Bitmap captureView(View view) {
        // A view that has not been laid out has zero size, and Bitmap.createBitmap throws for a
        // zero width or height, so null is returned instead.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        // ARGB_8888 takes 4 bytes per pixel, so a 1080×1920 view needs 1080*1920*4 = 8,294,400
        // bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void show() {
        ((TextView) findViewById(R.id.summary_beat)).setText(getString(R.string.txt_summary_beat, summary.beatPercent));
        // Sorting happens here on the main thread, after loading, in the orders the two comparator
        // classes define.
        Collections.sort(summary.ranks, new SummaryRankComparator(this));
        Collections.sort(summary.percents, new SummaryPercentComparator(this));
        LinearLayout ranks = (LinearLayout) findViewById(R.id.summary_ranks);
        for (RankEntry e : summary.ranks) {
            addRow(ranks, getString(R.string.txt_summary_rank, e.rank, e.name, e.books));
        }
        LinearLayout percents = (LinearLayout) findViewById(R.id.summary_percents);
        for (PercentEntry e : summary.percents) {
            // percent is a fraction from 0 to 1. For example, 0.375 × 100 = 37.5, and Math.round
            // gives 38 for the format string.
            addRow(percents, getString(R.string.txt_summary_percent, e.name, Math.round(e.percent * 100)));
        }
    }

    private void addRow(LinearLayout list, String text) {
        TextView row = new TextView(this);
        row.setText(text);
        list.addView(row);
    }

    /** 后台取总结，取到后显示 */
    class SummaryLoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String uid = AccountManager.getInstance().getUid();
                // The uid parameter is added only when an account id exists. It is URL-encoded as
                // UTF-8 so characters such as spaces or & cannot break the query; for example, "a
                // b" becomes "a+b".
                JSONObject data = ReaderApi.request(UrlManager.getFullWebUrl("/user/summary")
                        + (uid == null ? "" : "?uid=" + URLEncoder.encode(uid, "UTF-8"))).getJSONObject("data");
                // getString, getJSONArray and getInt throw JSONException on a missing key or wrong
                // type, and the catch below turns that into false.
                summary.beatPercent = data.getString("beatPercent");
                JSONArray ranks = data.getJSONArray("ranks");
                for (int i = 0; i < ranks.length(); i++) {
                    RankEntry e = new RankEntry();
                    e.rank = ranks.getJSONObject(i).getInt("rank");
                    e.name = ranks.getJSONObject(i).getString("name");
                    e.books = ranks.getJSONObject(i).getInt("books");
                    summary.ranks.add(e);
                }
                JSONArray percents = data.getJSONArray("percents");
                for (int i = 0; i < percents.length(); i++) {
                    PercentEntry e = new PercentEntry();
                    // JSON numbers are read as double and narrowed to float.
                    e.percent = (float) percents.getJSONObject(i).getDouble("percent");
                    e.name = percents.getJSONObject(i).getString("name");
                    summary.percents.add(e);
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // onPostExecute runs on the main thread, so show() may touch views here.
            if (ok) {
                show();
            } else {
                ToastUtils.show(getString(R.string.comm_net_error));
            }
        }
    }
}
