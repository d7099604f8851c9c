/*
 * Shows one outgoing transfer bill and its detail lines, lets the user edit, clear, park or
 * confirm them, and then uploads and prints the bill. The bill arrives as an intent extra and is
 * held in transferBean, which most handlers change and save back through transferBeanDao. Details
 * are reloaded from the local database on each resume, and the running quantity total in sum
 * decides which actions are allowed. Confirming sets the lines and the bill to a sent state in the
 * database, uploads over HTTP or HTTPS depending on a preference, and then print() picks one of
 * four print modes before the screen closes. A title-bar toggle swaps the list between detail
 * lines and a per-box summary.
 */
package com.mibedor.bellepos.activity.transfer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.dialog.CommonProDialog;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.CallBackInterface;
import com.mibedor.bellepos.adapter.transfer.TransferBoxAdapter;
import com.mibedor.bellepos.adapter.transfer.TransferGoodsWaitAdapter;
import com.mibedor.bellepos.bean.transfer.TmsLocation;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.impl.TransferBeanDao;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.TransferRfidDbManager;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.util.printer.BasePrinter;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncTransferBoxData;
import com.mibedor.bellepos.util.synchttps.SyncTransferBoxDataHttps;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.UIAlertDialog;
import com.mibedor.bellepos.view.dialog.TransferMsgDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnItemClickListener only for the box view: the listener is attached when the box page
 * is first shown, and onItemClick ignores clicks while the detail page is active.
 */
public class TransferBoxWaitActivity extends BaseActivity implements AdapterView.OnItemClickListener {

   private static final String TAG = "TransferWaitActivity";
   private TitleBarView title;
   private TextView billNoTv;
   private TextView dateTv;
   private TextView addressTv;

   private TextView goodsstateTv;
   private TextView goodsSumTv;
   private Button sureBtn;
   private Button checkAgainBtn;
   private Button wait_TransferBtn;
   private TextView remarkTv, delete_total_btn;
   private ListView lv;
   private TransferDetailDtlDao transferDetailDtlDao;
   private TransferGoodsWaitAdapter adapter;
   /**
    * Starts as the adapter's backing list, but initTransferDate replaces this reference with the
    * list returned by the DAO and hands that list to the adapter, so both keep pointing at the
    * same rows.
    */
   private List<TransferDetailDtl> transferDetailDtls = new ArrayList<TransferDetailDtl>();
   private TransferBeanDao transferBeanDao;
   /**
    * Filled from the "transferBean" extra in initDate and possibly replaced in onActivityResult;
    * status, quantities, remark and flags are changed on it and persisted with
    * transferBeanDao.update.
    */
   private TransferBean transferBean;

   /**
    * Edit mode flag; it controls the title button text, the delete button's visibility and whether
    * the remark can be edited, and it is mirrored into the adapter with setisedit.
    */
   private boolean isedit = false;
   private View score_head, bottom_View;
   private UIAlertDialog confirmBackDialog;
   private TransferMsgDialog deletedialog, waitdialog;
   private BasePrinter mPrinter;

   // 收货单的打印单据类型
   private int is_print_notify_tag;
   /**
    * Printer model index read from the "printBModel" preference and passed to mPrinter.getPrinter
    * in every print path.
    */
   private int printTagChoice;
   /**
    * PAGE_ALL lists detail lines through adapter and PAGE_BOX lists box rows through boxAdapter;
    * currentPage holds the active one.
    */
   private static final int PAGE_ALL = 0;
   private static final int PAGE_BOX = 1;
   private int currentPage = PAGE_ALL;

   private TransferBoxAdapter boxAdapter;
   /**
    * Rows returned by transferDetailDtlDao.getBoxNo for the current bill; refreshed on every
    * switch to the box page.
    */
   private List<String[]> boxList;

   /**
    * The order matters: the views must exist before initDate, because initBillDetailForView writes
    * into them straight after reading the bean.
    */
   @Override protected void onCreate(Bundle arg0) {
      super.onCreate(arg0);
      setContentView(R.layout.activity_takedelivery_wait);
      initTitleView();
      initView();
      initDate();
   }

   /**
    * 初始化标题栏
    */
   @Override protected void initTitleView() {
      score_head = findViewById(R.id.score_head);
      title = (TitleBarView) score_head.findViewById(R.id.title_bar);
      title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
      title.setTitleText(getString(R.string.transTitle));
      title.setBtnLeftOnclickListener(TransferBoxWaitActivity.this);
      title.setBtnRightOnclickListener(TransferBoxWaitActivity.this);
      title.setRightMoreVis(View.VISIBLE);
      title.setBtnRightMoreClickListener(TransferBoxWaitActivity.this);
      changeTitle();
   }

   /**
    * Sets the right-hand title text and icon for the current page; bills with createType 1 get no
    * edit text on the detail page, and the box page never shows edit text.
    */
   private void changeTitle() {
      if (currentPage == PAGE_ALL) {
         if (transferBean != null && transferBean.getCreateType() == 1) {
            title.setBtnRightText("");
         }  else {
            if (isedit) {
               title.setBtnRightText(R.string.cancle);
            } else {
               title.setBtnRightText(R.string.edit);
            }
         }
         // The extra icon shows the page a tap will switch to: the box icon on the detail page and
         // the show-all icon on the box page.
         title.setBtnRightMore(R.drawable.icon_show_box);
      } else {
         title.setBtnRightText("");
         title.setBtnRightMore(R.drawable.show_all_img);
      }
   }

   /**
    * 初始化控件
    */
   @Override protected void initView() {
      // 确认转货按钮
      sureBtn = (Button) findViewById(R.id.sureBtn);
      sureBtn.setText(getString(R.string.transfer_sure));
      // 重新验货按钮
      checkAgainBtn = (Button) findViewById(R.id.checkAgainBtn);
      checkAgainBtn.setText(getString(R.string.transfer_scan));
      // 待处理按钮
      wait_TransferBtn = (Button) findViewById(R.id.wait_TransferBtn);
      wait_TransferBtn.setText(getString(R.string.Wait_Transfer));
      wait_TransferBtn.setVisibility(View.VISIBLE);

      billNoTv = (TextView) findViewById(R.id.billNoTv);

      dateTv = (TextView) findViewById(R.id.dateTv);
      addressTv = (TextView) findViewById(R.id.addressTv);

      goodsstateTv = (TextView) findViewById(R.id.goodsstateTv);
      goodsSumTv = (TextView) findViewById(R.id.goodsSumTv);

      /** 编辑模式下显示的删除按钮 **/
      delete_total_btn = (TextView) findViewById(R.id.delete_btn);
      bottom_View = findViewById(R.id.line_below_ref);
      delete_total_btn.setOnClickListener(this);

      /** 备注内容 **/
      remarkTv = (TextView) findViewById(R.id.remark);
      remarkTv.setOnClickListener(this);

      // 转货详情列表
      lv = (ListView) findViewById(R.id.lv);
      // The adapter receives the still-empty initial list; real rows come from initTransferDate on
      // resume.
      adapter = new TransferGoodsWaitAdapter(TransferBoxWaitActivity.this, transferDetailDtls);
      lv.setAdapter(adapter);
      // Row quantity changes inside the adapter report back here so the total, the saved
      // sendOutQtys and the status checks stay current.
      adapter.setAddSubItemClickLister(new CallBackInterface() {

         @Override public void onChange() {
            changeGoodsSumTextView();
         }
      });

      checkAgainBtn.setOnClickListener(this);
      sureBtn.setOnClickListener(this);
      wait_TransferBtn.setOnClickListener(this);

      // Created eagerly; changeAdapter still recreates it if it is null.
      boxAdapter = new TransferBoxAdapter(this);
      initConfirmBackDialog();
   }

   /**
    * Swaps the list adapter for the chosen page. Going back to the detail page shows the last
    * computed sum without recounting, while the box page runs a new query every time it is shown.
    */
   private void changeAdapter() {
      if (currentPage == PAGE_ALL) {
         if (lv != null && adapter != null) {
            lv.setAdapter(adapter);
         }

         if (goodsSumTv != null) {
            // sum is only recalculated in changeGoodsSumTextView, so this shows the total from
            // that method's last run.
            goodsSumTv.setText(sum + getString(R.string.tiao));
         }

         if (bottom_View != null) {
            bottom_View.setVisibility(View.VISIBLE);
         }
      } else {
         if (boxAdapter == null) {
            boxAdapter = new TransferBoxAdapter(this);
         }

         if (lv != null) {
            lv.setAdapter(boxAdapter);
            // The listener stays attached after a switch back to PAGE_ALL, so onItemClick checks
            // the page itself.
            lv.setOnItemClickListener(this);
            queryBoxData();
         }

         if (bottom_View != null) {
            // The bottom action bar is hidden in box view, so confirm, recheck and wait are only
            // reachable from the detail page.
            bottom_View.setVisibility(View.GONE);
         }
      }
   }

   /**
    * The starting intent must carry a TransferBean under "transferBean"; initBillDetailForView
    * runs before the DAOs are created because it only reads the bean and fills views.
    */
   private void initDate() {
      transferBean = (TransferBean) getIntent().getExtras().get("transferBean");
      initBillDetailForView();
      transferBeanDao = new TransferBeanDao(getApplicationContext());
      transferDetailDtlDao = new TransferDetailDtlDao(getApplicationContext());
      // Print mode for print(): 0 means no print, 1 prints the bill, 2 prints with location data
      // and 3 prints box details; the default is 0.
      is_print_notify_tag =
            PreferenceUtils.getPrefInt(TransferBoxWaitActivity.this, "is_print_notify_tag", 0);
      printTagChoice = PreferenceUtils.getPrefInt(TransferBoxWaitActivity.this, "printBModel", 0);
   }

   /**
    * 查询转货明细数据
    */
   private void initTransferDate() {
      ThreadUtils.getInstance().execuse(new Task(this) {

         @Override public void onstart() {
            super.onstart();
            startProgressDialog();
         }

         @Override public void doInBackground() {

            // Replaces the field reference with a fresh list for the bill number; the adapter is
            // handed this same list in doInUI.
            transferDetailDtls = transferDetailDtlDao.queryByBillNo(transferBean.getBillNo());
            transfer("成功", 100);
         }

         @Override public void doInUI(Object obj, Integer what) {
            if (what == 100) {
               adapter.updateListView(transferDetailDtls);
               changeGoodsSumTextView();
            }
         }

         @Override public void onErray(Object obj, Integer what) {
            showToast(obj.toString());
         }

         @Override public void finish() {
            super.finish();
            dismissProgressDialog();
         }
      });
   }

   /**
    * Reloading on every resume means changes made in OperationModeActivity, opened with request
    * code 10, appear when the user returns.
    */
   @Override protected void onResume() {
      super.onResume();
      initTransferDate();
   }

   /**
    * Only result code 11 replaces the bill, taken from the "bean" extra; the header views are not
    * refreshed here, but the onResume that follows reloads the details using the new bill number.
    */
   @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (resultCode == 11) {
         transferBean = (TransferBean) data.getExtras().get("bean");
      }
   }

   /**
    * 加载转货单信息
    */
   private void initBillDetailForView() {
      billNoTv.setText(transferBean.getBillNo());
      // 单据日期
      dateTv.setText(DateUtil.date("yyyy-MM-dd", transferBean.getCreateTime()));
      if (transferBean.getBillType() == 1317) {
         addressTv.setText(
               String.format("%s %s", transferBean.getShopNo(), transferBean.getShopName()));
      } else if (transferBean.getBillType() == 1319) {
         addressTv.setText(
               String.format("%s %s", transferBean.getStoreNo(), transferBean.getStoreName()));
      }else if(transferBean.getBillType() == 1320){
         addressTv.setText(
               String.format("%s %s", transferBean.getShopNo(), transferBean.getShopName()));
      }else if(transferBean.getBillType() == 1322){
         addressTv.setText(
               String.format("%s %s", transferBean.getStoreNo(), transferBean.getStoreName()));
      }
      // Bills with createType 1 get grey, unclickable recheck and wait buttons; this matches
      // changeTitle, which also hides the edit text for them.
      if (transferBean.getCreateType() == 1) {// 不能编辑
            title.setBtnRightText("");
            checkAgainBtn.setBackgroundResource(R.drawable.inv_gray_bg);
            checkAgainBtn.setClickable(false);
            wait_TransferBtn.setBackgroundResource(R.drawable.inv_gray_bg);
            wait_TransferBtn.setClickable(false);
      }

      goodsstateTv.setText(transferBean.getLogisticsModeName());
      // The first count comes from the stored sendOutQtys with the piece unit, and
      // changeGoodsSumTextView replaces it with the recounted sum once the details load.
      goodsSumTv.setText(transferBean.getSendOutQtys() + getString(R.string.piece));
      if (!TextUtils.isEmpty(transferBean.getSendOutRemark())) {// 备注不为空，则显示
         remarkTv.setText(transferBean.getSendOutRemark());
      }
      // Status 999 is the value the wait button's confirm handler writes, so a bill that is
      // already parked opens with that button disabled.
      if (transferBean.getStatus() == 999) {
         wait_TransferBtn.setBackgroundResource(R.drawable.inv_gray_bg);
         wait_TransferBtn.setClickable(false);
      }
   }

   /**
    * 改变商品的总个数
    */
   private int sum = 0;

   /**
    * Adds up getSendOutQty over every adapter row, shows the result and saves it as the bill's
    * sendOutQtys. For example, rows with 3, 0 and 5 give sum 8, which is saved as 8. An empty list
    * also leaves edit mode. An empty list, or a list whose total is 0, moves a parked bill (status
    * 999) back to status 0 and enables the wait button again; rows of 0 and 0 on a parked bill do
    * this.
    */
   private void changeGoodsSumTextView() {
      sum = 0;
      for (int i = 0; i < adapter.getAllList().size(); i++) {
         sum = adapter.getItem(i).getSendOutQty() + sum;
      }

      if (adapter.getAllList().size() == 0) {
         title.setBtnRightText(R.string.edit);
         bottom_View.setVisibility(View.VISIBLE);
         delete_total_btn.setVisibility(View.GONE);
         isedit = false;
         adapter.setisedit(isedit);
         if (transferBean.getStatus() == 999) {
            wait_TransferBtn.setBackgroundResource(R.drawable.mix_should_btn_bg);
            wait_TransferBtn.setClickable(true);
            transferBean.setStatus(0);
            transferBean.setStatusName(getString(R.string.bill));
            transferBeanDao.update(transferBean);
         }
      } else if (sum == 0 && transferBean.getStatus() == 999) {
         wait_TransferBtn.setBackgroundResource(R.drawable.mix_should_btn_bg);
         wait_TransferBtn.setClickable(true);
         transferBean.setStatus(0);
         transferBean.setStatusName(getString(R.string.bill));
         transferBeanDao.update(transferBean);
      }
      goodsSumTv.setText(sum + getString(R.string.tiao));
      // The bill is saved on every call, even when only the total changed, so the stored
      // sendOutQtys follows each edit made in the list.
      transferBean.setSendOutQtys(sum);
      transferBeanDao.update(transferBean);
   }

   /**
    * 上传失败提示框
    */
   private AlertDialog dialog;

   /**
    * Asks for confirmation before confirmTransfer; the positive button ignores taps that come
    * within 1500 ms of the last accepted one. For example, taps at 0 ms and 1200 ms run the
    * confirm once, and a third tap at 1600 ms runs it again.
    */
   private void showConfirmDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(TransferBoxWaitActivity.this);
      builder.setTitle(getString(R.string.remind));
      builder.setMessage(getString(R.string.transfer_is_or_no_sure));
      builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {

         @Override @SensorsDataInstrumented public void onClick(DialogInterface dialog, int which) {
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
         }
      });
      builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

         @Override @SensorsDataInstrumented public void onClick(DialogInterface dialog, int which) {
            // mSureBtnDialogTime starts at 0, so the first tap always passes because the current
            // time in milliseconds is far greater than 1500.
            if (System.currentTimeMillis() - mSureBtnDialogTime > 1500L) {
               mSureBtnDialogTime = System.currentTimeMillis();
               confirmDeliceryDetailReturn();
            }
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
         }
      });
      builder.create().show();
   }

   /**
    * One click handler for every registered view, dispatched by view id; the title bar routes its
    * left, right and extra buttons here through the listeners set in initTitleView.
    */
   @Override protected void click(View v) {

      switch (v.getId()) {

      case R.id.checkAgainBtn:// 重新验货
         // For a bill created on PC that already has lines, checkData shows the clear-or-keep
         // dialog, and that dialog opens OperationModeActivity itself, so it is not opened here.
         if (!checkData(transferDetailDtls)) {
            Intent intent = new Intent(getApplicationContext(), OperationModeActivity.class);
            intent.putExtra("TransferBean", transferBean);
            if (transferDetailDtls != null && transferDetailDtls.size() > 0) {
               // DATA_IS_NULL is put as false only when lines exist; with no lines the extra is
               // left out.
               intent.putExtra("DATA_IS_NULL", false);
            }
            startActivityForResult(intent, 10);
         }
         break;

      case R.id.sureBtn:

         // Separate 1000 ms guard on the confirm button itself, so the dialog cannot be opened
         // twice by a quick double tap.
         if (System.currentTimeMillis() - mSureBtnClickTime > 1000) {
            mSureBtnClickTime = System.currentTimeMillis();
            // The confirm dialog only appears when the adapter has rows; an empty list shows a
            // toast instead.
            if (!ListUtils.isEmpty(adapter.getAllList())) {
               showConfirmDialog();
            } else {
               showToast(getString(R.string.transfer_detail_null_add));
            }
         }

         break;

      case R.id.remark:// 编辑备注
         // The remark can only be changed in edit mode; outside it the tap does nothing.
         if (isedit) {
            final EditText editText = new EditText(getBaseContext());
            editText.setBackgroundResource(R.drawable.barcode_bg);
            editText.setLeft(15);
            editText.setRight(15);
            editText.setTextColor(Color.parseColor("#000000"));
            editText.setText(transferBean.getSendOutRemark());
            new AlertDialog.Builder(TransferBoxWaitActivity.this)
                  .setTitle(getString(R.string.transfer_edit_remark))
                  .setView(editText)
                  .setPositiveButton(getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                           @Override @SensorsDataInstrumented public void onClick(DialogInterface dialog, int which) {
                           String str = getTextStr(editText);
                           // The bill is saved only when the new text differs from the stored
                           // remark; the null check covers whatever getTextStr returns for the
                           // field.
                           if (str != null && !str.equals(transferBean.getSendOutRemark())) {
                              transferBean.setSendOutRemark(str);
                              transferBeanDao.update(transferBean);
                              remarkTv.setText(str);
                           }
                           // Records the dialog click for Sensors Data analytics; every dialog and
                           // list handler here ends with the matching track call.
                           SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                     })
                  .setNegativeButton(getString(R.string.cancle),
                        new DialogInterface.OnClickListener() {
                           @Override @SensorsDataInstrumented public void onClick(DialogInterface dialog, int which) {
                           SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                     })
                  .show();
         }
         break;
      case R.id.title_btn_left:// 点击了左侧的按钮
         clickBack();
         break;
      case R.id.title_btn_right:
         // Edit mode toggles only when the in-memory detail list has rows; each row's editable
         // flag is set to match before the adapter refreshes.
         if (!ListUtils.isEmpty(transferDetailDtls)) {
            if (isedit) {
               for (TransferDetailDtl transferDetailDtl : transferDetailDtls) {
                  transferDetailDtl.setEditable(false);
               }
               isedit = false;
               adapter.setisedit(isedit);
               adapter.updateListView(transferDetailDtls);
               title.setBtnRightText(R.string.edit);
               bottom_View.setVisibility(View.VISIBLE);
               delete_total_btn.setVisibility(View.GONE);
            } else {
               for (TransferDetailDtl transferDetailDtl : transferDetailDtls) {
                  transferDetailDtl.setEditable(true);
               }
               isedit = true;
               adapter.setisedit(isedit);

               adapter.updateListView(transferDetailDtls);
               title.setBtnRightText(R.string.cancle);
               // INVISIBLE keeps the bottom bar's space in the layout while the delete-all button
               // is shown in edit mode.
               bottom_View.setVisibility(View.INVISIBLE);
               delete_total_btn.setVisibility(View.VISIBLE);
            }
         } else {
            showToast(getString(R.string.transfer_no_detail));
         }
         break;

      case R.id.title_btn_right_more:
         // Each tap flips between the two pages and refreshes the title before the list adapter
         // changes.
         if (currentPage == PAGE_BOX) {
            currentPage = PAGE_ALL;
            changeTitle();
            changeAdapter();
         } else {
            currentPage = PAGE_BOX;
            changeTitle();
            changeAdapter();
         }
         break;

      case R.id.delete_btn:
         // The dialog is built once and reused, but its submit listener is set again on every tap.
         if (deletedialog == null) {
            deletedialog = new TransferMsgDialog(TransferBoxWaitActivity.this, getString(R.string.transfer_sure_delete_detail));
         }
         deletedialog.setOnSubmitListener(new TransferMsgDialog.OnSubmitListener() {
            @Override
            public void ok() {
               // Deletes every detail row for the bill in the database, then empties the shared
               // in-memory list so the adapter shows nothing.
               transferDetailDtlDao.deleteDetailDtl(transferBean.getBillNo());
               transferDetailDtls.clear();
               adapter.notifyDataSetChanged();
               // With the list now empty, changeGoodsSumTextView sets sum to 0, saves sendOutQtys
               // 0 and leaves edit mode.
               changeGoodsSumTextView();
               isedit = false;
               adapter.setisedit(isedit);
               title.setBtnRightText(R.string.edit);
               bottom_View.setVisibility(View.VISIBLE);
               delete_total_btn.setVisibility(View.GONE);
               if (transferBean.getStatus() == 999) {
                  wait_TransferBtn.setBackgroundResource(R.drawable.mix_should_btn_bg);
                  wait_TransferBtn.setClickable(true);
                  transferBean.setStatus(0);
                  transferBean.setStatusName(getString(R.string.bill));
                  transferBeanDao.update(transferBean);
               }
               // Clearing orderUnitNoFrom along with the lines is also done by the clean path in
               // showDeleteDialog.
               transferBean.setOrderUnitNoFrom(null);
               transferBeanDao.update(transferBean);
               // rfid缓存数据删除
               deletedRfid();
            }
         });
         deletedialog.show();
         break;

      case R.id.wait_TransferBtn:
         if (ListUtils.isEmpty(adapter.getAllList())) {
            showToast(getString(R.string.transfer_detail_null_add));
         } else {
            // Uses the sum from the last recount; a list whose lines all have quantity 0 cannot be
            // parked.
            if (sum == 0) {
               showToast(getString(R.string.transfer_sum_zero));
            } else {
               if (waitdialog == null) {
                  waitdialog = new TransferMsgDialog(TransferBoxWaitActivity.this, getString(R.string.transfer_sure_wait));
               }
               waitdialog.setOnSubmitListener(new TransferMsgDialog.OnSubmitListener() {
                  @Override
                  public void ok() {
                     wait_TransferBtn.setBackgroundResource(R.drawable.inv_gray_bg);
                     wait_TransferBtn.setClickable(false);
                     // Parking writes status 999, which initBillDetailForView and
                     // changeGoodsSumTextView test to disable or re-enable this button; the RFID
                     // cache is then saved for the bill.
                     transferBean.setStatus(999);
                     transferBean.setStatusName(getString(R.string.Wait_Transfer));
                     transferBeanDao.update(transferBean);
                     // rfid缓存保存
                     makeRfidSave();
                  }
               });
               waitdialog.show();
            }
         }
         break;
      default:
         break;
      }
   }

   /**
    * 确认转货单详情到转货单表（同时更改转货单表状态和发出数量）
    */
   private void confirmDeliceryDetailReturn() {

      Logger.i(TAG, "确认转货操作");
      ThreadUtils.getInstance().execuse(new Task(TransferBoxWaitActivity.this) {
         // Summed inside the task from the rows actually saved, so the bill's sendOutQtys matches
         // what was written even if sum is out of date.
         int sendoutQtys = 0;

         @Override public void onstart() {
            super.onstart();
            startProgressDialog();
            // Zero-quantity lines are removed only when the total is not 0; if every line is 0,
            // doInBackground reports the zero-sum message instead.
            if (sum != 0) {
               checkDetailIsNull();
               adapter.notifyDataSetChanged();
            }
            // rfid缓存保存
            makeRfidSave();
         }

         @Override public void doInBackground() {// 后台处理
            Logger.i(TAG, "doInBackground()");
            if (!ListUtils.isEmpty(adapter.getAllList())) {
               if (sum == 0) {
                  transfer(getString(R.string.transfer_sum_zero), 101);
               } else {
                  for (TransferDetailDtl transferDetailDtl : adapter.getAllList()) {
                     // Each remaining line gets status 1 and detail status 4 and is saved with
                     // createOrUpdate.
                     transferDetailDtl.setStatus(1);
                     transferDetailDtl.setDetailstatus(4);
                     sendoutQtys += transferDetailDtl.getSendOutQty();
                     transferDetailDtlDao.createOrUpdate(transferDetailDtl);
                  }
                  // The bill gets status 1, is marked as not uploaded, not checked and not from
                  // PC, and is stamped with the current time as its send-out confirm date.
                  transferBean.setStatus(1);
                  transferBean.setStatusName(getString(R.string.transfer_sen_no_take));
                  transferBean.setChecked(false);
                  transferBean.setIsupLoad(false);
                  transferBean.setSendOutQtys(sendoutQtys);
                  transferBean.setFromPc(false);
                  transferBean.setSendOutConfirmDate(DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
                  // An empty refBillNo is stored as null so that an empty string is never saved.
                  if (transferBean.getRefBillNo() != null && transferBean.getRefBillNo().equals("")) {
                     transferBean.setRefBillNo(null);
                  }
                  transferBeanDao.update(transferBean);
                  transfer("db", 100);
               }
            } else {
               transfer(getString(R.string.transfer_detail_null_add), 101);
            }
         }

         @Override public void doInUI(Object obj, Integer what) {// 信息处理
            if (what == 100) {
               // With no network the local confirm counts as done: a success toast is shown and
               // printing starts, and the upload is left for the sync classes to handle later.
               if (NetUtil.isNetworkConnected(getApplicationContext())) {
                  // The "isHttpsss" preference chooses between the HTTPS sync class and the plain
                  // one; getLocationMsg reads the same preference.
                  boolean isHttps = PreferenceUtils.getPrefBoolean(TransferBoxWaitActivity.this, "isHttpsss", false);
                  if (isHttps) {
                     syncTransferDataHttps();
                  } else {
                     syncTransferDataHttp();
                  }
               } else {
                  showToast(getString(R.string.transfer_sure_detail_success));
                  dismissProgressDialog();
                  print(transferBean.getBillNo());
               }
            } else if (what == 101) {
               showToast(obj.toString());
               dismissProgressDialog();
            }
         }

         @Override public void finish() {
            super.finish();
         }
      });

   }

   /**
    * 同步待处理数据到服务器
    */
   void syncTransferDataHttp() {
      SyncTransferBoxData syncTransferData =
            new SyncTransferBoxData(getApplicationContext(), new SyncDataCallback() {

               @Override public void SyncResult(boolean success, int moduleCode, String key, String msg) {
                  if (key.equals(transferBean.getBillNo())) {
                     if (success) {
                        if (moduleCode == 11) {
                           handleSyncTransferDataSuccess(key);
                        }
                     } else {
                        dismissProgressDialog();
                        // The failure dialog is built once and reused; its OK button dismisses it
                        // and finishes the activity.
                        if (dialog == null) {
                           dialog = AlertDialogUtil.createOneBtnDialog(TransferBoxWaitActivity.this, new AlertDialogUtil.OneBtnCallBack() {

                              @Override public void ok() {
                                 dialog.dismiss();
                                 finish();
                              }
                           }, getString(R.string.uploadFail), msg, getString(R.string.sure));
                        }
                        // The dialog is shown only while the activity is between onStart and
                        // onStop, because isRunning is set in those callbacks.
                        if (isRunning && !dialog.isShowing()) {
                           dialog.show();
                        }
                        // Clearing isFinish stops print and its helpers from closing the screen,
                        // so the failure dialog's OK closes it instead.
                        isFinish = false;
                        print(key);
                     }
                  }
               }
            });
      syncTransferData.upBillWaitTransferDetail();
   }

   /**
    * 同步待处理数据到服务器
    */
   void syncTransferDataHttps() {
      SyncTransferBoxDataHttps syncTransferData =
            new SyncTransferBoxDataHttps(getApplicationContext(), new SyncDataCallback() {

               @Override public void SyncResult(boolean success, int moduleCode, String key, String msg) {
                  if (key.equals(transferBean.getBillNo())) {
                     if (success) {
                        if (moduleCode == 11) {
                           handleSyncTransferDataSuccess(key);
                        }
                     } else {
                        dismissProgressDialog();
                        if (dialog == null) {
                           dialog = AlertDialogUtil.createOneBtnDialog(TransferBoxWaitActivity.this, new AlertDialogUtil.OneBtnCallBack() {

                              @Override public void ok() {
                                 dialog.dismiss();
                                 finish();
                              }
                           }, getString(R.string.uploadFail), msg, getString(R.string.sure));
                        }
                        if (isRunning && !dialog.isShowing()) {
                           dialog.show();
                        }
                        isFinish = false;
                        print(key);
                     }
                  }
               }
            });
      syncTransferData.upBillWaitTransferDetail();
   }

   /**
    * Checked by every print path before it finishes the activity; only the upload-failure branches
    * set it to false.
    */
   private boolean isFinish = true;// 此标记用来当弹框是点击确定是finish当前界面

   /**
    * 明细上传成功后触发
    * 
    * @param key
    */
   private void handleSyncTransferDataSuccess(String key) {
      showToast(getString(R.string.transfer_sure_detail_success));
      dismissProgressDialog();
      print(key);
   }

   /**
    * 判断是否有打印
    */
   private void print(String str) {
      if (is_print_notify_tag == 0 && isFinish) {// 不打印立即finish
         finish();
      } else if (is_print_notify_tag == 1) {// 单据打印
         printTransferBean(str);
         if (isFinish) {
            finish();
         }
      } else if (is_print_notify_tag == 2) {// 定位信息
         getLocationMsg(str);
      } else if (is_print_notify_tag == 3) {// 箱明细打印
         getBoxMsg(str);
      }
   }

   /**
    * Reloads the bill by number into a local variable that hides the field, so the print uses the
    * saved database state; if no bill is found only a toast is shown.
    */
   private void printTransferBean(String billNo) {
      TransferBeanDao transferBeanDao = new TransferBeanDao(getApplicationContext());
      TransferBean transferBean = transferBeanDao.getBillByNo(billNo);
      if (transferBean == null) {
         ToastUtil.toasts(getApplicationContext(), getString(R.string.get_print_bill_fail));
      } else {
         if (mPrinter == null) {
            mPrinter = new BasePrinter(TransferBoxWaitActivity.this);
         }

         // The printer is created on first use and kept in mPrinter for later prints.
         mPrinter.getPrinter(printTagChoice).notifySinglePrint(transferBean,
               0, true);
      }
   }

   /**
    * 初始化打印工具类空印单
    */
   private void initPrintUtil(HashMap<String, TmsLocation> LocaMap) {
      if (mPrinter == null) {
         mPrinter = new BasePrinter(TransferBoxWaitActivity.this);
      }

      mPrinter.getPrinter(printTagChoice).transferSinglePrintTms(transferBean, LocaMap,
            Constant.TRANSFER_BARCODE_PRINT_TMS, true);
   }

   /**
    * 取得中转站定位信息
    */
   public void getLocationMsg(String billNo) {
      if (NetUtil.isWifiConnected(TransferBoxWaitActivity.this)) {
         boolean isHttps = PreferenceUtils.getPrefBoolean(TransferBoxWaitActivity.this, "isHttpsss", false);
         if (isHttps) {
            getLocationMsgHttps(billNo);
         } else {
            getLocationMsgHttp(billNo);
         }
      } else {
         initPrintUtil(ShopUtil.getshopLocation(getBaseContext(), transferBean));
         if (isFinish) {
            finish();
         }
      }
   }

   /**
    * Reloads the bill and requests location info for it; storeList is the shop number for bill
    * types 1317 and 1320 and the store number for 1319 and 1322, and is left out for any other
    * type. A failed request falls back to the default location.
    */
   void getLocationMsgHttp(final String billNo) {
      TransferBeanDao transferBeanDao = new TransferBeanDao(getApplicationContext());
      final TransferBean transferBean = transferBeanDao.getBillByNo(billNo);
      if (transferBean == null) {
         ToastUtil.toasts(getApplicationContext(), getString(R.string.get_print_bill_fail));
         if (isFinish) {
            finish();
         }
      } else {
         startProgressDialog();
         RequestParams requestParams = new RequestParams();
         if (transferBean.getBillType() == 1317
               || transferBean.getBillType() == 1320) {
            requestParams.put("storeList", transferBean.getShopNo());
         } else if(transferBean.getBillType() == 1319
               || transferBean.getBillType() == 1322) {
            requestParams.put("storeList", transferBean.getStoreNo());
         }
         // start and finish are empty, so the progress dialog opened above is closed only by the
         // success or fail handler.
         AsyncHttpUtil.get(UrlConstants.getUrl(this, "mobile_pos/bill_info/list"), requestParams,
               new AsyncHttpUtil.JsonHttpHandler() {

            @Override public void start() {
            }

            @Override public void finish() {
            }

            @Override public void success(JSONObject data) {
               handleGetLocationMsgSuccess(data, billNo, transferBean);
            }

            @Override public void success(JSONArray data) {}

            @Override public void fail(Throwable throwable) {
               dismissProgressDialog();
               initPrintUtil(ShopUtil.getshopLocation(getBaseContext(), transferBean));
               if (isFinish) {
                  TransferBoxWaitActivity.this.finish();
               }
            }
         });
      }
   }

   /**
    * Same request as getLocationMsgHttp, sent through HttpEngine.getTmsLocationMsg with a plain
    * map instead of RequestParams.
    */
   void getLocationMsgHttps(final String billNo) {
      TransferBeanDao transferBeanDao = new TransferBeanDao(getApplicationContext());
      final TransferBean transferBean = transferBeanDao.getBillByNo(billNo);
      if (transferBean == null) {
         ToastUtil.toasts(getApplicationContext(), getString(R.string.get_print_bill_fail));
         if (isFinish) {
            finish();
         }
      } else {
         startProgressDialog();
         HashMap requestParams = new HashMap<>();
         if (transferBean.getBillType() == 1317
               || transferBean.getBillType() == 1320) {
            requestParams.put("storeList", transferBean.getShopNo());
         } else if(transferBean.getBillType() == 1319
               || transferBean.getBillType() == 1322) {
            requestParams.put("storeList", transferBean.getStoreNo());
         }
         HttpEngine.getInstance(this).getTmsLocationMsg(requestParams, new HttpListener<JSONObject>() {
            @Override
            public void success(JSONObject result) {
               handleGetLocationMsgSuccess(result, billNo, transferBean);
            }

            @Override public void fail(String errmsg) {
               dismissProgressDialog();
               initPrintUtil(ShopUtil.getshopLocation(getBaseContext(), transferBean));
               if (isFinish) {
                  finish();
               }
            }

         });
      }
   }

   /**
    * Reads the "data" array and parses each element as a TmsLocation stored under billNo, so each
    * later element replaces the one before; with three elements only the third is printed. A
    * missing or empty array, or any parsing exception, falls back to the default location from
    * ShopUtil.
    */
   void handleGetLocationMsgSuccess(JSONObject data, String billNo, final TransferBean transferBean) {
      dismissProgressDialog();
      HashMap<String, TmsLocation> LocationMap = new HashMap<String, TmsLocation>();
      try {
         JSONArray jsondata = data.optJSONArray("data");
         if (jsondata != null && jsondata.length() > 0) {
            for (int i = 0; i < jsondata.length(); i++) {
               TmsLocation location =
                     GsonImpl.get().toObject(jsondata.get(i).toString(), TmsLocation.class);
               LocationMap.put(billNo, location);
            }
         } else {
            LocationMap = ShopUtil.getshopLocation(getBaseContext(), transferBean);// 获取定位失败使用数据默认
         }
         initPrintUtil(LocationMap);
         if (isFinish) {
            finish();
         }
      } catch (Exception e) {
         e.printStackTrace();
         initPrintUtil(ShopUtil.getshopLocation(getBaseContext(), transferBean));
         if (isFinish) {
            finish();
         }
      }
   }

   /**
    * Prints box details: it reloads the bill, gets the box rows for the bill number from the
    * detail DAO, and passes them keyed by bill number to the box print template.
    */
   private void getBoxMsg(String billNo) {
      TransferBeanDao transferBeanDao = new TransferBeanDao(getApplicationContext());
      TransferBean transferBean = transferBeanDao.getBillByNo(billNo);
      if (transferBean == null) {
         ToastUtil.toasts(getApplicationContext(), getString(R.string.get_print_bill_fail));
         if (isFinish) {
            finish();
         }
      } else {
         HashMap<String, List<String[]>> Billmap = new HashMap<String, List<String[]>>();
         List<String[]> arrayList = transferDetailDtlDao.getBoxNo(billNo);
         Billmap.put(billNo, arrayList);
         if (mPrinter == null) {
            mPrinter = new BasePrinter(TransferBoxWaitActivity.this);
         }
         mPrinter.getPrinter(printTagChoice).transferSinglePrintBox(transferBean, Billmap,
               Constant.TRANSFER_BARCODE_PRINT_BOX, true);
         if (isFinish) {
            finish();
         }
      }

   }

   /**
    * 监测数据是否为空，为空就删除
    */
   private void checkDetailIsNull() {
      for (int i = 0; i < adapter.getAllList().size(); i++) {
         if (adapter.getAllList().get(i).getSendOutQty() == 0) {
            transferDetailDtlDao.deleteByItemCodeAndSize(adapter.getAllList().get(i).getBillNo(),
                  adapter.getAllList().get(i).getItemCode(), adapter.getAllList().get(i).getSizeNo(),
                  adapter.getAllList().get(i).getBoxNo());
            adapter.getAllList().remove(i);
            // Stepping back one keeps the index on the row that moved into the removed slot; for
            // rows A(0), B(0), C(2), removing A at i 0 brings i back to 0, so B is checked next.
            i--;
         }
      }
   }

   /**
    * 从pc端生成且已有明细时，提示是否清空数量
    *
    * @param transferDetailDtls
    * @return 已弹出提示框时为true
    */
   private boolean checkData(List<TransferDetailDtl> transferDetailDtls) {
      boolean isReturn = false;
      // 如果是从pc端生成的
      if (transferBean.isFromPc() && transferDetailDtls.size() > 0) {
         showDeleteDialog(transferDetailDtls);
         isReturn = true;
      }
      return isReturn;
   }

   /**
    * 选择是否清空数量框
    */

   private void showDeleteDialog(List<TransferDetailDtl> transferDetailDtls) {
      AlertDialog.Builder builder = new AlertDialog.Builder(TransferBoxWaitActivity.this);
      builder.setTitle(getString(R.string.remind));
      String msg = getString(R.string.is_or_no_clean_sum);
      builder.setMessage(msg);
      builder.setNegativeButton(getString(R.string.clean),
            new DialogInterface.OnClickListener() {
               @Override @SensorsDataInstrumented public void onClick(DialogInterface dialog, int which) {
               final CommonProDialog commonProDialog = new CommonProDialog(TransferBoxWaitActivity.this, getString(R.string.deleteIng));
               commonProDialog.show();
               ThreadUtils.getInstance().excute(new Runnable() {

                  @Override public void run() {
                     try {
                        // The delete runs on a worker thread through ORMLite and removes every
                        // line whose billNo matches, then clears the RFID records in both
                        // managers.
                        Dao<TransferDetailDtl, String> transferDetailDtlDao = DbManager.getInstance(TransferBoxWaitActivity.this).getDao(TransferDetailDtl.class);
                        DeleteBuilder<TransferDetailDtl, String> deleteBuilder = transferDetailDtlDao.deleteBuilder();
                        deleteBuilder.where().eq("billNo", transferBean.getBillNo());
                        deleteBuilder.delete();
                        transferBean.setOrderUnitNoFrom(null);
                        transferBeanDao.update(transferBean);
                        //删除rfid数据
                        TransferRfidDbManager.getInstance(TransferBoxWaitActivity.this).deleteRfid(transferBean.getBillNo());
                        RecordRfidDbManager.getInstance(TransferBoxWaitActivity.this).deleteRfid(transferBean.getBillNo());
                     } catch (SQLException e) {
                        e.printStackTrace();
                     }
                     // The progress dialog and navigation must run on the UI thread, so they are
                     // posted with runOnUiThread.
                     TransferBoxWaitActivity.this.runOnUiThread(new Runnable() {
                        @Override public void run() {
                           commonProDialog.dismiss();
                           Intent intent = new Intent(getApplicationContext(),
                                 OperationModeActivity.class);
                           intent.putExtra("TransferBean", transferBean);
                           intent.putExtra("DATA_IS_NULL", true);
                           startActivityForResult(intent, 10);
                        }
                     });
                  }
               });
               SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
         });
      builder.setPositiveButton(getString(R.string.noclean),
            new DialogInterface.OnClickListener() {
               @Override @SensorsDataInstrumented public void onClick(DialogInterface dialog, int which) {
               Intent intent = new Intent(getApplicationContext(), OperationModeActivity.class);
               intent.putExtra("TransferBean", transferBean);
               intent.putExtra("DATA_IS_NULL", false);
               startActivityForResult(intent, 10);
               SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
         });
      builder.create().show();
   }

   /**
    * 防止多次点击跳转2次
    */
   private long mSureBtnDialogTime;
   /**
    * Time of the last accepted confirm-button tap, used for the 1000 ms guard in click.
    */
   private long mSureBtnClickTime;
   /**
    * True between onStart and onStop; the upload-failure dialog is shown only while it is true.
    */
   private boolean isRunning = false;

   @Override protected void onStart() {
      super.onStart();
      isRunning = true;
   }

   @Override protected void onStop() {
      super.onStop();
      isRunning = false;
   }

   /**
    * 查询箱号列表
    */
   private void queryBoxData() {
      ThreadUtils.getInstance().execuse(new Task(TransferBoxWaitActivity.this) {

         @Override public void onstart() {
            super.onstart();
            startProgressDialog();
         }

         @Override public void doInBackground() {

            boxList = transferDetailDtlDao.getBoxNo(transferBean.getBillNo());
            transfer("成功", 100);
         }

         @Override public void doInUI(Object obj, Integer what) {
            if (what == 100) {
               if (goodsSumTv != null) {
                  goodsSumTv.setText(boxList.size() + getString(R.string.box));
               }
               boxAdapter.setData(boxList);
            }
         }

         @Override public void onErray(Object obj, Integer what) {
            showToast(obj.toString());
         }

         @Override public void finish() {
            super.finish();
            dismissProgressDialog();
         }
      });

   }

   /**
    * In box view, opens TransferBoxDetailActivtiy with the clicked String[] row and the bill
    * number. Clicks on the detail page, or with no row at that position, only record analytics.
    */
   @Override @SensorsDataInstrumented public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if (currentPage == PAGE_ALL || boxAdapter == null) {
         SensorsDataAutoTrackHelper.trackListView(parent, view, position);
         return;
      }

      String[] item = (String[]) boxAdapter.getItem(position);
      if (item == null) {
         SensorsDataAutoTrackHelper.trackListView(parent, view, position);
         return;
      }
      Intent intent = new Intent(this, TransferBoxDetailActivtiy.class);
      intent.putExtra("TRANSFER_ARRAY", item);
      intent.putExtra("TRANSFER_TAG", transferBean.getBillNo());
      startActivity(intent);
      SensorsDataAutoTrackHelper.trackListView(parent, view, position);
   }

   /**
    * 覆盖rfid数据
    */
   private void makeRfidSave() {
      ThreadUtils.getInstance().execuse(new Task(this) {
         @Override public void doInBackground() {
            String billNo = "";
            if (transferBean != null && !TextUtils.isEmpty(transferBean.getBillNo())) {
               billNo = transferBean.getBillNo();
            }
            TransferRfidDbManager.getInstance(TransferBoxWaitActivity.this).makeDtoToSave(billNo);
            RecordRfidDbManager.getInstance(TransferBoxWaitActivity.this).makeDtoToSave(billNo);
         }

         @Override public void doInUI(Object obj, Integer what) {
         }
      });
   }

   /**
    * 删除 rfid数据
    */
   private void deletedRfid() {
      ThreadUtils.getInstance().execuse(new Task(this) {
         @Override public void doInBackground() {
            String orderNo = "";
            if (transferBean != null && !TextUtils.isEmpty(
                  transferBean.getBillNo())) {
               orderNo = transferBean.getBillNo();
            }
            TransferRfidDbManager.getInstance(TransferBoxWaitActivity.this).deleteRfid(orderNo);
            RecordRfidDbManager.getInstance(TransferBoxWaitActivity.this).deleteRfid(orderNo);
         }

         @Override public void doInUI(Object obj, Integer what) {
         }
      });
   }

   /**
    * 是否退出确认提示窗口
    */
   private void initConfirmBackDialog() {
      confirmBackDialog = new UIAlertDialog(this);
      confirmBackDialog.setTitle(getString(R.string.noSaveData_isOrnoBack));
      confirmBackDialog.setActionButton(getString(R.string.yes), new View.OnClickListener() {
         @Override @SensorsDataInstrumented public void onClick(View v) {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
         }
      });
      confirmBackDialog.setCancelButton(getString(R.string.no), new View.OnClickListener() {
         @Override @SensorsDataInstrumented public void onClick(View v) {
            confirmBackDialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
         }
      });
   }

   /**
    * 退出时删除 未保存的和未确认的数据
    */
   private void deleteUnsaveAndUnconfirmRfid() {
      ThreadUtils.getInstance().execuse(new Task(this) {
         @Override public void doInBackground() {
            String orderNo = "";
            if (transferBean != null && !TextUtils.isEmpty(transferBean.getBillNo())) {
               orderNo = transferBean.getBillNo();
            }
            TransferRfidDbManager.getInstance(TransferBoxWaitActivity.this)
                  .deleteUnsaveAndUnconfirm(orderNo);
            RecordRfidDbManager.getInstance(TransferBoxWaitActivity.this)
                  .deleteUnsaveAndUnconfirm(orderNo);
         }

         @Override public void doInUI(Object obj, Integer what) {
         }
      });
   }

   /**
    * The back key goes through clickBack, and the event is then still passed on to the superclass.
    */
   @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果是返回键
         clickBack();
      }
      return super.onKeyDown(keyCode, event);
   }

   /**
    * 点击回退
    */
   private void clickBack() {
      finish();
   }

   /**
    * 是否有未保存rfid数据
    */
   private boolean hasUnSaveRfid() {
      String orderNo = "";
      if (transferBean != null && !TextUtils.isEmpty(transferBean.getBillNo())) {
         orderNo = transferBean.getBillNo();
      }
      return TransferRfidDbManager.getInstance(this).hasImportUnsaveRfid(orderNo);
   }

   /**
    * The cleanup task is queued after super.onDestroy and runs on a worker thread.
    */
   @Override protected void onDestroy() {
      super.onDestroy();
      if (ShopUtil.IsOpenRfid(getBaseContext())) {
         deleteUnsaveAndUnconfirmRfid();
      }
   }
}
