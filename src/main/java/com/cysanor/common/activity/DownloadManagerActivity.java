/*
 * Download list screen with two groups, in progress and finished, which are kept expanded.
 * onCreate starts a LoadTask that reads the DownloadManager off the main thread and splits its
 * list, then registers the activity as a listener. Change callbacks are ignored until that load
 * has filled the adapter. During a scroll, changes wait in pendingItems and are applied once
 * scrolling stops, and each batch of updates is followed by expanding every group again. A load
 * that onStop cancels before it finishes is restarted in onStart.
 */
package com.cysanor.common.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.cysanor.common.ResourceIds;
import com.cysanor.common.adapter.ExpandableDownloadAdapter;
import com.cysanor.common.download.DownloadInfo;
import com.cysanor.common.download.DownloadListener;
import com.cysanor.common.download.DownloadManager;
import com.cysanor.common.task.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理界面
 *
 */
public class DownloadManagerActivity extends AnalyticsSupportedActivity implements AbsListView.OnScrollListener, DownloadListener {
    /**
     * Package-visible so the item handlers and dialog callbacks can start, pause, resume and
     * delete through it.
     */
    DownloadManager downloadManager;
    private ExpandableListView listView;
    private ExpandableDownloadAdapter adapter;
    private LoadTask loadTask;
    /**
     * Changes seen while scrolling, applied in order at the next idle state.
     */
    private final List<DownloadInfo> pendingItems = new ArrayList<DownloadInfo>();
    private boolean scrolling = false;
    /**
     * Set only by a LoadTask that completes without being cancelled. It gates both the change
     * callbacks and the restart in onStart.
     */
    private boolean loaded = false;
    private ExpandableDownloadAdapter.ItemActionListener actionListener = new ItemActionHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the findViewById and setTitle calls below, because it also sets up the
        // inherited title bar.
        setContentView(ResourceIds.LayoutRes.common_act_download_manager_layout);

        setTitle(ResourceIds.StringRes.txt_download_manager);

        downloadManager = DownloadManager.getInstance();

        listView = (ExpandableListView) findViewById(ResourceIds.IdRes.act_download_listview);
        // Groups stay expanded, so the indicator is removed and GroupClickListener consumes the
        // taps that would collapse them.
        listView.setGroupIndicator(null);
        listView.setDivider(null);
        listView.setOnScrollListener(this);
        listView.setOnGroupClickListener(new GroupClickListener(this));
        adapter = new ExpandableDownloadAdapter(this, actionListener, listView);
        listView.setAdapter(adapter);

        loadTask = new LoadTask();
        // The load starts before the listener is registered. Until the load posts its result,
        // loaded is false and any changes reported in the meantime are dropped.
        TaskExecutor.getInstance().execute(loadTask, new Void[]{null});

        downloadManager.registerListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (loadTask != null) {
            // A load cancelled here is started again by onStart. The loading dialog is already
            // closed by super.onStop.
            loadTask.cancel(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // loadTask is never null here, because onCreate always assigns it before onStart runs.
        if (!loaded && loadTask.isCancelled()) {
            loadTask = new LoadTask();
            TaskExecutor.getInstance().execute(loadTask, new Void[]{null});
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops callbacks into a destroyed activity; the adapter is then released.
        downloadManager.unregisterListener(this);
        adapter.release();
    }

    @Override
    public void onDownloadChanged(DownloadInfo item) {
        if (loaded) {
            if (!scrolling) {
                // Every group is expanded after the update, just as after the initial load.
                adapter.update(item);
                //自动展开
                int count = adapter.getGroupCount();
                for (int i = 0; i < count; ++i) {
                    listView.expandGroup(i);
                }
            } else {
                // Only changes that arrive during a scroll are queued; those that arrive before
                // loading finishes are not.
                pendingItems.add(item);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle flushes the pending changes and re-expands the groups.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            scrolling = false;
            if (!pendingItems.isEmpty()) {
                // Each queued change is applied in turn, so two changes to one item reach the
                // adapter in the order they were reported.
                for (DownloadInfo item : pendingItems) {
                    adapter.update(item);
                }
                pendingItems.clear();
                //自动展开
                int count = adapter.getGroupCount();
                for (int i = 0; i < count; ++i) {
                    listView.expandGroup(i);
                }
            }
        } else {
            // Any state other than idle, whether a touch scroll or a fling, counts as scrolling.
            scrolling = true;
        }
    }

    class LoadTask extends AsyncTask<Void, Void, Pair<List<DownloadInfo>, List<DownloadInfo>>> {

        @Override
        protected Pair<List<DownloadInfo>, List<DownloadInfo>> doInBackground(Void... params) {
            // Runs on a background thread. A null list yields two empty groups.
            List<DownloadInfo> data = DownloadManagerActivity.this.downloadManager.getDownloads();
            List<DownloadInfo> downloading = new ArrayList<DownloadInfo>();
            List<DownloadInfo> finished = new ArrayList<DownloadInfo>();
            if (data != null) {
                // The split keeps the manager's order within each group: [A finished, B running, C
                // finished] gives ([B], [A, C]).
                for (DownloadInfo info : data) {
                    if (info.isFinished()) {
                        finished.add(info);
                    } else {
                        downloading.add(info);
                    }
                }
                // The list returned by getDownloads is emptied after its items are sorted into the
                // two new lists.
                data.clear();
            }
            return Pair.create(downloading, finished);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work. The dialog is closed in
            // onPostExecute or by onStop.
            showLoading();
        }

        @Override
        protected void onPostExecute(Pair<List<DownloadInfo>, List<DownloadInfo>> result) {
            // Only a task that was not cancelled fills the adapter and marks the screen as loaded.
            if (!isCancelled()) {
                dismissLoading();
                adapter.setData(result.first, result.second);
                loaded = true;
                //自动展开
                int count = adapter.getGroupCount();
                for (int i = 0; i < count; ++i) {
                    listView.expandGroup(i);
                }
            }
        }
    }
}
