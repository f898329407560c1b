/*
 * Base page for an earn-balance list that mixes server items with third-party native ads, and
 * shows a sign-in prompt when neither is present. loadData starts LoadBalanceTask, whose result
 * goes to handleBalance. That method fills the adapter with in-house items and reserves an SdkSlot
 * for each supported SDK, and SDK callbacks later insert their ads at those slots through
 * onSdkAdLoaded. The state field stops loads from overlapping or repeating after success, and
 * release nulls activity so late task and SDK callbacks return early. Subclasses supply the page
 * id, balance type, adapter and supported SDK names; the header calendar button expands a
 * CalenderView of signed days.
 */
package com.cysanor.ad.view;

import android.animation.ValueAnimator;
import android.os.AsyncTask;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanor.ad.AppResources;
import com.cysanor.ad.EarnBalanceActivity;
import com.cysanor.ad.adapter.BaseEarnMoneyAdapter;
import com.cysanor.ad.bean.EarnBalanceBean;
import com.cysanor.ad.bean.EarnBalanceData;
import com.cysanor.ad.network.AdUrlManager;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.utils.ActivityUtils;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.ToastUtils;
import com.cysanor.common.view.BasePage;
import com.qq.e.ads.nativ.NativeAD;

import java.util.ArrayList;
import java.util.List;

public abstract class EarnBalancePage extends BasePage implements View.OnClickListener {

	public static final String TAG = EarnBalancePage.class.getSimpleName();

	/**
	 * Records the list position reserved for one SDK's ads and how many ads went there, which lets
	 * onSdkAdLoaded shift later slots by what earlier ones inserted.
	 */
	class SdkSlot {

		// 广告要插入的位置
		private int position;
		// 广告来源名称
		private String sdkName;
		// 已插入广告数量
		private int adCount;

		public SdkSlot(int position, String sdkName) {
			super();
			this.position = position;
			this.sdkName = sdkName;
		}

		public int getPosition() {
			return position;
		}

		public String getSdkName() {
			return sdkName;
		}

		public int getAdCount() {
			return adCount;
		}

		public void setAdCount(int adCount) {
			this.adCount = adCount;
		}

	}

	class LoadBalanceTask extends AsyncTask<Void, Void, EarnBalanceBean> {

		/**
		 * Set on the background thread when the request throws, then read by onBalanceLoaded to
		 * decide whether to show a toast.
		 */
		private String errorMsg;

		@Override
		protected EarnBalanceBean doInBackground(Void... params) {
			try {
				return AdUrlManager.requestEarnBalance(getBalanceType());
			} catch (ErrorMsgException e) {
				errorMsg = e.getMessage();
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(EarnBalanceBean result) {
			onBalanceLoaded(result);
		}

		@Override
		protected void onPreExecute() {
			activity.showLoading();
		}

		protected void onBalanceLoaded(EarnBalanceBean result) {
			// Returns without touching views once release has cleared activity or the activity is
			// finishing. Only code 0 fills the list, and another code shows the no-ad page with
			// the returned sign tag. A null result, returned when the request throws
			// ErrorMsgException, hides loading and shows the error. Either failure lets the next
			// loadData request again.
			if (activity == null || activity.isFinishing()) {
				return;
			}

			activity.dismissLoading();

			if (result != null && result.code != null && result.code == 0) {
				handleBalance(result);
			} else {//签到
				state = STATE_FAILED;
				if (result != null) {
					setSignTag(result.singnTag);
					showNoAd(true);
				} else if (!TextUtils.isEmpty(errorMsg)) {
					ToastUtils.show(errorMsg);
				}

			}
		}

	}

	/**
	 * loadData blocks only on LOADING and SUCCESS, so EMPTY and FAILED allow another request.
	 */
	private final int STATE_INIT = 0;
	private final int STATE_LOADING = 1;
	private final int STATE_SUCCESS = 2;
	private final int STATE_EMPTY = 3;
	private final int STATE_FAILED = 5;
	private int state = STATE_INIT;

	protected EarnBalanceActivity activity;

	private List<SdkSlot> slots;

	/**
	 * Passed by reference to CalenderView, so dates added here show on its next redraw.
	 */
	protected List<String> signedDays; // 用户已经签到的天
	protected List<String> todaySigned;
	protected List<String> daysList;

	/**
	 * xml资源文件中的布局;
	 */
	protected LinearLayout calendarContainer; // 日历布局的唯一控件
	protected View headerView; // 头部
	private View footerView; // 尾部
	protected View rootView;
	// listView
	protected ListView listView;
	// 日历ViewStub展开后的布局
	private View calendarStub;

	/**
	 * 无数据错误相关的view;
	 */
	protected LinearLayout noAdLayout; // listView中不含有广告的页面
	private TextView noAdText; // 提示用户的文字
	private Button signInButton; // 签到按钮
	private ImageView noAdImage;

	private TextView tipText;
	private TextView footerText;
	private RelativeLayout headRelativeLayout;
	private ImageButton calendarButton;
	private LinearLayout footLayout;
	private TextView dateTextView;//显示日期控件

	ViewGroup.LayoutParams containerParams;
	private CalenderView calenderView;

	/**
	 * Whether the last click opened the calendar; onClick flips it.
	 */
	boolean calendarShown = false;

	/**
	 * hasAd means third-party ads were actually inserted, hasInnerAd that server items without an
	 * SDK exist, hasThirdAd that an SDK slot was reserved.
	 */
	private boolean hasAd;
	private boolean hasInnerAd;
	private boolean hasThirdAd;

	/**
	 * Server date string stored by handleBalance, used as the calendar's today and as the date
	 * recorded after a tip message.
	 */
	private String today;//本地保存的当前系统时间
	private String signTag;//签到按钮显示标志

	public EarnBalancePage(String pageId, EarnBalanceActivity activity) {
		super(pageId);
		// 存储acitivity
		this.activity = activity;

		// 初始化view
		headerView = LayoutInflater.from(activity).inflate(AppResources.LayoutRes.admodule_earn_balance_header, null);
		footerView = LayoutInflater.from(activity).inflate(AppResources.LayoutRes.admodule_earn_balance_footer, null);
		rootView = LayoutInflater.from(activity).inflate(AppResources.LayoutRes.admodule_earn_balance_layout, null);

		listView = (ListView) rootView.findViewById(AppResources.IdRes.earn_base_listview);
		// Header and footer are added unselectable and before setAdapter, which older Android
		// versions require.
		listView.addHeaderView(headerView, "", false);
		listView.addFooterView(footerView, "", false);
		listView.setAdapter(getAdapter());

		// 初始化不含有数据的view
		noAdLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.ll_no_adv);
		noAdText = (TextView) noAdLayout.findViewById(AppResources.IdRes.tv_reminders);
		signInButton = (Button) noAdLayout.findViewById(AppResources.IdRes.btn_singn_in_compensation);
		noAdImage = (ImageView) noAdLayout.findViewById(AppResources.IdRes.iv_defaule);

		tipText = (TextView) headerView.findViewById(AppResources.IdRes.tv_tip_content);

		footerText = (TextView) footerView.findViewById(AppResources.IdRes.tv_footer);
		headRelativeLayout = (RelativeLayout) headerView.findViewById(AppResources.IdRes.rl_head);
		calendarButton = (ImageButton) headerView.findViewById(AppResources.IdRes.ivbtn_calender);
		footLayout = (LinearLayout) footerView.findViewById(AppResources.IdRes.ll_foot);

		calendarButton.setOnClickListener(this);

		signedDays = new ArrayList<String>();
		todaySigned = new ArrayList<String>();
		daysList = new ArrayList<String>();

	}

	@Override
	protected View getContentView() {
		return rootView;
	}

	@Override
	protected void onShow() {
	}

	@Override
	protected void onHide() {

	}

	@Override
	protected void loadData() {
		// Skips a request while one is running or after data has loaded.
		if ((state == STATE_LOADING) || (state == STATE_SUCCESS)) {
			return;
		}

		// The page view is reported only on the first load, not on retries.
		if (state == STATE_INIT) {

			ReportManager.report(new LogItem(getPageId(), ""));
		}

		state = STATE_LOADING;

		// 请求完成之后，state转成success、empty或failed

		if (ActivityUtils.isNetworkAvailable(activity)) {
			LoadBalanceTask task = new LoadBalanceTask();
			TaskExecutor.getInstance().execute(task, new Void[]{null});
		} else {
			// Offline, no request is made and the failed state lets a later call try again.
			state = STATE_FAILED;
			ToastUtils.show(activity.getString(AppResources.StringRes.comm_net_error));
		}
	}

	@Override
	public boolean canRefresh() {
		return false;
	}

	@Override
	public void release() {
		if (calenderView != null) {
			calenderView.recycleIcons();
			calenderView = null;
		}

		if (slots != null) {
			slots.clear();
			slots = null;
		}

		if (signedDays != null) {
			signedDays.clear();
			signedDays = null;
		}

		if (daysList != null) {
			daysList.clear();
			daysList = null;
		}

		// With activity null, onBalanceLoaded and onSdkAdLoaded return without touching views.
		activity = null;
		today = null;

	}

	@Override
	protected void handleMessage(Message msg) {

		switch (msg.what) {
		case 4307:

			String coinTip = (String) msg.obj;

			if (!TextUtils.isEmpty(coinTip)) {

				// When arg1 matches this page's balance type, the tip is replaced with the new
				// HTML.
				if (String.valueOf(msg.arg1).equals(getBalanceType())) {
					tipText.setText(Html.fromHtml(coinTip));
					tipText.setVisibility(View.VISIBLE);
					headRelativeLayout.setVisibility(View.VISIBLE);
				} else {
					String oldTips = tipText.getText().toString();
					String newTips = Html.fromHtml(coinTip).toString();
					// Otherwise only text after the first 11 characters comes from the new tip: an
					// old tip of 14 and a new one of 20 characters give 11 old plus 9 new.
					if (!TextUtils.isEmpty(oldTips) && !TextUtils.isEmpty(newTips) && oldTips.length() > 11 && newTips.length() > 11) {
						String newString = oldTips.substring(0, 11) + newTips.substring(11, newTips.length());
						tipText.setText(newString);
					}

				}

			}

			// Appends the server's today to todaySigned and passes that whole list to
			// addSignedDays, so the calendar marks today as signed.
			todaySigned.add(today);
			addSignedDays(todaySigned);

			break;
		case 4311:
			int status = msg.arg1;

			// Sign tag "1" makes showNoAd disable the sign-in button and show its second text.
			if (status == 0) { // 签到成功
				setSignTag("1");
				showNoAd(true);
			}
			break;
		}

	}

	@Override
	public void onClick(View view) {
		int initValue = 0, endValue = 0;
		// Runs on every click and resets the container height to 0, so the animation below always
		// starts from its own first value.
		showCalendar();
		// Opens only for the calendar button while closed; any other click closes it.
		if (view.getId() == AppResources.IdRes.ivbtn_calender && !calendarShown) { // 打开
			endValue = measureCalendarHeight(); // 结束的高度
			calendarShown = true;
			initValue = 0;
		} else { // 关闭
			calendarShown = false;
			initValue = measureCalendarHeight();
			endValue = 0;
		}
		// 属性动画
		ValueAnimator anim = ValueAnimator.ofInt(initValue, endValue);
		anim.addUpdateListener(new ExpandAnimListener(this));
		anim.setDuration(500);
		anim.start(); // 动画开始运行

	}

	public int measureCalendarHeight() {
		int width = calendarContainer.getMeasuredWidth();
		// Height is set to wrap content so the measure returns the natural content height, capped
		// at 1000 pixels by the AT_MOST spec, at the width from the last layout.
		calendarContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
		calendarContainer.measure(widthSpec, heightSpec);
		return calendarContainer.getMeasuredHeight();
	}

	/**
	 * 添加签到成功的日期字符串
	 * @param dateStrs
	 */
	protected void addSignedDays(List<String> dateStrs) {
		if (dateStrs != null && !dateStrs.isEmpty()) {
			// Duplicates are kept; CalenderView only checks whether a date is contained.
			signedDays.addAll(dateStrs);

			LogUtils.debug(TAG, dateStrs.toString());
		}
	}

	private void handleBalance(EarnBalanceBean result) {

		if (result != null) {

			setSignTag(result.singnTag);

			state = STATE_SUCCESS;

			// The header tip and footer show only when both texts are present; otherwise both
			// areas are hidden.
			if (!TextUtils.isEmpty(result.tip_content) && !TextUtils.isEmpty(result.Foot_content)) {

				// 设置header和footer区域的内容
				footerText.setText(result.Foot_content);
				tipText.setText(Html.fromHtml(result.tip_content));

				footLayout.setVisibility(View.VISIBLE);
				headRelativeLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				noAdLayout.setVisibility(View.GONE);

			} else {
				footLayout.setVisibility(View.GONE);
				headRelativeLayout.setVisibility(View.GONE);

			}

			// The server's list is kept and its dates are copied into signedDays, which the
			// calendar reads.
			daysList = result.daysList;
			today = result.today;
			if (daysList != null && !daysList.isEmpty()) {
				// 添加已经签到的天
				addSignedDays(daysList);
			}

			setSignTag(result.singnTag);

			if (result != null && result.data != null && !result.data.isEmpty()) {

				// 内部广告
				List<Object> items = new ArrayList<Object>();

				if (slots == null) {
					slots = new ArrayList<EarnBalancePage.SdkSlot>();
				} else {
					slots.clear();
				}

				int position = 0;
				hasInnerAd = false;
				for (EarnBalanceData data : result.data) {
					// Entries with no SDK name, or the literal "null", are in-house items added
					// directly.
					if (TextUtils.isEmpty(data.sdkInfo) || "null".equalsIgnoreCase(data.sdkInfo)) {
						items.add(data);
						position++;
						hasInnerAd = true;
					} else {

						// An SDK entry is skipped when unsupported or when the adapter already
						// holds a balance for that SDK name; otherwise it reserves one position
						// but adds no item yet.
						if (isSdkSupported(data.sdkInfo) && !getAdapter().hasBalance(data.sdkInfo)) { // 判断列表中是否含有相同类型的sdk

							getAdapter().putBalance(data.sdkInfo, data); // 添加一个sdkType数据类型的对应项

							// 保存该sdk的flags
							if (data.sdkFlags != null && !data.sdkFlags.isEmpty()) {
								getAdapter().putStringList(data.sdkInfo, data.sdkFlags);
							}

							// Example: in-house, GDT, in-house gives positions 0, 1 and 2, with
							// the GDT slot at 1 and items holding two entries.
							SdkSlot slot = new SdkSlot(position, data.sdkInfo);
							slots.add(slot);
							// 为广告的插入预留出空间
							position++;

							if ("BAIDU".equals(data.sdkInfo)) {
								hasThirdAd = true;
							} else if ("GDT".equals(data.sdkInfo)) {

								loadGdtAd();

								hasThirdAd = true;
							}
						}

					}
				}

				getAdapter().addItems(items);

				// When a third-party slot exists, the no-ad decision waits for onSdkAdLoaded.
				if (!hasThirdAd) {//不含有三方
					if (hasInnerAd || hasAd) {//含有数据
						showNoAd(false);
					} else {//不含有数据
						showNoAd(true);
					}
				}

			} else {
				// No entries at all: the page counts as empty and shows the sign-in prompt.
				state = STATE_EMPTY;
				showNoAd(true);
			}

		} else {
			state = STATE_EMPTY;
			showNoAd(true);

		}

	}

	/**
	 * Called from an SDK listener with that SDK's ads; returns early after release or before any
	 * slot exists.
	 */
	final void onSdkAdLoaded(String sdkName, List<?> data) {

		if (activity == null || activity.isFinishing() || slots == null) {
			return;
		}

		if (data != null && !data.isEmpty()) { // 第三方广告加载成功
			int nativeAdNumber = 0;
			// Walks slots in list order to the first one named sdkName, summing the shift caused
			// by each earlier slot.
			for (SdkSlot slot : slots) {
				if (sdkName.equals(slot.getSdkName())) {
					// Balance type "2" keeps at most 5 ads; other types drop null entries.
					if (getBalanceType().equals("2")) {
						if (data.size() > 5) {
							data = data.subList(0, 5);
						}
					} else {
						List<Object> dataList = new ArrayList<Object>();
						for (Object object : data) {
							if (object != null) {
								dataList.add(object);
								hasAd = true;
							}
						}
						if (dataList != null && !dataList.isEmpty()) {
							data = dataList;
							hasAd = true;
						} else {
							data.clear();
							hasAd = false;
						}

					}

					if (data != null && !data.isEmpty()) {
						hasAd = true;
					}

					slot.setAdCount(data.size());

					getAdapter().insertItems(slot.getPosition() + nativeAdNumber, data);

					// 上报统计
					EarnBalanceData balanceData = getAdapter().getBalance(sdkName);
					if (balanceData != null) {
						if (getBalanceType().equals("2")) {
							ReportManager.report(new LogItem("2100", "2-2", balanceData.id + ""));
						} else {
							ReportManager.report(new LogItem("2110", "2-4", balanceData.id + ""));
						}

					}
					break;
				} else {
					// Each earlier slot shifts later positions by its inserted count minus its one
					// reserved position: slot A at 1 with 3 ads moves slot B from 4 to 6, and a
					// slot with no ads shifts by -1.
					nativeAdNumber += slot.getAdCount() - 1;
				}
			}
			// The list shows if in-house items or inserted ads exist.
			if (hasInnerAd || hasAd) {
				showNoAd(false);
			} else {
				showNoAd(true);
			}
		} else { // 第三方广告加载失败
			// On an empty result, only in-house items keep the list visible.
			if (hasInnerAd) {// 有本地广告则显示列表
				showNoAd(false);
			} else {
				showNoAd(true);
			}

		}

	}

	private void loadGdtAd() {
		// Requests 5 ads; GdtAdListener hands them to onSdkAdLoaded under the name "GDT", which
		// matches the slot name.
		NativeAD gdtAd = new NativeAD(activity, "GDT_APP_ID", "GDT_POS_ID", new GdtAdListener(this));
		gdtAd.loadAD(5);
	}

	protected abstract boolean isSdkSupported(String sdkType);

	protected abstract String getPageId();

	protected abstract String getBalanceType();

	protected abstract BaseEarnMoneyAdapter getAdapter();

	protected void setSignTag(String signTag) {
		this.signTag = signTag;
	}

	protected void showNoAd(boolean noAd) {
		if (noAd) {
			// 设置提示用户的内容
			SpannableStringBuilder sb = new SpannableStringBuilder();// 支持spannable的stringbuile
			// Builds a three-line message whose first line is recoloured and enlarged 1.1 times.
			SpannableString s = new SpannableString(activity.getString(AppResources.StringRes.admodule_txt_no_ad_1));
			s.setSpan(new ForegroundColorSpan(activity.getResources().getColor(AppResources.ColorRes.common_content_txt_1)), 0, s.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置被修饰字体的颜色
			s.setSpan(new RelativeSizeSpan((float) 1.1), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置被修饰字符串的大小，参数是放大倍数
			sb.append(s);
			sb.append("\n");
			sb.append(activity.getString(AppResources.StringRes.admodule_txt_no_ad_2));
			sb.append("\n");
			sb.append(activity.getString(AppResources.StringRes.admodule_txt_no_ad_3));
			noAdText.setText(sb);

			listView.setVisibility(View.GONE);

			noAdImage.setVisibility(View.VISIBLE);
			signInButton.setVisibility(View.VISIBLE);
			noAdLayout.setVisibility(View.VISIBLE);

			// Sign tag "2", or no tag, enables the button with the first text; any other tag
			// disables it with the second.
			if (!TextUtils.isEmpty(signTag)) {
				if (signTag.equals("2")) {
					signInButton.setBackgroundResource(AppResources.DrawableRes.admodule_shape_view_bg);
					signInButton.setText(activity.getString(AppResources.StringRes.admodule_txt_singn_1));
					signInButton.setEnabled(true);
				} else {
					signInButton.setEnabled(false);
					signInButton.setBackgroundResource(AppResources.DrawableRes.admodule_shap_view_default_bg);
					signInButton.setText(activity.getString(AppResources.StringRes.admodule_txt_singn_2));
				}
			} else {
				signInButton.setBackgroundResource(AppResources.DrawableRes.admodule_shape_view_bg);
				signInButton.setText(activity.getString(AppResources.StringRes.admodule_txt_singn_1));
				signInButton.setEnabled(true);
			}

			// A new listener replaces the previous one on each call.
			signInButton.setOnClickListener(new SignInClickListener(this));

		} else {// 显示广告，将其他布局隐藏
			noAdLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * 展开日历布局，初始化内部view、设置当前日期和已签到的日期
	 */
	private void showCalendar() {

		// The stub is inflated once; after that the inflated view is only made visible again.
		if (calendarStub == null) {
			calendarStub = ((ViewStub) headerView.findViewById(AppResources.IdRes.earn_balance_calender_layout)).inflate();
		} else {
			calendarStub.setVisibility(View.VISIBLE);
		}

		calendarContainer = (LinearLayout) headerView.findViewById(AppResources.IdRes.earn_balance_calender_stub);

		// Container height starts at 0 so the opening animation in onClick grows it from nothing.
		containerParams = calendarContainer.getLayoutParams(); // 拿到当前容器的布局
		containerParams.height = 0; // 先把此参数设置为0
		calendarContainer.setLayoutParams(containerParams); // 将容器的高度设置为0

		dateTextView = (TextView) calendarContainer.findViewById(AppResources.IdRes.tv_data);
		calenderView = (CalenderView) calendarContainer.findViewById(AppResources.IdRes.monthDateView);
		calenderView.setCurrData(dateTextView);
		// today is null until handleBalance runs, and a null string leaves CalenderView's previous
		// reference day.
		calenderView.setCurrDate(today);
		// Passes the list itself, so later sign-ins appear on the calendar's next redraw.
		calenderView.setAlreadySignInList(signedDays);

	}

}
