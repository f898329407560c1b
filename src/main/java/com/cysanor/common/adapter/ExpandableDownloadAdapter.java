/*
 * Feeds an ExpandableListView with two fixed groups of DownloadInfo: group 0 holds unfinished
 * tasks and group 1 finished ones. The two backing lists are replaced by setData and adjusted one
 * task at a time by update. The constructor registers the adapter as the view's child-click and
 * long-click listener, so a touched row is turned back into its DownloadInfo and passed to
 * ItemActionListener. release undoes that registration and empties both lists.
 */
package com.cysanor.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanor.common.ResourceIds;
import com.cysanor.common.download.DownloadInfo;
import com.cysanor.common.download.DownloadingConstants.DownloadStatus;
import com.cysanor.common.utils.ActivityUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 下载管理列表：第 0 组为未完成的任务，第 1 组为已完成的任务。
 * 点击、长按子项交给 ItemActionListener。
 */
public class ExpandableDownloadAdapter extends BaseExpandableListAdapter
        implements ExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Receives taps on tasks only: a long click on a group header returns false before reaching
     * it.
     */
    public interface ItemActionListener {
        void onItemClicked(DownloadInfo item);

        void onItemLongClicked(DownloadInfo item);
    }

    private Context context;
    private LayoutInflater inflater;
    private ItemActionListener listener;
    private ExpandableListView listView;
    /**
     * The callers' lists are copied into these final lists, so later changes to the callers' lists
     * do not reach the adapter.
     */
    private final List<DownloadInfo> downloading = new ArrayList<DownloadInfo>();
    private final List<DownloadInfo> finished = new ArrayList<DownloadInfo>();

    public ExpandableDownloadAdapter(Context context, ItemActionListener listener, ExpandableListView listView) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.listView = listView;
        listView.setOnChildClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    /**
     * Both arguments must be non-null, since addAll is called on each; existing rows are dropped
     * first.
     */
    public void setData(List<DownloadInfo> downloading, List<DownloadInfo> finished) {
        this.downloading.clear();
        this.downloading.addAll(downloading);
        this.finished.clear();
        this.finished.addAll(finished);
        notifyDataSetChanged();
    }

    /**
     * 刷新一个任务：留在原组时位置不变；换组或新任务放在组首；DELETED 时移除
     */
    public void update(DownloadInfo item) {
        // The group is chosen by isFinished, so a task that has just finished belongs to group 1.
        List<DownloadInfo> target = item.isFinished() ? finished : downloading;
        List<DownloadInfo> other = item.isFinished() ? downloading : finished;
        int index = indexOf(target, item.getId());
        // Removing the task from the other group first keeps it in at most one list. For example,
        // task 7 at index 2 of downloading reports finished: otherIndex is 2 and it is removed
        // there; index in finished is -1, so it is inserted at the top of finished.
        int otherIndex = indexOf(other, item.getId());
        if (otherIndex >= 0) {
            other.remove(otherIndex);
        }
        // A deleted task is only removed and never re-added, even when it was in neither list.
        if (item.getStatus() == DownloadStatus.DELETED) {
            if (index >= 0) {
                target.remove(index);
            }
        } else if (index >= 0) {
            // set keeps the row in place, so repeated progress updates do not reorder the group.
            target.set(index, item);
        } else {
            target.add(0, item);
        }
        notifyDataSetChanged();
    }

    /**
     * Detaches the view listeners and drops the callback, so no clicks are delivered after
     * release.
     */
    public void release() {
        if (listView != null) {
            listView.setOnChildClickListener(null);
            listView.setOnItemLongClickListener(null);
            listView = null;
        }
        listener = null;
        downloading.clear();
        finished.clear();
    }

    /**
     * Linear search by task id, returning -1 when the id is absent; tasks are matched by id, not
     * by equals.
     */
    private static int indexOf(List<DownloadInfo> list, int id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getGroupCount() {
        // Both groups exist even when empty, so each header still shows a count, such as (0).
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getGroup(groupPosition).size();
    }

    @Override
    public List<DownloadInfo> getGroup(int groupPosition) {
        // Any position other than 0 maps to the finished list.
        return groupPosition == 0 ? downloading : finished;
    }

    @Override
    public DownloadInfo getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are task ids, which is what lets hasStableIds return true; update keeps each
        // id in one group only.
        return getChild(groupPosition, childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(ResourceIds.LayoutRes.common_item_group_download_manager_layout, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(ResourceIds.IdRes.item_group_download_title_view);
        int titleId = groupPosition == 0 ? ResourceIds.StringRes.txt_downloading : ResourceIds.StringRes.txt_download_finish;
        // For example, three unfinished tasks give the downloading title followed by "(3)".
        title.setText(context.getString(titleId) + "(" + getChildrenCount(groupPosition) + ")");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(ResourceIds.LayoutRes.common_item_child_download_manager_layout, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(ResourceIds.IdRes.item_download_icon_view);
            holder.name = (TextView) convertView.findViewById(ResourceIds.IdRes.item_download_name_view);
            holder.size = (TextView) convertView.findViewById(ResourceIds.IdRes.item_download_size_view);
            holder.date = (TextView) convertView.findViewById(ResourceIds.IdRes.item_download_date_view);
            holder.button = (TextView) convertView.findViewById(ResourceIds.IdRes.item_download_btn);
            holder.divider = convertView.findViewById(ResourceIds.IdRes.item_download_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DownloadInfo item = getChild(groupPosition, childPosition);
        holder.name.setText(item.getName());
        // The default icon is set first, so a recycled row never keeps the previous task's icon
        // when there is no URL or while the new one loads.
        holder.icon.setImageResource(ResourceIds.DrawableRes.common_ad_app_default);
        // displayImage is called only when ImageLoader has been initialised; otherwise the
        // placeholder stays.
        if (!TextUtils.isEmpty(item.getIconUrl()) && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(item.getIconUrl(), holder.icon);
        }
        // A total of 0 or less is shown as the unknown text.
        String total = item.getTotalSize() > 0 ? ActivityUtils.formatFileSize(item.getTotalSize())
                : context.getString(ResourceIds.StringRes.cmmn_unknown);
        // Finished rows show only the total. Other rows show the downloaded size, a slash and the
        // total, which is the unknown text while the total is still 0.
        holder.size.setText(item.isFinished() ? total : ActivityUtils.formatFileSize(item.getDownloaded()) + "/" + total);
        // Failed tasks show the failure text in place of their creation date.
        holder.date.setText(item.isFailed() ? context.getString(ResourceIds.StringRes.txt_download_fail)
                : formatDate(item.getCreateTime()));
        holder.button.setText(getButtonText(item));
        // Hides the divider under the last child of each group.
        holder.divider.setVisibility(isLastChild ? View.GONE : View.VISIBLE);
        return convertView;
    }

    /** 按钮文字是点击后的动作或当前状态 */
    private int getButtonText(DownloadInfo item) {
        // PAUSED, STOP and FAIL share the continue label. Any status not listed, such as NONE or
        // DELETED, gets the download label.
        switch (item.getStatus()) {
            case DOWNLOADING:
                return ResourceIds.StringRes.cmmn_pause;
            case WAITING:
                return ResourceIds.StringRes.cmmn_waiting;
            case PAUSED:
            case STOP:
            case FAIL:
                return ResourceIds.StringRes.cmmn_continue;
            case FINISH:
                return ResourceIds.StringRes.cmmn_downloaded;
            default:
                return ResourceIds.StringRes.cmmn_download;
        }
    }

    /** 今天显示时间，昨天显示"昨天"，更早显示日期 */
    private String formatDate(long time) {
        // isToday compares against the device's current day, so a time of 10:05 today prints as
        // 10:05.
        if (DateUtils.isToday(time)) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
        } else if (DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS)) {
            return context.getString(ResourceIds.StringRes.yester);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (listener != null) {
            listener.onItemClicked(getChild(groupPosition, childPosition));
        }
        // Returns true even without a listener, so the click is treated as handled.
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The flat position is turned into a packed group/child position. A header gives a
        // non-child type and returns false, which leaves the long click unconsumed.
        long packed = ((ExpandableListView) parent).getExpandableListPosition(position);
        if (listener == null || ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            return false;
        }
        listener.onItemLongClicked(getChild(ExpandableListView.getPackedPositionGroup(packed),
                ExpandableListView.getPackedPositionChild(packed)));
        return true;
    }

    /**
     * Caches the row's child views in the view tag, so recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        ImageView icon;
        TextView name, size, date, button;
        View divider;
    }
}
