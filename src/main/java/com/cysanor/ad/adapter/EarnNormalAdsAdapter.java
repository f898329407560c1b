/*
 * Binds banner-style ad rows of two kinds: EarnBalanceData beans and NativeADDataRef native ads,
 * each drawn as an image with a reward line. A bean carries its own click flag. A native ad's
 * clicked state comes from the base adapter's "GDT" string list, keyed by row position, and its
 * reward comes from the "GDT" balance bean. Each bind installs a new click listener on the whole
 * row, which captures the clicked state seen at bind time.
 */
package com.cysanor.ad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanor.ad.AppResources;
import com.cysanor.ad.bean.EarnBalanceData;
import com.cysanor.ad.manager.ImageOptionsManager;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通样式广告列表adapter
 */

public class EarnNormalAdsAdapter extends BaseEarnMoneyAdapter {
    private static final String normalLogTag = EarnNormalAdsAdapter.class.getSimpleName();

    /**
     * Beans already logged as shown, so each exposure report fires once per bean.
     */
    private List<EarnBalanceData> shownData = new ArrayList<>();
    /**
     * Re-read from the base's "GDT" balance on every native bind. When it is null, money, id and
     * repayType all stay 0, and no reward text is set.
     */
    private EarnBalanceData gdtData;
    private List<String> clickedIds;

    public EarnNormalAdsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NormalViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new NormalViewHolder();
            convertView = inflater.inflate(AppResources.LayoutRes.admodule_earnnormal_adlist_item, null);
            viewHolder.image = (ImageView) convertView.findViewById(AppResources.IdRes.iv_binner);
            viewHolder.desc = (TextView) convertView.findViewById(AppResources.IdRes.tv_earn_feeds_desc);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NormalViewHolder) convertView.getTag();
        }

        Object item = getItem(position);
        bindView(item, viewHolder, convertView, position);

        return convertView;
    }

    private void bindView(Object item, NormalViewHolder viewHolder, View convertView, int position) {
        if (item != null && item instanceof EarnBalanceData) {
            EarnBalanceData data = (EarnBalanceData) item;
            if (!shownData.contains(data)) {
                shownData.add(data);
                ReportManager.report(new LogItem("2100", "2-1", data.id + ""));
            }

            String img = data.img;
            final int adId = data.id;
            int money = data.money;//金额
            final int repayType = data.repayType;//收益类型:1=铜币;2=代金券

            // Empty or missing image URLs fall back to the default banner drawable.
            if (img != null && !TextUtils.isEmpty(img)) {
                ImageLoader.getInstance().displayImage(img, viewHolder.image, ImageOptionsManager
                        .getInstance().getBannerOptions());
            } else {
                viewHolder.image.setImageResource(AppResources.DrawableRes.admodule_binner_default);
            }

            // Clicked and unclicked rows use different reward strings, each chosen by repayType 1
            // or 2. Any other value keeps the recycled view's previous text.
            boolean isClicked = data.clickFlag == 1;
            if (isClicked) {
                viewHolder.desc.setVisibility(View.VISIBLE);
                if (repayType == 1) {
                    viewHolder.desc.setText(context.getString(AppResources.StringRes.admodule_txt_onclick_earn_normal2, money));
                } else if (repayType == 2) {
                    viewHolder.desc.setText(context.getString(AppResources.StringRes.admodule_txt_onclick_earn_normal4, money));
                }
            } else {

                viewHolder.desc.setVisibility(View.VISIBLE);
                if (repayType == 1) {
                    viewHolder.desc.setText(context.getString(AppResources.StringRes.admodule_txt_onclick_earn_normal1,
                            money));
                } else if (repayType == 2) {
                    viewHolder.desc.setText(context.getString(AppResources.StringRes.admodule_txt_onclick_earn_normal3,
                            money));
                }
            }

            // The listener captures isClicked now, so it follows the flag as it was when this row
            // was bound.
            convertView.setOnClickListener(new NormalAdClickListener(this, adId, isClicked, position, data));
        } else if (item != null && item instanceof NativeADDataRef) {
            NativeADDataRef nativeAd = (NativeADDataRef) item;

            gdtData = getBalance("GDT");
            int money = 0;
            int adId = 0;
            int repayType = 0;
            if (gdtData != null) {
                money = gdtData.money;
                adId = gdtData.id;
                repayType = gdtData.repayType;
            }

            // The SDK's exposure call runs on every bind of this row, unlike the once-per-bean
            // report above.
            nativeAd.onExposured(convertView);

            String imgUrl = nativeAd.getImgUrl();

            if (imgUrl != null && !TextUtils.isEmpty(imgUrl)) {
                ImageLoader.getInstance().displayImage(imgUrl, viewHolder.image, ImageOptionsManager
                        .getInstance().getBannerOptions());
            } else {
                viewHolder.image.setImageResource(AppResources.DrawableRes.admodule_binner_default);
            }

            // Clicked state is matched by row position as a string. For example, row 3 counts as
            // clicked when the "GDT" list contains "3", so inserting rows before it changes which
            // row matches.
            String posKey = "" + position;
            clickedIds = getStringList("GDT");
            boolean isClicked = false;
            if (clickedIds != null && !clickedIds.isEmpty()) {
                if (clickedIds.contains(posKey)) {
                    LogUtils.d(normalLogTag, "已点击");
                    isClicked = true;
                } else {
                    LogUtils.d(normalLogTag, "没点击");
                }
            } else {
                LogUtils.d(normalLogTag, "没点击");
            }

            // Same string choice as for bean rows, with money and repayType taken from the "GDT"
            // balance.
            if (isClicked) {
                viewHolder.desc.setVisibility(View.VISIBLE);
                if (repayType == 1) {
                    viewHolder.desc.setText(context.getString(AppResources.StringRes.admodule_txt_onclick_earn_normal2, money));
                } else if (repayType == 2) {
                    viewHolder.desc.setText(context.getString(AppResources.StringRes.admodule_txt_onclick_earn_normal4, money));
                }
            } else {
                viewHolder.desc.setVisibility(View.VISIBLE);
                if (repayType == 1) {
                    viewHolder.desc.setText(context.getString(AppResources.StringRes.admodule_txt_onclick_earn_normal1,
                            money));
                } else if (repayType == 2) {
                    viewHolder.desc.setText(context.getString(AppResources.StringRes.admodule_txt_onclick_earn_normal3,
                            money));
                }
            }

            // The listener gets this row view for the SDK click call, and the "GDT" bean's id,
            // which is 0 if that bean is absent.
            convertView.setOnClickListener(new NativeAdClickListener(this, nativeAd, convertView,
                    adId, isClicked, position));
        }
    }

    class NormalViewHolder {
        ImageView image;
        TextView desc;
    }

    @Override
    public void release() {
        super.release();

        // clickedIds is the same list object the base map held, so this empties that list itself.
        if (clickedIds != null) {
            clickedIds.clear();
            clickedIds = null;
        }
        gdtData = null;
        if (shownData != null) {
            shownData.clear();
            shownData = null;
        }
    }
}
