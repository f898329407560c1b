/*
 * Sends splash, banner and native ad requests to an ad SDK chosen by the adver string ("juxiao"
 * goes to Mvad, "gdt" to the com.qq.e classes), and builds the views that show native ads on the
 * reading page (type 3) and the bookshelf (type 6). One instance, obtained through getInstance,
 * holds the slot sizes that init() computes. init() must run before add2LoadImg and the layout
 * builders read those sizes. The load methods return an SDK object that callers later hand to
 * reloadInsertAd or stopAd. The layout builders report their results through MessageCenter, and
 * the scaled insert bitmap stays in mBitmap until stopAd recycles it.
 */
package com.cysanor.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanor.ad.bean.FeedItem;
import com.cysanor.ad.manager.AdManager;
import com.cysanor.common.CommonApp;
import com.cysanor.common.download.DownloadInfo;
import com.cysanor.common.download.DownloadListener;
import com.cysanor.common.download.DownloadManager;
import com.cysanor.common.download.DownloadingConstants;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.ActivityUtils;
import com.cysanor.common.utils.BitmapUtils;
import com.cysanor.common.utils.ImageCacheUtils;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.MessageCenter;
import com.mediav.ads.sdk.adcore.Mvad;
import com.mediav.ads.sdk.interfaces.IMvBannerAd;
import com.mediav.ads.sdk.interfaces.IMvNativeAdLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.splash.SplashAD;

import java.util.HashSet;
import java.util.Set;

/**
 * AdSDKEntrance类是信息流、开屏广告以及banner广告和读书插屏广告逻辑类.
 */
public class AdSDKEntrance implements DownloadListener 
{
	/** TAG:(log tag) */
	final static String TAG = AdSDKEntrance.class.getSimpleName();

	/** mImageLoadingListener (图片加载完成或者失败回调) */
	private ImageLoadingListener mImageLoadingListener;

	/** mLoadingImages (正在加载的图片地址set) */
	final Set<String> mLoadingImages = new HashSet<String>(8);
	
	/** mInsertAdWidth 阅读页插屏广告宽度 */
	private int mInsertAdWidth;

	/** mInsertAdHeight 阅读页插屏广告高度 */
	private int mInsertAdHeight;

	/** mCoverWidth 书架封面广告宽度 */
	private int mCoverWidth;

	/** mCoverHeight 书架封面广告高度 */
	private int mCoverHeight;

	/** mBitmap:(用于缓存插屏广告图片) */
	Bitmap mBitmap;
	
	/** mIsExposure:(标记钜潇广告是否曝光) */
	private boolean mIsExposure;

	/**
	 * Lazily created single instance; every caller of getInstance shares its sizes, mBitmap and
	 * loading set.
	 */
	private static  AdSDKEntrance sInstance;
	public  static AdSDKEntrance getInstance() 
	{
		if(sInstance==null){
			sInstance =new AdSDKEntrance();
		}
		return sInstance;
	}

	private AdSDKEntrance()
	{
		// The loading callback receives this instance, so image results come back to the same
		// object that holds mLoadingImages.
		mImageLoadingListener = new ImageLoadingCallback(this);
	}


	/**
	 * init:(注册下载回调， 信息流广告宽高，插屏宽高 ).
	 */
	public void init() 
	{
		// Registering here lets onDownloadChanged report completed ad-app downloads; without
		// init() no such reports are sent.
		DownloadManager.getInstance().registerListener(this);
		int screenWidth = ((CommonApp) CommonApp.getInstance()).getScreenWidth();
		//读书插页广告宽高
		mInsertAdWidth = CommonApp.getInstance().getResources()
				.getDimensionPixelOffset(R.dimen.adv_imageview_original_width);
		// Insert height is 0.56 of the width, e.g. a 600 px width gives (int) 336.0 = 336.
		mInsertAdHeight = (int) (mInsertAdWidth * 0.56);
		// Covers take a quarter of the screen width at a 1.425 height ratio, e.g. 1080 px screen
		// gives 270 x (int) 384.75 = 384.
		mCoverWidth =(int)  (screenWidth * 0.25);
		mCoverHeight = (int) (mCoverWidth * 1.425);

	}

	/** 
	 * onDownloadChanged: (下载状态变化的回调). 
	 * @param info 下载详细信息 
	 *@see com.cysanor.common.download.DownloadListener#onDownloadChanged(com.cysanor.common.download.DownloadInfo)
	 */
	@Override
	public void onDownloadChanged(DownloadInfo info) 
	{
		// Only finished downloads tagged AD_APP are reported, keyed by the download id turned into
		// a string; progress updates and other tags are ignored.
		if(info != null && info.getDownloadTag() == DownloadingConstants.DownloadTag.AD_APP && info.isCompleted())
		{
			//log
			ReportManager.report(new LogItem("2014", "3", ("" + info.getId())));
		}
	}


	/**
	 * loadSplashAd:(加载开屏广告). 
	 *@param context 上下文
	 *@param adver 广告公司标识
	 *@param parentView 父布局
	 *@param placeId 该广告公司的该广告位对应的id
	 *@param isLandscape 传给广告回调的标识
	 */
	public Object loadSplashAd(Activity context, String adver, ViewGroup parentView, String placeId,
							 int isLandscape)
	{
		Object adView = null;
		// Any missing context, view, adver or placeId throws NullPointerException instead of
		// returning null, so callers must catch it or check first.
		if (context == null || TextUtils.isEmpty(adver) || parentView == null || TextUtils.isEmpty(placeId))
		{
			throw new NullPointerException("参数不完整");
		}

		if("baidu".equals(adver))
		{
			//baidu splash stub

		}else if("juxiao".equals((adver)))
		{
		    // The Mvad splash draws straight into parentView and nothing is kept, so adView stays
		    // null for this SDK.
		    Mvad.showSplashAd(parentView, context, placeId, new AdviewEventListener(this, isLandscape), true, false);
		}else if("gdt".equals(adver))
		{
			Log.e(TAG, "loadSplashAd: gtttttttt");
			adView = new SplashAD(context, parentView, "YOUR_GDT_APP_ID", placeId, new SplashEventListener(this, isLandscape), 3000);
		}

		// Null for an adver value matching no branch, as well as for juxiao; only the gdt branch
		// returns an object.
		return adView;
	}

	/**
	 * loadBannerAd:(加载banner广告). 
	 *@param context 上下文
	 *@param adver 广告公司标识
	 *@param parentView 父布局
	 *@param placeId 该广告公司的该广告位对应的id
	 *@param isLandscape 传给广告回调的标识
	 */
	public Object loadBannerAd(Activity context, String adver, ViewGroup parentView, String placeId,
							 int isLandscape)
	{
		Object adView = null;
		if (context == null || TextUtils.isEmpty(adver) || parentView == null || TextUtils.isEmpty(placeId))
		{
			throw new NullPointerException("参数不完整");
		}

		if("baidu".equals(adver))
		{
			//baidu banner stub

		}else if("juxiao".equals((adver)))
		{
			// The Mvad banner is created inside parentView, gets its listener and is then told to
			// show; the returned IMvBannerAd is what stopAd later closes.
			IMvBannerAd mBannerAd = Mvad.showBanner(parentView, context, placeId, false);
			mBannerAd.setAdEventListener(new InnerBannerEventListener(this, isLandscape));
			mBannerAd.showAds(context);

			adView = mBannerAd;
		}else if("gdt".equals(adver))
		{
			// The GDT banner is added to parentView before loadAD is called, and the returned
			// BannerView is what stopAd destroys.
			BannerView mBannerView = new BannerView(context, ADSize.BANNER, "YOUR_GDT_APP_ID", placeId);
			mBannerView.setRefresh(30);
			mBannerView.setADListener(new GdtBannerEventListener(this, isLandscape));
			parentView.addView(mBannerView);
			mBannerView.loadAD();
			adView = mBannerView;
		}

		return adView;
	}


	/**
	 * loadNativeAd:(加载信息流广告，阅读页插屏广告 书架广告位的服务api). 
	 *@param context 上下文
	 *@param adver 广告公司标识
	 *@param updateView 局部刷新的布局
	 *@param placeId 该广告公司的该广告位对应的id
	 *@param adType  (3) 读书页插屏   (6) 书架
	 *@param index 更新gridView ListView的下标
	 */
	public Object loadNativeAd(Activity context, String adver,ViewGroup updateView, String placeId,
							   int adType, int index)
	{
		Object adView = null;
		if (context == null || TextUtils.isEmpty(adver) || updateView == null || TextUtils.isEmpty(placeId))
		{
			throw new NullPointerException("参数不完整");
		}

		if("baidu".equals(adver))
		{
			//baidu native ad stub

		}else if("juxiao".equals((adver)))
		{
			LogUtils.d(TAG, "loadNativeAd:  load>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+index);
			// The listener carries index, updateView, adType and context, so the loaded feed can
			// refresh the right list row later.
			IMvNativeAdLoader nativeAdLoader = Mvad.initNativeAdLoader(context, placeId, new NativeFeedAdListener(this, index, updateView, adType,context),false);
			nativeAdLoader.loadAds(); 
			adView = nativeAdLoader;
			// The loader is returned only for adType 3 while mIsExposure is false. Otherwise null
			// is returned, and reloadInsertAd cannot reuse it.
			if(mIsExposure||adType != 3)
			{
				//只有阅读页的切换广告才返回钜潇的loader
				adView = null;
			}
		}else if("gdt".equals(adver))
		{
			NativeAD nativeAD = new NativeAD(context,"YOUR_GDT_APP_ID" , placeId, new GdtNativeAdListener(this, updateView, context, adType, index));
			// Requests one ad; the NativeAD is returned so reloadInsertAd can ask it for another
			// with the same placeId.
			nativeAD.loadAD(1);
			Log.e(TAG, "loadInsertAd: hashcode》11" + nativeAD.hashCode());
			adView = nativeAD;
		}

		return adView;
	}

	/**
	 * reloadInsertAd:(重新加载某个广告的里面的广告数据，适用信息流阅读页插屏以及书架广告位). 
	 *@param adLoader 广告源标识
	 *@return 
	 */
	public boolean reloadInsertAd(Object adLoader)
	{
		boolean reloadResult = true;
		// Picks the reload call by the runtime type of the object that loadNativeAd returned.
		if(adLoader != null && adLoader instanceof IMvNativeAdLoader)
		{
			//拒继
			((IMvNativeAdLoader)adLoader).loadAds();

		}else if(adLoader!=null&&adLoader instanceof NativeAD){//gdt reload
			((NativeAD)adLoader).loadAD(1);
		}else
		{
			// False for null or any other type, e.g. the null that loadNativeAd returns for a
			// juxiao bookshelf ad (type 6).
			reloadResult = false;
		}
		return reloadResult;
	}


	/**
	 * initBookTypeLayout:(初始化书架信息流，缓存数据Bitmap，加载成功后刷新UI). 
	 *@param dataItem 绑定数据
	 *@param context 上下文
	 *@param mAdType 广告类型
	 *@param index 更新gridView ListView的下标（局部刷新）
	 */
	final RelativeLayout initBookTypeLayout(Object dataItem, Context context, int mAdType, int index)
	{
		LogUtils.d("AdSDKEntrance","initBookTypeLayout>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		RelativeLayout adLayout = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Null data returns a null layout. Data that is not a FeedItem gets an inflated layout
		// with a click listener but no cover, no tag and no message.
		if(dataItem != null)
		{
			adLayout = (RelativeLayout) inflater.inflate(R.layout.admodule_bookshelf_ad_layout, null);
			ImageView mBookCover = (ImageView) adLayout.findViewById(R.id.iv_admodule_imagecontent_ad);
			FeedItem feedItem;
			if (dataItem instanceof FeedItem)
			{
				feedItem = (FeedItem) dataItem;
				if(feedItem != null)
				{
					// The show is reported as soon as the layout is built, before the cover image
					// is known to exist.
					feedItem.getAd().onAdShowed();
					adLayout.setTag(feedItem);
					//封面数据加载
				    if (!TextUtils.isEmpty(feedItem.getAdimg()))
				    {
				    	// The cover is read only from the image cache; add2LoadImg is what fills
				    	// that cache.
				    	Bitmap temp = ImageCacheUtils.getCacheBitmap(feedItem.getAdimg());
				    	// Kept in a local, not in mBitmap, so stopAd never recycles the cover bitmap.
				    	Bitmap cover = null;
				    	if(temp != null && !temp.isRecycled())
				    	{
							// Scaled to the cover size from init(); both are zero until init() has
							// run.
							cover = BitmapUtils.scale(temp,mCoverWidth, mCoverHeight);

							if(cover != null && !cover.isRecycled())
				    		{
				    			LogUtils.d(TAG, "initBookTypeLayout:  bitmap load success>>>>>>>>"+index);
				    			mBookCover.setImageBitmap(cover);
				    			Message msg = Message.obtain();
				    			msg.what = 4297;
				    			msg.arg1 = mAdType;
				    			msg.arg2 = index;
				    			// Message 4297 goes out, carrying type and row index, only when a
				    			// usable scaled cover was set.
				    			MessageCenter.sendMessage(msg);
				    		}
				    	}else
				    	{
				    		LogUtils.d(TAG, "initBookTypeLayout:  bitmap load fail>>>>>>>>"+index);
				    		Message msg = Message.obtain();
			    			msg.what = 4298;
			    			msg.arg1 = mAdType;
			    			msg.arg2 = index;
			    			// Message 4298 goes out when the cached bitmap is missing or recycled.
			    			// An empty image URL, or a scale result that is null, sends no message
			    			// at all.
			    			MessageCenter.sendMessage(msg);
				    	}
				    }
				}
			}

			// The click listener is attached for any non-null data, keyed only by ad type.
			adLayout.setOnClickListener(new FeedItemClickListener(this, mAdType));
		}
		return adLayout;
	}


	/**
	 * add2LoadImg:(对即将加载的多张缓存Bitmap). 
	 *@param url 图片路径
	 *@param mAdType 广告类型
	 */
	final void add2LoadImg(String url, int mAdType) 
	{
	    LogUtils.d(TAG, "add2LoadImg>>>>>>>>>>>>>>>>>>>>>>>>>>");
		if (!TextUtils.isEmpty(url))
		{
			// An image already on disk is not fetched again; layouts read it through
			// ImageCacheUtils.
			if(!ImageCacheUtils.isDiskCached(url))
			{
				// A URL already in flight is not requested twice, so two rows sharing one image
				// start a single load.
				if(!mLoadingImages.contains(url))
				{
					if(mAdType == 3) 
					{
						ImageLoader.getInstance().loadImage(url, new ImageSize(mInsertAdWidth, mInsertAdHeight), mImageLoadingListener);
					} 
					else if (mAdType == 6) 
					{
						ImageLoader.getInstance().loadImage(url,new ImageSize(mCoverWidth, mCoverHeight), mImageLoadingListener);
					}
					// The target size depends on the slot: insert size for type 3, cover size for
					// type 6.
					mLoadingImages.add(url);
				}
			}else
			{
				LogUtils.d(TAG, "bitmap :  existence>>>>>>>" + url);
			}
		}
	}


	/**
	 * initReadInsertLayout:(初始化阅读插屏信息流，加载原始数据后刷新UI). 
	 *@param dataItem 绑定数据
	 *@param context 上下文
	 *@param mAdType 广告类型
	 *@param index 更新gridView ListView的下标（局部刷新）
	 */
	final RelativeLayout initReadInsertLayout(Object dataItem, Context context, int mAdType, int index) 
	{
		RelativeLayout adLayout = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		if (dataItem != null)
		{
			adLayout = (RelativeLayout) inflater.inflate(
					R.layout.admodule_insert_adv_layout, null);
			ImageView iv_icon = (ImageView) adLayout.findViewById(R.id.iv_icon);
			ImageView iv_content = (ImageView) adLayout.findViewById(R.id.iv_content);
			
			TextView tv_title = (TextView) adLayout.findViewById(R.id.tv_title);
			TextView tv_desc = (TextView) adLayout.findViewById(R.id.tv_desc);
			TextView tv_jump = (TextView) adLayout.findViewById(R.id.tv_jump);
			
			FeedItem feedItem;
			boolean isLoadSuccess = false;
			// Two data shapes are handled. A Mvad FeedItem uses a cached image, and a GDT
			// NativeADDataRef loads its image asynchronously.
			if (dataItem instanceof FeedItem)
			{
				feedItem = (FeedItem) dataItem;
				if (feedItem != null)
				{
					feedItem.getAd().onAdShowed();
					isLoadSuccess = true;
					adLayout.setTag(feedItem);
					//拒继
					if (!TextUtils.isEmpty(feedItem.getTitle()))
					{
						tv_title.setText(feedItem.getTitle());
					}
					if (!TextUtils.isEmpty(feedItem.getDesc()))
					{
						tv_desc.setText(feedItem.getDesc());
					}
					
					if(!TextUtils.isEmpty(feedItem.getAdimg()))
					{
					    // As with covers, the insert image comes only from the cache; if it is
					    // absent the content view stays empty, but the success message is still
					    // sent.
					    Bitmap temp = ImageCacheUtils.getCacheBitmap(feedItem.getAdimg());
					    if(temp != null && !temp.isRecycled())
				    	{
					    	if(ActivityUtils.isLandscape(context))
							{
								// Height depends on orientation. The scaled bitmap replaces
								// mBitmap, so only the latest insert image is the one stopAd
								// recycles.
								mBitmap = BitmapUtils.scale(temp,
										context.getResources().getDimensionPixelOffset(R.dimen.adv_imageview_width),
										context.getResources().getDimensionPixelOffset(R.dimen.adv_imageview_height_landscape));
							}
							else
							{
								mBitmap = BitmapUtils.scale(temp,
										context.getResources().getDimensionPixelOffset(R.dimen.adv_imageview_width),
										context.getResources().getDimensionPixelOffset(R.dimen.adv_imageview_height_portrait));
							}
				    		iv_content.setImageBitmap(mBitmap);
				    	}
					}
					
					if (!TextUtils.isEmpty(feedItem.getLogo())) 
					{
						ImageLoader.getInstance().displayImage(feedItem.getLogo(), iv_icon);
					}

					if (!TextUtils.isEmpty(feedItem.getBtntext()))
					{
						tv_jump.setText(feedItem.getBtntext());
					} 
				}
			}else if(dataItem instanceof NativeADDataRef)
			{
			     final NativeADDataRef adItem = (NativeADDataRef) dataItem;
				 if (adItem != null)
				 {
					 Log.e(TAG, "initLayout: GDT>>>exposured");
					 isLoadSuccess = true;
					 //点击与曝光的绑定关系
					 adItem.onExposured(adLayout);
					 adLayout.setTag(adItem);
					 //标题绑定
					 String title = adItem.getTitle();
					 if (!TextUtils.isEmpty(title))
					 {
					 	tv_title.setText(title);
					 }

					 String desc = adItem.getDesc();
					 if(!TextUtils.isEmpty(desc))
					 {
					 	tv_desc.setText(desc);
					 }

					 String iconUrl = adItem.getIconUrl();
					 if(!TextUtils.isEmpty(iconUrl))
					 {
					 	ImageLoader.getInstance().displayImage(iconUrl,iv_icon);
					 }

					 String imgUrl = adItem.getImgUrl();
					 if(!TextUtils.isEmpty(imgUrl))
					 {
						 LogUtils.d(TAG, "imageUrl>>>" + imgUrl);
						 // Loaded through a listener that is given iv_content, so this image may
						 // appear after the layout has been returned and the message sent.
						 ImageLoader.getInstance().loadImage(imgUrl, new ImageSize(mInsertAdWidth, mInsertAdWidth), AdManager.getInstance().getDisplayImageOptions(),new SimpleBitmapLoadingListener(this, context, iv_content));
					 }
				 }
			}
			// Unlike the bookshelf builder, this click listener also receives the row index.
			adLayout.setOnClickListener(new AdClickListener(this, mAdType, index));
			// Set for either data type once the data is bound, whether or not any image has been
			// drawn yet.
			if(isLoadSuccess)
		    {
				//数据加载成功消息
			    Message msg = Message.obtain();
		    	msg.what = 4297;
		    	msg.arg1 = mAdType;
		    	msg.arg2 = index;
		    	MessageCenter.sendMessage(msg);
		    }
		}
		return adLayout;
	}


	/**
	 * loadDuBaoAd:(读书插屏广告加载). 
	 *@param context 上下文
	 *@param adver 广告类型
	 *@param placeId 广告位标识
	 *@param index 更新的下标
	 */
	public Object loadDuBaoAd(Activity context, String adver, String placeId, int index) 
	{
		Object adView = null;
		if (context == null || TextUtils.isEmpty(adver) || TextUtils.isEmpty(placeId))
		{
			throw new NullPointerException("参数不完整");
		}
		return adView;
	}


	/**
	 * destroy:(释放广告并清空图片加载队列). 
	 *@param context 上下文
	 */
	public void destroy(Activity context)
	{
		// Mvad clears its state for this activity first; then the pending-URL set is emptied so
		// later loads are not skipped as duplicates.
		Mvad.activityDestroy(context);
		
		synchronized (mLoadingImages)
		{
			// Synchronized on the set itself, so other code that locks mLoadingImages waits for
			// the clear to finish.
			mLoadingImages.clear();
		}
	}

	/**
	 *  stopAd:(停止不同bean的广告). 
	 *@param adRef 切换广告标识
	 */
	public void stopAd(Object adRef)
	{
		//释放gc
		if(null != adRef)
		{
			if(adRef instanceof IMvBannerAd)
			{
				((IMvBannerAd)adRef).closeAds();
			}else if(adRef instanceof IMvNativeAdLoader)
			{
				// nothing to release
			}else if(adRef instanceof NativeADDataRef)
			{
				// nothing to release
			}else if(adRef instanceof BannerView)
			{
				((BannerView) adRef).destroy();
			}
		}
		 // Runs whatever adRef is, even null, so each stopAd call also frees the current insert
		 // bitmap; a layout still showing it must not be drawn again.
		 if(mBitmap  != null && !mBitmap.isRecycled())
		 {
			 mBitmap.recycle();
			 mBitmap  = null;
		 }
	}

	public void  clearAllAds()
	{
		// Drops the shared loading callback; later add2LoadImg calls pass whatever this field
		// holds.
		if(mImageLoadingListener!=null){
			mImageLoadingListener = null;
		}
	}

	//获取Bitmap 的占用内存
	public int  getBitmapSize (Bitmap bitmap) {

//Api 19
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			// From API 19 the allocated size is reported, which can exceed the pixel size when a
			// bitmap reuses a larger buffer.
			return bitmap.getAllocationByteCount();

		}
//Api 12
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {

			// API 12 to 18 use the pixel byte count. Older versions multiply row bytes by height,
			// e.g. a 100 x 50 ARGB_8888 bitmap gives 400 x 50 = 20000.
			return bitmap.getByteCount();
		}
//Earlier version

		return bitmap.getRowBytes() * bitmap.getHeight();
	}

}
