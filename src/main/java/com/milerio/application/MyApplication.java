/*
 * Keeps process-wide state in public static fields that other code reads and writes directly, such
 * as the Bluetooth device and its address, location, device id, version numbers, update settings,
 * server host and reader flags. onCreate runs when the process starts, clears the update-prompt
 * flag and stores the installed versionCode in localVersion.
 */
package com.milerio.application;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.milerio.classes.LocationInfo;
import com.milerio.classes.VersionInfo;

public class MyApplication extends Application{
	public static BluetoothDevice matchDevice=null;//配对的设备信息
	public static String matchDevice_address="";//当前配对设备地址
	public static LocationInfo locationInfo=new LocationInfo();//本地位置信息
	public static String str_androidId="";//本机的android id
	public static int localVersion=0;//本地版本号
	public static int serverVersion=0;//服务器版本号
	public static String downloadDir="lokingtest/";//下载目录
	public static int flag=0;//是否已经提示更新
	/**
	 * The host can be overridden with the milerio.host system property. updateurl is built from
	 * host once, when the class initialises, so changing host later leaves updateurl as it was.
	 */
	public static String host=System.getProperty("milerio.host","203.0.113.10");//验证服务器地址
	public static String updateurl="http://"+host+"/AppGet/DownloadServelt";
	public static int code=10;//是否更新的标记值
	public static VersionInfo versionInfo=null;//版本对象
	public static byte[] blockinfo=null;//mifare相关
	public static boolean isNFC=true;//判断读取器类型（true为串口，false为SDK）
	public static boolean isOpenAudio=false;//判断声音开关是否打开
	public static boolean isSupportNFC=false;//判断是否支持NFC射频读取
	public static boolean isSupportBluetooth=false;//判断是否支持bluetooth连接读取器
	public static boolean isUserInfoChanged=false;//用户信息是否更改
	@Override
	public void onCreate() {
		super.onCreate();
		flag=0;
		try {
			PackageInfo pageInfo=getApplicationContext().getPackageManager().getPackageInfo(getPackageName(),0);
			localVersion=pageInfo.versionCode;//获得本地版本号
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
