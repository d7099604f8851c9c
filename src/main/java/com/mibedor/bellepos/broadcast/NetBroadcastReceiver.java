/*
 * Watches connectivity broadcasts and shows a toast only when the connected state flips. On
 * reconnection it starts a background sync, choosing the HTTPS or plain sync manager from a stored
 * preference. isConnect and isFirst persist across onReceive calls on the same instance.
 */
package com.mibedor.bellepos.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.util.CheckDBUpdateHttpsUtil;
import com.mibedor.bellepos.util.CheckDBUpdateUtil;
import com.mibedor.bellepos.util.CheckUpdateHttpsUtil;
import com.mibedor.bellepos.util.CheckUpdateUtil;
import com.mibedor.bellepos.util.sync.SyncManager;
import com.mibedor.bellepos.util.synchttps.SyncHttpsManager;

public class NetBroadcastReceiver extends BroadcastReceiver {
  private boolean isConnect = false;// 初次进入应用时候，自动连接也属于网络状态发生改变
  /**
   * Stays true through the whole first broadcast: a first broadcast with the network up toasts and
   * sets isConnect, but sync then returns without syncing, so only later reconnections sync.
   */
  private boolean isFirst = true;

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent != null
        && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

      // 手动开启了网络，自动同步数据
      if (NetUtil.isNetworkAvailable(context)) {
        if (!isConnect) {
          ToastUtil.toasts(context, "网络已连接");
          isConnect = true;
          sync(context);
        }
      }
      //关闭网络时弹出Toast提醒
      else {
        // 关闭了网络
        if (isConnect) {
          ToastUtil.toasts(context, "已断开网络");
          isConnect = false;
        }
      }
      // Cleared after every connectivity broadcast, including disconnects, so sync can run from
      // the second broadcast on.
      isFirst = false;

    }
  }

  void sync(Context context) {

    // The default Constant.IS_OPEN_HTTPS (false) applies when nothing is stored under IS_HTTPS.
    boolean isHttps = PreferenceUtils.getPrefBoolean(context, Constant.IS_HTTPS,
        Constant.IS_OPEN_HTTPS);
    if(isHttps){
      //同步线程有在进行时就取消同步
      if (!isFirst) {
        if (!CheckDBUpdateHttpsUtil.isupdateing && !CheckUpdateHttpsUtil.IsUpdateing) {
          SyncHttpsManager.getInstance(context).SyncInBack();
        }
      }
    }else{
      //同步线程有在进行时就取消同步
      if (!isFirst) {
        if (!CheckDBUpdateUtil.isupdateing && !CheckUpdateUtil.IsUpdateing) {
          SyncManager.getInstance(context).SyncInBack();
        }
      }
    }

  }
}
