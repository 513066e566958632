/*
 * Lets a web page in a WebView work with the Android app: methods marked @JavascriptInterface can
 * be called from page script once the object is added to a WebView. Values the page sends are
 * written to SharedPreferences through the shared editor, and many calls are then passed on to the
 * IJSCallBack so the host screen can act. Other calls return device facts to the page as plain
 * strings, such as GPS position, IMEI, screen size, Wi-Fi name and language, or post notifications
 * and clear the cache directory. Which constructor was used decides which of editor, preferences,
 * intent and cb are set, so it decides which calls can work.
 */
package com.alroria.interfaces;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alroria.smartcity.MainActivity;
import com.alroria.smartcity.R;
import com.alroria.utils.Utils;

import java.io.File;
import java.util.Locale;

public class JsInterface {
	public Context mContext;
	/**
	 * Opened by the one-argument getDefalutIntent when the notification from showNotification is
	 * tapped; set only by the constructors that take an Intent.
	 */
	public Intent intent;
	/**
	 * Null unless a constructor taking preferences or an editor was used; every method that stores
	 * values depends on it.
	 */
	SharedPreferences.Editor editor;
	/**
	 * Read only by getValue and set only by the constructors that take a SharedPreferences.
	 */
	private SharedPreferences preferences;
	/**
	 * Prefix that changeIP puts in front of the address the page sends.
	 */
	public static String http="http://";
	public String lizi = "?ue=YOUR_USER_ID|YOUR_PASSWORD";
	/**
	 * Set only by the four-argument constructor; every method that forwards to the callback needs
	 * an instance built that way.
	 */
	public IJSCallBack cb;
	public String langague="";
	public JsInterface(Context context) {
		this.mContext = context;
	}
	public JsInterface(Context context, String l) {
		this.mContext = context;
		langague = l;
	}
	public JsInterface(Context context, SharedPreferences.Editor editor) {
		this.mContext = context;
		this.editor = editor;
	}
	public JsInterface(Context context, SharedPreferences preferences) {
		this.mContext = context;
		this.preferences = preferences;
		// The editor comes from the same preferences, so values committed through it can be read
		// back by getValue.
		this.editor = this.preferences.edit();
	}
	public JsInterface(Context context, Intent intent, SharedPreferences preferences, IJSCallBack cb) {
		this.mContext = context;
		this.preferences = preferences;
		this.intent = intent;
		this.editor = this.preferences.edit();
		this.cb = cb;
	}
	public JsInterface(Context context,Intent intent) {
		this.mContext = context;
		this.intent = intent;
	}
	private String TAG = "示范平台";
	@JavascriptInterface
	public void getStatus(String shebeiid){
		Log.e(TAG, "-getStatus()-shebeiid-"+shebeiid+"-");
	}
	@JavascriptInterface
	public void send(String data, String shebeiid){
		Log.e(TAG, "-send()-data-"+data+"-shebeiid-"+shebeiid+"-");
		cb.send(data, shebeiid);
	}
	@JavascriptInterface
	public void webFinish(){
		Log.e(TAG, "-webFinish()-");
		cb.webFinish();
	}
	@JavascriptInterface
	public void scanning(){
		Log.e(TAG, "----scanning()----");
		cb.scanning();
	}
	@JavascriptInterface
	public void getKey(String key,String[] shebeiid,String[] ipport){
		Log.e(TAG, "----getKey----"+key+"-，shebeiid长度-"+shebeiid.length+"-，ipport长度-"+ipport.length+"-");
		editor.putString("key", key);
		editor.commit();
		// Device pairs are stored only when both arrays have the same length; otherwise only the
		// key is saved, and cb.getKey still runs.
		if(shebeiid.length==ipport.length){
			for(int i=0;i<shebeiid.length;i++){
				try {
					// Each device id becomes a preference key whose value is its ip:port. Each
					// pair is committed on its own, so a failing entry is logged and the rest are
					// still stored.
					editor.putString(shebeiid[i].toString(), ipport[i].toString()).commit();
					Log.e(TAG, "----getKey--shebeiid-"+shebeiid[i].toString()+"-，ipport-"+ipport[i].toString()+"-");
				} catch (Exception e) {
					Log.e(TAG, "-getKey-error-"+e.toString()+"--");
				}
				
			}
		}
		cb.getKey(key);
    }
	@JavascriptInterface
	public void getAccount(String str){
		Log.e(TAG, "----getAccount----");
		// The added separator gives an empty password where the page sends none.
		String [] account = (str + "|").split("\\|", -1);
		editor.putString("account", account[0]);
		editor.commit();
		editor.putString("password", account[1]);
		editor.commit();
		cb.getAccount(account[0],account[1]);
		
	}
	@JavascriptInterface
	public void clearMsg(){
		Log.e(TAG, "--clearMsg()--");
		// Clears the stored login and device id before telling the host to switch accounts.
		editor.putString("account", "");
		editor.commit();
		editor.putString("password", "");
		editor.commit();
		editor.putString("shebeiid", "");
		editor.commit();
		cb.changeAccount();
		
	}
	@JavascriptInterface
	public void tccx(){//退出查询
		Log.e(TAG, "--tccx--");
		cb.tccx();
	}
	@JavascriptInterface
	public void qhzh(){//切换帐号
		Log.e(TAG, "--qhzh--");
		cb.qhzh();
	}
    @JavascriptInterface
    public void bbgx(){
    	Log.e(TAG, "--bbgx--");
    	cb.bbgx();
    }
    @JavascriptInterface
	public void delKey(String[] str){
		Log.e(TAG, "-delKey--str--"+str.length+"---");
    	// Removals are queued on the editor and written with one commit after the loop.
    	for(int i=0;i<str.length;i++){
    		try {
				editor.remove(str[i].toString());
			} catch (Exception e) {
				Log.e(TAG, "-delKey-error-"+e.toString()+"--");
			}
    	}
    	editor.commit();
	}
    @JavascriptInterface
	public String getValue(String str){
		Log.e(TAG, "-getValue--str--"+str+"---");
		String values = "";
		try {
			// A missing key and a null preferences field both give "", because the exception is
			// caught and values keeps its default.
			values = preferences.getString(str, "");
		} catch (Exception e) {
			Log.e(TAG, "-getValue-error-"+e.toString()+"--");
		}
		return values;
	}
    @JavascriptInterface
	public void setKey(String[] str){
		Log.e(TAG, "-setKey--str--"+str.length+"---");
    	// The array alternates key and value: ["a","1","b","2"] stores a=1 and b=2. With an odd
    	// length the last key has no value; the index error is caught and logged.
    	for(int i=0;i<str.length;i=i+2){
    		try {
				editor.putString(str[i].toString(), str[i+1].toString()).commit();
			} catch (Exception e) {
				Log.e(TAG, "-setKey-error-"+e.toString()+"--");
			}
    	}
	}
    @JavascriptInterface
    public void closeD(){
    	Log.e(TAG, "-closeD--");
    	cb.closeD();
    }
    @JavascriptInterface
    public void openD(){
    	Log.e(TAG, "-openD--");
    	cb.openD();
    }
	@JavascriptInterface
	public void downfile(String name){
		Log.e(TAG, "-downfile--"+name+"---");
		cb.down(name);
	}
	@JavascriptInterface
	public void getName(String name) {
		Log.e(TAG, "-getname--"+name+"---");
		editor.putString("yonghuming", name);
		editor.commit();
	}
	@JavascriptInterface
	public void showMsg(String str) {
		Log.e(TAG, "-showMsg--"+str+"---");
		Utils.showMsg(mContext, str);
	}

	@JavascriptInterface
	public String getLocation() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// Uses only the last GPS fix the system already holds and asks for no new one; the result
		// is "latitude|longitude", or "" when no fix is known.
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return location == null ? "" : location.getLatitude()+"|"+location.getLongitude();
	}
	@JavascriptInterface
	public void getAccount_zhyg(String str){
		Log.e(TAG, "----getAccount_zhyg----");
		// The added separator gives an empty password where the page sends none.
		String [] account = (str + "|").split("\\|", -1);
		// Stores the name under "username", not "account" as getAccount does, but shares the
		// "password" key with it.
		editor.putString("username", account[0]);
		editor.commit();
		editor.putString("password", account[1]);
		editor.commit();
		cb.changePWD(account[1]);
	}
	@JavascriptInterface
	public void close(){
		// Ends the whole app process, not just the page or activity.
		System.exit(0);
	}
	@JavascriptInterface
	public void getshebeiID(String shebeiid){
		Log.e(TAG, "--getshebeiID()--"+shebeiid+"--");
		editor.putString("shebeiid", shebeiid);
		editor.commit();
		cb.getShebeiID(shebeiid);
	}
	@JavascriptInterface
	public String getIMEI(){
		Log.i(TAG, "--getIMEI()--");
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE); 
	    // The IMEI is also saved under "imei" before it is returned.
	    String imei = tm.getDeviceId(); // 获取唯一标识：IMEI 
	    editor.putString("imei", imei);
	    editor.commit();
	    return imei;
	}
	@JavascriptInterface
	public void getUser(){
		Log.e(TAG, "-getUser()-");
	}	
	@JavascriptInterface
	public void exit(String type){
		// For type "2" this clears the keys "type2name" and "type2pwd".
		editor.putString("type"+type+"name", "");
		editor.putString("type"+type+"pwd", "");
	    editor.commit();
	}	
	@JavascriptInterface
	public void autosave(String str){
		editor.putString("phone", str);
	    editor.commit();
	}
	@JavascriptInterface
	public void changeIP(String ip){
		editor.putString("Address", http+ip);
	    editor.commit();
	}
	@JavascriptInterface
	public String getSize(){
		DisplayMetrics metric = new DisplayMetrics();  
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;  
        int height = metric.heightPixels;
        return width+"|"+height;
	}

	@JavascriptInterface
	public void Refresh(){
		Log.e(TAG, "--Refresh()--");
		// Passes the current time as the cutoff, so every cache entry last modified before this
		// call is deleted.
		clearCacheFolder(mContext.getCacheDir(), System.currentTimeMillis());
	}
	@JavascriptInterface
	public void showNotification(String msg){
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(mContext.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				mContext);
		//设置通知栏标题
		mBuilder.setContentTitle(mContext.getResources().getString(R.string.biaoti));
		//设置通知栏显示内容
		mBuilder.setContentText(msg);
		// Uses the intent field with request code 1, and posts with notification id 1, so each new
		// message replaces the one shown before.
		mBuilder.setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL));
		mBuilder.setNumber(0);
		//通知首次出现在通知栏，带上升动画效果的
		mBuilder.setTicker(mContext.getResources().getString(R.string.show));
		//设置通知产生时间
		mBuilder.setWhen(System.currentTimeMillis());
		//设置为非常驻通知，用户可以清除
		mBuilder.setOngoing(false);
		//向通知添加振动效果
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		//小图标
		mBuilder.setSmallIcon(R.drawable.noicon);

		Notification notification = mBuilder.build();

		//点击后自动取消
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.sound = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.notice);
		notification.defaults = Notification.DEFAULT_VIBRATE;
		mNotificationManager.notify(1, notification);
	}
	@JavascriptInterface
	public void showNotifications(String name,String url,int id){
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(mContext.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				mContext);
		//设置通知栏标题
		mBuilder.setContentTitle(mContext.getResources().getString(R.string.apply));
		//设置通知栏显示内容
		mBuilder.setContentText(name+" "+mContext.getResources().getString(R.string.temp));
		// The id is both the PendingIntent request code and the notification id, so each id gets
		// its own notification and tap target.
		mBuilder.setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL,url,name,id));
		mBuilder.setNumber(0);
		//通知首次出现在通知栏，带上升动画效果的
		mBuilder.setTicker(mContext.getResources().getString(R.string.apply));
		//设置通知产生时间
		mBuilder.setWhen(System.currentTimeMillis());
		//设置为非常驻通知，用户可以清除
		mBuilder.setOngoing(false);
		//向通知添加振动效果
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		//小图标
		mBuilder.setSmallIcon(R.drawable.noicon);

		Notification notification = mBuilder.build();

		//点击后自动取消
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_VIBRATE;
		notification.sound = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.notice);

		mNotificationManager.notify(id, notification);
	}


	public PendingIntent getDefalutIntent(int flags){
		return PendingIntent.getActivity(mContext, 1, intent, flags);
	}
	public PendingIntent getDefalutIntent(int flags,String url,String name,int id){
		// The url, name and id extras are read by MainActivity when the notification is tapped;
		// FLAG_UPDATE_CURRENT puts the newest extras into a pending intent that already exists for
		// the same id.
		Intent intent = new Intent(mContext,MainActivity.class);
		intent.putExtra("url",url);
		intent.putExtra("name",name);
		intent.putExtra("id",id);
		return PendingIntent.getActivity(mContext, id,
				intent, flags | PendingIntent.FLAG_UPDATE_CURRENT);
	}
	@JavascriptInterface
	public String getLocale(){
		Locale locale =mContext.getResources().getConfiguration().locale;
		return locale.getLanguage();
	}
	public String getWifiConnectedBssid() {
		WifiInfo mWifiInfo = getConnectionInfo();
		String szBssid = null;
		if (mWifiInfo != null && isWifiConnected()) {
			szBssid = mWifiInfo.getBSSID();
		} else {
			szBssid = null;
		}
		return szBssid;
	}

	@JavascriptInterface
	public String getWifiConnectedSsid() {

		WifiInfo mWifiInfo = getConnectionInfo();
		String szSsid = null;
		if (mWifiInfo != null && isWifiConnected()) {
			int len = mWifiInfo.getSSID().length();
			// The system may report the SSID in double quotes; for example "\"Home\"" is returned
			// as "Home".
			if (mWifiInfo.getSSID().startsWith("\"") && mWifiInfo.getSSID().endsWith("\"")) {
				szSsid = mWifiInfo.getSSID().substring(1, len - 1);
			} else {
				szSsid = mWifiInfo.getSSID();
			}
		} else {
			szSsid = null;
		}
		return szSsid;
	}

	private WifiInfo getConnectionInfo() {
		WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

		return mWifiManager.getConnectionInfo();
	}

	private boolean isWifiConnected() {
		NetworkInfo mWiFiNetworkInfo = getWifiNetworkInfo();
		// A device with no Wi-Fi network info counts as not connected.
		if (mWiFiNetworkInfo != null) {
			return mWiFiNetworkInfo.isConnected();
		}
		return false;
	}

	private NetworkInfo getWifiNetworkInfo() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Returns the number of files and folders deleted, counted across the whole tree.
	 */
	private int clearCacheFolder(File dir, long numDays) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				// If the listing fails, the exception is caught and the count gathered so far is
				// returned.
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						// Sub-folders are emptied first, so the delete call just below can then
						// remove the folder itself, since File.delete fails on a folder that still
						// has contents.
						deletedFiles += clearCacheFolder(child, numDays);
					}
					if (child.lastModified() < numDays) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}
}
