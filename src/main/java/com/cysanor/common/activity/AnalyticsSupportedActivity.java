/*
 * Base activity that hooks every subclass into app-wide bookkeeping and a shared title bar.
 * onCreate registers the activity with CommonApp and builds a NightModeHelper. The lifecycle
 * callbacks then pass resume and pause to Umeng analytics, the night helper and the app's
 * foreground and background hooks, and onDestroy undoes the registration. setContentView(int) must
 * be used so the title views are found and get their click listener; the title setters null-check
 * those views and re-run resetTitleWidth after each change to a side button. One lazily created
 * LoadingDialog serves every showLoading overload and is dismissed on stop and on destroy.
 */
package com.cysanor.common.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanor.common.CommonApp;
import com.cysanor.common.ResourceIds;
import com.cysanor.common.dialog.LoadingDialog;
import com.cysanor.common.utils.ActivityUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 可以附加统计模块的Activity，默认所有子类均支持友盟的统计
 *
 */
public class AnalyticsSupportedActivity extends FragmentActivity implements LoadingCapable {
    /**
     * Created by the first showLoading call and reused after that. It stays null until then, which
     * isShowingLoading and setLoadingMessage both check.
     */
    private LoadingDialog mLoadingDialog;
    private TextView mTitleLeftView;
    private ViewGroup mTitleRightLayout;
    private ImageView mTitleRightView1, mTitleRightView2;
    protected TextView mTitleView;
    /**
     * One listener is shared by the three title buttons and tells them apart by view id.
     */
    private View.OnClickListener titleClickListener = new TitleClickListener(this);
    /**
     * Assigned in onCreate and set to null in onDestroy, so every use null-checks it.
     */
    public NightModeHelper mNightHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CommonApp) CommonApp.getInstance()).pushActivity(this);
        // allowNightMode is called here, inside the subclass's super.onCreate, so an override
        // cannot rely on fields the subclass sets later in its own onCreate.
        mNightHelper = NightModeHelper.create(this, allowNightMode());
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The title views can only be looked up after the layout is inflated. Only this int
        // overload does that, so layouts set another way get no title handling.
        initTitleLayout();
        ActivityUtils.adjustTitleLayout(findViewById(ResourceIds.IdRes.common_wgt_title_layout), this);
    }

    /**
     * 初始化标题栏，包括左、中、右按钮。
     */
    protected void initTitleLayout() {
        // In a layout without the title bar, findViewById returns null and a later call throws.
        // The exception is swallowed, and the remaining title fields stay null for the setters'
        // null checks.
        try {
            mTitleLeftView = (TextView) findViewById(ResourceIds.IdRes.common_wgt_title_left_view);
            //设定标题栏按钮响应
            mTitleLeftView.setOnClickListener(titleClickListener);

            mTitleView = (TextView) findViewById(ResourceIds.IdRes.common_wgt_title_title_view);

            mTitleRightLayout = (ViewGroup) findViewById(ResourceIds.IdRes.common_wgt_title_right_layout);
            mTitleRightView1 = (ImageView) findViewById(ResourceIds.IdRes.common_wgt_title_right_view);
            mTitleRightView1.setOnClickListener(titleClickListener);

            mTitleRightView2 = (ImageView) findViewById(ResourceIds.IdRes.common_wgt_title_right_view2);
            mTitleRightView2.setOnClickListener(titleClickListener);

            resetTitleWidth();
        } catch (Exception ignored) {
        }
    }

    /**
     * 因为有左右两边的按钮，因此中间显示的标题字符串需要根据实际宽度做自适应缩减。
     */
    private void resetTitleWidth() {
        // measure(0, 0) passes UNSPECIFIED specs, so each side reports its natural width.
        mTitleLeftView.measure(0, 0);
        mTitleRightLayout.measure(0, 0);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTitleView.getLayoutParams();
        // Subtracting twice the wider side keeps the title centred with equal margins. On a 1080px
        // screen with a 150px left view and a 200px right layout, the title gets 1080 - 2*200 =
        // 680px.
        lp.width = ActivityUtils.getScreenSize().first - 2 * Math.max(mTitleLeftView.getMeasuredWidth(), mTitleRightLayout.getMeasuredWidth());
        mTitleView.setLayoutParams(lp);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Before setContentView, or in a layout without the title bar, the title is silently
        // dropped.
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (mTitleView != null) {
            mTitleView.setText(titleId);
        }
    }

    /**
     * 设置标题栏左边按钮的文字图标
     */
    protected void setTitleLeftText(String text) {
        if (mTitleLeftView != null) {
            mTitleLeftView.setText(text);
            // New text changes the left view's width, so the title width is computed again.
            resetTitleWidth();
        }
    }

    /**
     * 设置标题栏左边按钮的文字图标
     */
    protected void setTitleLeftText(int textId) {
        if (mTitleLeftView != null) {
            mTitleLeftView.setText(textId);
            resetTitleWidth();
        }
    }

    /**
     * 设置标题栏右边第一个按钮的图标
     */
    protected void setTitleRightBtn1Image(int picId) {
        if (mTitleRightView1 != null) {
            mTitleRightView1.setImageResource(picId);
            // A right button becomes visible only when it gets an image, which widens the right
            // layout and so shrinks the title.
            mTitleRightView1.setVisibility(View.VISIBLE);
            resetTitleWidth();
        }
    }

    /**
     * 设置标题栏右边第二按钮的图标
     */
    protected void setTitleRightBtn2Image(int picId) {
        if (mTitleRightView2 != null) {
            mTitleRightView2.setImageResource(picId);
            mTitleRightView2.setVisibility(View.VISIBLE);
            resetTitleWidth();
        }
    }

    /**
     * 当点击了标题栏左边的按钮时被调用
     * 子类可以重写该方法来做出适当的动作，默认实现是退出当前的Activity
     */
    protected void onTitleLeftBtnClicked() {
        // Goes through onBackPressed, so subclass overrides of it and its exception guard both
        // apply.
        onBackPressed();
    }

    /**
     * 当点击了标题栏右边的第一个按钮时被调用
     * 子类可以重写该方法来做出适当的动作，默认实现不做任何动作
     */
    protected void onTitleRightBtn1Clicked() {
    }

    /**
     * 当点击了标题栏右边的第二个按钮时被调用
     * 子类可以重写该方法来做出适当的动作，默认实现不做任何动作
     */
    protected void onTitleRightBtn2Clicked() {
    }

    /**
     * A subclass returns false to build the helper with night mode off; showOverlay then does
     * nothing.
     */
    protected boolean allowNightMode() {
        return true;
    }

    @Override
    protected void onDestroy() {
        CommonApp application = (CommonApp) CommonApp.getInstance();
        // Matches the pushActivity call in onCreate.
        application.popActivity(this);
        if (mNightHelper != null) {
            mNightHelper.release();
            mNightHelper = null;
        }
        // Closes the dialog so it does not outlive the activity's window.
        dismissLoading();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mNightHelper != null) {
            mNightHelper.onPause();
        }
        // The Umeng pause call is guarded; the matching resume call in onResume is not.
        try {
            MobclickAgent.onPause(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ((CommonApp) CommonApp.getInstance()).onAppBackground();
        dismissLoading();
    }

    @Override
    public void onBackPressed() {
        try {
            // Any exception from the default back handling is printed and swallowed instead of
            // crashing the app.
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNightHelper != null) {
            // Each time the activity comes back to the front, the overlay is added again or set
            // back to full opacity.
            mNightHelper.showOverlay();
        }

        MobclickAgent.onResume(this);
        ((CommonApp) CommonApp.getInstance()).onAppForeground();
    }

    @Override
    public void finish() {
        // The keyboard is hidden before finishing, while the decor view is still attached.
        ActivityUtils.hideSoftInput(this, getWindow().getDecorView());
        if (mNightHelper != null) {
            // Lets the helper restore the activity below and fade out this activity's overlay.
            mNightHelper.onFinish();
        }
        super.finish();
    }

    @Override
    public final void showLoading() {
        // Every overload ends in the four-argument showLoading. The defaults are null text,
        // cancelable true and no listeners.
        showLoading(null);
    }

    @Override
    public final void showLoading(String text) {
        showLoading(text, true);
    }

    public final void showLoading(String text, boolean cancelable) {
        // The cast selects the OnCancelListener overload; a bare null would be ambiguous between
        // the two three-argument versions.
        showLoading(text, cancelable, (DialogInterface.OnCancelListener) null);
    }

    @Override
    public final void showLoading(String text, boolean cancelable, DialogInterface.OnCancelListener listener) {
        showLoading(text, cancelable, listener, null);
    }

    public final void showLoading(String text, boolean cancelable, DialogInterface.OnKeyListener listener) {
        showLoading(text, cancelable, null, listener);
    }

    public final void showLoading(String text, boolean cancelable, DialogInterface.OnCancelListener oclistener, DialogInterface.OnKeyListener oklistener) {
        //Activity 可能在该方法调用时被移除显示
        if (isFinishing()) {
            // Nothing is shown for an activity that is finishing.
            return;
        }
        if (TextUtils.isEmpty(text)) {
            // Null or empty text falls back to the shared loading string.
            text = getString(ResourceIds.StringRes.txt_loading);
        }

        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.newInstance();
        }

        // The listeners and the cancelable flag are replaced on every call, so a call without
        // listeners clears any set by an earlier call.
        mLoadingDialog.setOnKeyListener(oklistener);

        mLoadingDialog.setOnCancelListener(oclistener);

        mLoadingDialog.setCancelable(cancelable);

        mLoadingDialog.setMessage(text);

        // If the dialog is already showing, only its settings and message change. isFinishing is
        // checked again just before showing.
        if (!mLoadingDialog.isShowing() && !isFinishing()) {
            mLoadingDialog.show(AnalyticsSupportedActivity.this);
        }
    }

    @Override
    public final void dismissLoading() {
        try {
            // Errors from dismissing are printed and ignored, since this runs from onStop and
            // onDestroy.
            if (isShowingLoading()) {
                mLoadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean isShowingLoading() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }

    public final void setLoadingMessage(String text) {
        // Does nothing until the first showLoading has created the dialog.
        if (mLoadingDialog != null) {
            mLoadingDialog.setMessage(text);
        }
    }
}
