/*
 * Hands loaded bills to registered callbacks. onReceive picks a branch by intent action, casts the
 * Serializable extra under BILL_NO to that action's bean type, keeps it in a field and passes it
 * to the matching listener. The three setListener overloads fill separate slots, so one instance
 * can serve inventory-check, transfer and return results together.
 */
package com.mibedor.bellepos.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.bean.transfer.TransferBean;

public class LoadInventoryReceiver extends BroadcastReceiver {
  public static final String ACTION_NAME = "sendBroadcast";
  public static final String BILL_NO = "BILL_NO";

  /**
   * Calling the same setListener overload again replaces the earlier listener; while a slot is
   * null, results for its action are stored in the field but not delivered.
   */
  private LoadCompleteListener mlistener;
  private LoadTransferListener transferListener;
  private LoadReturnListener returnListener;
  private BillCheckstkDto billDto;
  private TransferBean mBean;
  private BillReturnListBean returnBean;

  /**
   * 外部通过此方法，设置接收数据后的回调监听器。
   */
  public void setListener(LoadCompleteListener listener) {
    mlistener = listener;
  }

  public void setListener(LoadTransferListener listener) {
    transferListener = listener;
  }

  public void setListener(LoadReturnListener listener) {
    returnListener = listener;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if (action.equals(ACTION_NAME)) {
      if (intent != null) {
        // A missing extra yields null, which is still passed to the listener; an extra of another
        // type makes the cast throw ClassCastException.
        billDto = (BillCheckstkDto) intent.getSerializableExtra(BILL_NO);
        if (mlistener != null) {
          mlistener.loadComlete(billDto);
        }
      }
    } else if (action.equals("transferBroadcast")) {
      mBean = (TransferBean) intent
          .getSerializableExtra(LoadInventoryReceiver.BILL_NO);
      if (null != transferListener) {
        transferListener.loadComplete(mBean);
      }
    } else if (action.equals("returnBroadcast")) {
      returnBean = (BillReturnListBean) intent
          .getSerializableExtra(LoadInventoryReceiver.BILL_NO);
      if (null != returnListener) {
        returnListener.loadComplete(returnBean);
      }
    }
  }

  /**
   * 数据接收完后的回调接口
   */
  public interface LoadCompleteListener {
    void loadComlete(BillCheckstkDto bill);
  }

  public interface LoadTransferListener {
    void loadComplete(TransferBean bean);
  }

  public interface LoadReturnListener {
    void loadComplete(BillReturnListBean bean);
  }

}
