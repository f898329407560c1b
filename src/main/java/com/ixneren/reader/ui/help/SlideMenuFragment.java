/*
 * Side menu showing the user's name, avatar and VIP badge above a module list supplied by
 * SidebarModuleManager. onCreateView inflates the layout once, requests a module refresh and calls
 * setUp, which wires the views and draws current data. Modules then arrive either through
 * onModulesChanged or through a MessageCenter message handled by SlideMenuHandler. Both paths
 * clear and refill the shared items list read by SlideAdapter before refreshing. onAttach must
 * have stored the activity before initViews, which reads its resources for padding.
 */
package com.ixneren.reader.ui.help;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.SidebarModuleManager;
import com.ixneren.reader.ui.view.BaseViewFragment;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.beans.SlideFrameModuleItem;
import com.ixneren.readerapi.beans.UserInfo;
import com.cysanor.common.utils.ActivityUtils;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.MessageCenter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yqxsdq.siglebook.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页左侧内容页
 */
public class SlideMenuFragment extends BaseViewFragment implements SidebarModuleManager.SidebarListener {

    private Handler handler;//主线程handler
    /**
     * Set in onAttach and cleared in onDestroy; initViews reads its resources for the user-row
     * padding.
     */
    private Activity activity;//主页面
    private ListView listView;//模块列表
    private LayoutInflater inflater;//xml布局加载类
    private TextView nameView;//账户名称
    private ImageView avatarView;//账户头像
    private ImageView vipView;//vip
    private View sysSettingTip;//设置提示
    private UserInfo account;//账户信息
    private View rootView;//界面布局
    private SlideAdapter adapter;//模块适配器
    private LinearLayout userLayout;
    /**
     * Backing list for SlideAdapter; it is refilled in place and only set to null in onDestroy.
     */
    private List<SlideFrameModuleItem> items = new ArrayList<SlideFrameModuleItem>();//模块信息


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists; the 4097 and 4221 cases use views that initViews sets
        // later.
        handler = new SlideMenuHandler(this);
        MessageCenter.addHandler(handler);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        inflater = getActivity().getLayoutInflater();
        SidebarModuleManager.getInstance().addListener(this);

        sysSettingTip = rootView.findViewById(R.id.v_sys_setting_tip);
        boolean unReadMsg = GlobalApp.getInstance().hasUnreadPushMessage();
        // The settings tip starts from whether GlobalApp reports unread push messages; message
        // 4097 later forces it visible.
        sysSettingTip.setVisibility(unReadMsg ? View.VISIBLE : View.GONE);

        listView = (ListView) rootView.findViewById(R.id.slide_ad_list_content);
        adapter = new SlideAdapter();
        listView.setAdapter(adapter);

        nameView = (TextView) rootView.findViewById(R.id.txt_user_name);
        avatarView = (ImageView) rootView.findViewById(R.id.v_user_header);
        vipView = (ImageView) rootView.findViewById(R.id.v_img_vip);

        userLayout = (LinearLayout) rootView.findViewById(R.id.v_user);

        rootView.findViewById(R.id.v_system_setting).setOnClickListener(new SlideSettingsClickListener(this));
        userLayout.setOnClickListener(new SlideLoginClickListener(this));

        View view = rootView.findViewById(R.id.top_view);
        //设置沉浸式需预留的距离
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the top padding adds the status bar height to 30 px; for example, a
            // 72 px status bar gives 102 px. Earlier versions use 30 px.
            userLayout.setPadding(activity.getResources().getDimensionPixelOffset(R.dimen.rv3_user_layout_padding), ActivityUtils.getStatusBarHeight(activity) + 30, 0, 30);
        } else {
            userLayout.setPadding(activity.getResources().getDimensionPixelOffset(R.dimen.rv3_user_layout_padding), 30, 0, 30);
        }
        ActivityUtils.fitStatusBar(view, getActivity());
    }

    /**
     * 刷新个人信息资料
     */
    private void updateUserInfo() {
        // Does nothing while account is null; the VIP check reads AccountManager's user info
        // directly instead of the account field.
        if (account != null) {
            nameView.setText(account.getNickName());
            LogUtils.debug("Account", "account url:" + account.getAvatarUrl());
            ImageLoader.getInstance().displayImage(account.getAvatarUrl(), avatarView, GlobalApp.getInstance().getAvatarImageOptions());
            if (AccountManager.getInstance().getUserInfo().isVip()) {
                vipView.setImageResource(R.drawable.vip);
            } else {
                vipView.setImageBitmap(null);
            }
        }
    }

    private void refreshView() {
        updateUserInfo();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            MessageCenter.removeHandler(handler);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        account = null;
        activity = null;
        if (items != null) {
            items.clear();
            items = null;
        }
        SidebarModuleManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is inflated once and reused; each call still clears items, requests a
        // refresh and re-runs setUp against the same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.rv4_shelf_left_slide_menu_layout, null);
        }

        items.clear();
        SidebarModuleManager.getInstance().requestRefresh();
        account = AccountManager.getInstance().getUserInfo();
        setUp();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // Any host activity will do (the shelf's IndexActivity, or a plain one).
        this.activity = activity;
        super.onAttach(activity);
    }

    /**
     * 初始化数据
     */
    private void setUp() {
        initViews();
        refreshView();//加载数据并刷新
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onModulesChanged(List<SlideFrameModuleItem> moduleItems) {
        // A null or empty module list is ignored, so the modules already shown stay in place.
        if (moduleItems != null && !moduleItems.isEmpty()) {
            items.clear();
            items.addAll(moduleItems);
            refreshView();
        }
    }


    /**
     * Main-looper handler that holds the fragment through a SoftReference; messages arriving after
     * the reference clears are dropped.
     */
    static class SlideMenuHandler extends Handler {
        private SoftReference<SlideMenuFragment> fragmentRef;

        public SlideMenuHandler(SlideMenuFragment fragment) {
            super(Looper.getMainLooper());
            fragmentRef = new SoftReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SlideMenuFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 4221:
                        // 4221 re-reads the account and redraws only the user header, not the
                        // module list.
                        fragment.account = AccountManager.getInstance().getUserInfo();
                        fragment.updateUserInfo();
                        break;
                    case 4222:
                        // 4222 expects an Object array whose first element is the module list. A
                        // null first element empties the menu, while a null or empty array leaves
                        // items as they were. refreshView runs in every case.
                        Object[] args = (Object[]) msg.obj;
                        if (args != null && args.length >= 1) {
                            fragment.items.clear();
                            if (args[0] != null) fragment.items.addAll((List) args[0]);
                        }
                        fragment.refreshView();
                        break;
                    case 4097:
                        fragment.sysSettingTip.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    class SlideAdapter extends BaseAdapter {
        /**
         * Exposes the outer fragment so SlideItemClickListener can reach its activity.
         */
        final SlideMenuFragment fragment = SlideMenuFragment.this;
        private View.OnClickListener itemClickListener;

        public SlideAdapter() {
            // A single listener serves every row; it finds the row's module through the view tag.
            itemClickListener = new SlideItemClickListener(this);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        public SlideFrameModuleItem getItemAt(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows are recycled: a new row is inflated and keeps a ViewHolder as its default tag,
         * while the module item goes under the R.id.iv_tip key for SlideItemClickListener. The red
         * dot is visible when isShowRedDot(getIsRead()) is true. A null item blanks the row and
         * removes its click listener.
         */
        public View getView(int i, View view, ViewGroup viewGroup) {
            View convert = view;
            ViewHolder viewHolder = null;
            if (convert == null) {
                viewHolder = new ViewHolder();
                convert = inflater.inflate(R.layout.rv4_slide_push_message_item_layout, null);
                viewHolder.nameText = (TextView) convert.findViewById(R.id.txt_name);
                viewHolder.descText = (TextView) convert.findViewById(R.id.txt_desc);
                viewHolder.iconView = (ImageView) convert.findViewById(R.id.iv_icon);
                viewHolder.tipView = (ImageView) convert.findViewById(R.id.iv_tip);
                convert.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convert.getTag();
            }
            SlideFrameModuleItem imageItem = getItemAt(i);
            if (imageItem != null) {
                viewHolder.nameText.setText(imageItem.getModename());
                viewHolder.descText.setText(imageItem.getModedesc());
                convert.setTag(R.id.iv_tip, imageItem);
                String url = imageItem.getImgurl();
                ImageLoader.getInstance().displayImage(url, viewHolder.iconView, GlobalApp.getInstance().getModuleImageOptions());
                viewHolder.tipView.setVisibility(imageItem.isShowRedDot(imageItem.getIsRead()) ? View.VISIBLE : View.INVISIBLE);
                convert.setOnClickListener(itemClickListener);
            } else {
                viewHolder.tipView.setTag(R.id.iv_tip, null);
                viewHolder.nameText.setTag(R.id.txt_name, -1);
                convert.setOnClickListener(null);

                viewHolder.nameText.setText("");
                viewHolder.descText.setText("");
                viewHolder.iconView.setImageBitmap(null);
                viewHolder.tipView.setVisibility(View.INVISIBLE);
            }
            return convert;
        }

        private class ViewHolder {
            TextView nameText;
            TextView descText;
            ImageView iconView;
            ImageView tipView;
        }
    }
}
