/*
 * Application entry point that initializes the process-wide services when the app starts: the
 * local database, the image loader, the crash handler, an SMS content observer, the speech
 * utility, the audio SDK and a phone-state listener. It also holds static state shared across the
 * app: the single instance, a lazily created city list and the track currently playing. Small
 * settings live in one SharedPreferences file, read and written through static helpers: an
 * offline-map flag and the last known coordinates of each watch. getInstance returns null until
 * onCreate has run.
 */
package com.telvetec.childwatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.amap.api.maps.model.LatLng;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.menu.offlinemap.cityBean;
import com.telvetec.childwatch.base.BaseApplication;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.observer.SmsObserver;
import com.telvetec.childwatch.receiver.MyPhoneStateListener;
import com.telvetec.childwatch.utils.CircleBitmapDisplayer;
import com.telvetec.childwatch.utils.SMSUtils;
import com.telvetec.childwatch.ximalaya.XiMaLaYaProxy;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.List;

public class MyApp extends BaseApplication {

	private static MyApp instance;

	private static boolean sIsAtLeastGB = false;

	static {
		// API level 9 is where SharedPreferences.Editor.apply() first appeared, so apply() below
		// uses this flag to choose between apply and commit.
		sIsAtLeastGB = (Build.VERSION.SDK_INT >= 9);
	}

	private static  String PREF_NAME = "creativelockerV2.pref";

	private static final String KEY_OFFLINE_MAP_FLAG = "offline_map_flag";

	public static final String WATCH_POSITION_LAT = "watch_position_lat";

	public static final String WATCH_POSITION_LON = "watch_position_lon";

	public static List<cityBean> citys;

	private static Track curPlayTrack;

	@Override
	public void onCreate() {
		// Runs before super.onCreate and every other step, so classes packed in secondary dex
		// files can be loaded by the initialization code below.
		MultiDex.install(this);
		super.onCreate();
		// Set only after super.onCreate returns, so getInstance() returns null before this point;
		// SpeechUtility below receives this instance.
		instance = this;

		LitePalHelper.createDB();

		initImageLoader(this);

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);

		registerSMSObserver();

		// 应用程序入口处调用,避免手机内存过小，杀死后台进程后通过历史intent进入Activity造成SpeechUtility对象为null
		// 注意：此接口在非主进程调用会返回null对象，如需在非主进程使用语音功能，请增加参数：SpeechConstant.FORCE_LOGIN+"=true"
		// 参数间使用“,”分隔。
		// 设置你申请的应用appid
		StringBuffer param = new StringBuffer();
		param.append("appid=" + mContext.getString(R.string.msc_appid));
		SpeechUtility.createUtility(instance, param.toString());

		// 初始化 ximalaya
		XiMaLaYaProxy.init(mContext);

		MyPhoneStateListener.listen(this);
	}

	/**
	 * Watches SMSUtils.URL_SMS and its descendant URIs (notifyForDescendants is true), delivering
	 * changes to SmsObserver on a Handler bound to the main thread's looper.
	 */
	private void registerSMSObserver() {
		//需要监听的 Sqlite URL
		Uri uri = SMSUtils.URL_SMS;
		//注册短信数据库观察者
		getContentResolver().registerContentObserver(uri, true, new SmsObserver(new Handler(), this));
	}

	public static MyApp getInstance() {
		return instance;
	}

	/**
	 * Creates an empty list on first use so callers never get null; every later call returns the
	 * same list, which is also reachable through the public citys field.
	 */
	public static List<cityBean> getcitys() {
		if (citys == null) citys = new ArrayList<cityBean>();
		return citys;
	}

	public static SharedPreferences getPreferences() {
		// Opens the same named file on every call, combining private mode with the multi-process
		// flag so that values written by another process can be picked up on older platforms.
		return context().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
	}

	public static boolean getOfflineMapFalg() {
		return getPreferences().getBoolean(KEY_OFFLINE_MAP_FLAG, false);
	}

	public static void setOfflineMapFalg(boolean falg) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean(KEY_OFFLINE_MAP_FLAG, falg);
		apply(editor);
	}

	/**
	 * apply() writes to disk asynchronously and returns at once, while commit() blocks until the
	 * write finishes; before API 9 only commit exists.
	 */
	public static void apply(SharedPreferences.Editor editor) {
		if (sIsAtLeastGB) {
			editor.apply();
		} else {
			editor.commit();
		}
	}

	/**
	 * Keys are the prefix plus the watch id, so watch 42 is stored under "watch_position_lat42"
	 * and "watch_position_lon42"; each coordinate is saved as its double's decimal text.
	 */
	public static synchronized void saveWatchPosition(long watchId, LatLng watchlatlng) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString(WATCH_POSITION_LAT + watchId, watchlatlng.latitude + "");
		editor.putString(WATCH_POSITION_LON + watchId, watchlatlng.longitude + "");
		apply(editor);
	}

	/**
	 * When nothing is saved for this id, fixed default coordinates are returned. A stored value
	 * that is not a number makes Double.valueOf throw NumberFormatException.
	 */
	public static LatLng getWatchPosition(long watchId) {
		double lat = Double.valueOf(getPreferences().getString(WATCH_POSITION_LAT + watchId, "39.90657996"));
		double lon = Double.valueOf(getPreferences().getString(WATCH_POSITION_LON + watchId, "116.39143542"));
		return new LatLng(lat, lon, false);
	}

	/**
	 * Must run before ImageLoader is used anywhere; the default options draw images through
	 * CircleBitmapDisplayer and cache them in memory and on disk as RGB_565, which uses 2 bytes
	 * per pixel instead of 4.
	 */
	public static void initImageLoader( Context context) {
		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.displayer(new CircleBitmapDisplayer())
				.cacheInMemory(true)//设置下载的图片是否缓存在内存中
				 .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中

				.bitmapConfig(Bitmap.Config.RGB_565)
				.build(); // 创建配置过得DisplayImageOption对象


		// Loader threads run at priority NORM_PRIORITY-2, which is 3; only one size of each image
		// is kept in memory; disk files are named by MD5 hash; the disk cache is capped at
		// 50*1024*1024 = 52,428,800 bytes; LIFO order loads the most recently requested images
		// first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY-2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())


				.diskCacheSize(50 * 1024 * 1024) // 50 Mb sd卡(本地)缓存的最大值
				.tasksProcessingOrder(QueueProcessingType.LIFO)

				.defaultDisplayImageOptions(options)
				.build();


		ImageLoader.getInstance().init(config);
	}

	public static Track getCurPlayTrack() {
		return curPlayTrack;
	}

	/**
	 * Stores a shared static reference, which stays null until a track is set.
	 */
	public static void setCurPlayTrack(Track track) {
		curPlayTrack = track;
	}
}
