/*
 * Debug screen that shows three action rows and the device details in a plain ListView. onCreate
 * builds the rows, sets a click listener and starts DeviceInfoLoadTask on TaskExecutor. Its result
 * comes back through onDeviceInfoLoaded, which rebuilds the rows on the UI thread. refreshItems
 * replaces the adapter's whole items list each time rather than editing it, and it must run before
 * the adapter is attached, because getCount reads items with no null check.
 */
package com.ixneren.reader.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanor.common.StoragePaths;
import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.task.TaskExecutor;
import com.ixneren.reader.util.encrypt.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 调试用的应用信息界面：导出数据库、切换上报级别、添加测试书籍、显示设备信息
 */
public class AppInfoActivity extends AnalyticsSupportedActivity {
    final InfoAdapter adapter = new InfoAdapter();
    private List<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();

    /**
     * One row. type marks its kind: 1 to 3 for the three actions built in refreshItems and 0 for
     * the device info rows. title and value fill the row's two text lines.
     */
    static class InfoItem {
        int type;
        String title, value;

        InfoItem(int type, String title, String value) {
            this.type = type;
            this.title = title;
            this.value = value;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        // Must come before setAdapter, because InfoAdapter.items is null until this call fills it.
        refreshItems();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AppInfoItemClickListener(this));
        TaskExecutor.getInstance().execute(new DeviceInfoLoadTask(this));
    }

    void refreshItems() {
        List<InfoItem> items = new ArrayList<InfoItem>();
        items.add(new InfoItem(1, "导出数据库", StoragePaths.dbDir));
        items.add(new InfoItem(2, "上报级别", String.valueOf(ReportManager.getInstance().getReportLevel())));
        items.add(new InfoItem(3, "添加测试书籍", null));
        // Adds one row per device info entry. Until the background load finishes this list is
        // empty, so only the three action rows show.
        for (DeviceInfo info : deviceInfos) {
            items.add(new InfoItem(0, "设备信息", info.toString()));
        }
        adapter.items = items;
    }

    /** 设备信息加载完成（后台线程调用） */
    void onDeviceInfoLoaded(final List<DeviceInfo> data) {
        // The field swap, the rebuild and the notify all run on the UI thread, so the ListView
        // never reads a list that is being replaced.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceInfos = data;
                refreshItems();
                adapter.notifyDataSetChanged();
            }
        });
    }

    class InfoAdapter extends BaseAdapter {
        List<InfoItem> items;

        InfoItem getInfoItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when one is given. Both text lines are set on every call,
            // so no stale text is left; a null value, as in the test-book row, shows an empty
            // second line.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            InfoItem item = items.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.title);
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.value);
            return convertView;
        }
    }
}
