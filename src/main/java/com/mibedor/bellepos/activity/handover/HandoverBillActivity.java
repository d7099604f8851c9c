/*
 * Shows one handover document: header fields come from the BillHandOverParamsDto intent extra, and
 * detail rows come from the local ORMLite tables, matched on the handover's billNo. A background
 * Task walks the rows. It looks up each row's referenced return or transfer bill and its per-box
 * totals, and packs them into the shared builder string, which the QR title button sends to
 * CaptureActivity. Tapping a row opens a wait, received or returned-goods screen, chosen by
 * handOverType, the row's refBillType and the bill status. onCreate must read the position extra
 * before initTitleView and create the DAOs before initDate.
 */
package com.mibedor.bellepos.activity.handover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.returngoods.ReturnGoodsAlearyActivity;
import com.mibedor.bellepos.activity.takedelivery.TakeDeliveryAlreadyActivity;
import com.mibedor.bellepos.activity.takedelivery.TakeDeliveryWaitActivity;
import com.mibedor.bellepos.activity.transfer.TransferAlreadyActivity;
import com.mibedor.bellepos.activity.transfer.TransferWaitActivity;
import com.mibedor.bellepos.adapter.handover.HandoverBillAdapter;
import com.mibedor.bellepos.bean.handover.BillHandOverDtlParamsDto;
import com.mibedor.bellepos.bean.handover.BillHandOverParamsDto;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.constant.BillType;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.impl.BillDeliveryWaitListDao;
import com.mibedor.bellepos.db.impl.TransferBeanDao;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.zxing.core.CaptureActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HandoverBillActivity extends BaseActivity {
	/**
	 * Read from the "IsHandoverTransferFragmentPostion" extra and defaults to 0; only the value 1
	 * turns on the QR button in the title bar.
	 */
	private int handoverTransferFragmentPostion = 0;
	private TextView handoverbillNoTv, dateTv, boxsumTv, deliverymanTv,
			consignorTv, realreceiveTv, handoverTv;
	private ListView lv;
	/**
	 * Starts empty for the adapter and is replaced by the query result in the background task; the
	 * click handler indexes into this same field by list position.
	 */
	private List<BillHandOverDtlParamsDto> list = new ArrayList<>();
	// dto数据访问层
	private Dao billHandOverDtlParamsDtoDao;
	private BillHandOverParamsDto dto;

	private TransferBeanDao transferBeanDao;

	private TransferDetailDtlDao transferDetailDtlDao;
	/**
	 * Holds "refBillNo,billType,storeNo,storeNoFrom,box|qty*box|qty" per referenced bill, with ";"
	 * between bills. It stays null until the background task runs, so the QR click checks for both
	 * null and empty.
	 */
	private StringBuilder builder;
	private HandoverBillAdapter adapter;
	private Dao billDeliveryReturnDtlDao;
	private BillDeliveryWaitListDao billDeliveryWaitListDao;
	/**
	 * Shared by the background loop and the transfer click branch, each of which overwrites it
	 * with their own lookup.
	 */
	private TransferBean transferBean;
	private Intent intent = new Intent();
	private TitleBarView titleBar;

	/**
	 * Copied from the dto in handoverUpCommonItem and read on every row click to pick the delivery
	 * or transfer routing.
	 */
	private int handOverType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handoverbill);
		billDeliveryWaitListDao = new BillDeliveryWaitListDao(
				getApplicationContext());
		transferBeanDao = new TransferBeanDao(getApplicationContext());
		// Must be read before initTitleView, which uses it to decide whether the QR button is
		// shown.
		handoverTransferFragmentPostion = getIntent().getIntExtra(
				"IsHandoverTransferFragmentPostion", 0);
		initTitleView();
		initView();
		initDate();

	}

	@Override
	protected void initTitleView() {
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
		titleBar.setTitleText(getString(R.string.HandoverDetail));
		titleBar.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		titleBar.setBtnLeftOnclickListener(this);
		if (handoverTransferFragmentPostion == 1) {// 调剂交接查看详情界面才显示二维码
			titleBar.setQrCodeVis(View.VISIBLE);
			titleBar.setBtnQrCodeClickListener(this);
		}
		// Runs after the QR setup, so this call with GONE as its third argument is the title state
		// that remains.
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
	}

	@Override
	protected void initView() {
		handoverbillNoTv = (TextView) findViewById(R.id.handoverbillNo_tv);
		dateTv = (TextView) findViewById(R.id.dateTv);
		deliverymanTv = (TextView) findViewById(R.id.deliveryman_tv);
		consignorTv = (TextView) findViewById(R.id.consignorman_tv);
		realreceiveTv = (TextView) findViewById(R.id.realreceive_tv);
		boxsumTv = (TextView) findViewById(R.id.boxsum_tv);
		handoverTv = (TextView) findViewById(R.id.handover_tv);

		lv = (ListView) findViewById(R.id.lv);
		adapter = new HandoverBillAdapter(getApplicationContext(), list);
		lv.setAdapter(adapter);
		// Together with setDividerHeight below, separates rows with a 5-pixel white gap.
		lv.setDivider(getResources().getDrawable(R.color.white));
		lv.setVerticalFadingEdgeEnabled(false);
		lv.setDividerHeight(5);
		lv.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * 绘制控件数据
	 */
	private void initDate() {
		billHandOverDtlParamsDtoDao = DbManager.getInstance(
				getApplicationContext()).getDao(BillHandOverDtlParamsDto.class);
		// The intent must carry this extra: dto is dereferenced in the background query and again
		// in the logging and header drawing below.
		dto = (BillHandOverParamsDto) getIntent().getExtras().get(
				"BillHandOverParamsDto");
		transferDetailDtlDao = new TransferDetailDtlDao(getApplicationContext());
		billDeliveryReturnDtlDao = DbManager.getInstance(
				getApplicationContext()).getDao(BillDeliveryReturnDtl.class);
		final Dao<BillReturnListBean, String> returnDao = DbManager
				.getInstance(this.getApplicationContext()).getDao(
						BillReturnListBean.class);

		ThreadUtils.getInstance().execuse(new Task(this) {
			@Override
			public void doInBackground() {
				try {
					// Replaces the list field with the detail rows whose billNo equals the
					// handover's own billNo.
					list = billHandOverDtlParamsDtoDao.queryBuilder().where()
							.eq("billNo", dto.getBillNo()).query();
					// 接收方账版单号，账单类型，接收方店铺，发货方店铺,箱号|装箱数
					builder = new StringBuilder();
					for (int i = 0; i < list.size(); i++) {
						List<String[]> results = null;
						BillReturnListBean rDeliveryReturn = null;
						List<String[]> rDelReturnResults = null;
						BillHandOverDtlParamsDto detail = list.get(i);
						// Cleared each pass so a missing transfer bill is not filled in from the
						// previous row's lookup.
						transferBean = null;
						if (detail.getRefBillNo() != null) {
							// SHOP_2_BAD rows read the return bill and return detail tables; every
							// other type reads the transfer tables.
							if (detail.getRefBillType() == BillType.SHOP_2_BAD) {
								rDeliveryReturn = returnDao.queryBuilder()
										.where().eq("billNo", detail.getRefBillNo())
										.queryForFirst();
								// Grouping by billNo and boxNo while keeping only the given bill
								// yields one row per box with its summed sendoutqty; for example,
								// box A lines of 3 and 2 become ["A","5"].
								String sqlString = "select boxNo,sum(sendoutqty) from billdeliveryreturn_wait_dtl group by billNo,boxNo"
										+ " having billNo=?";
								GenericRawResults<String[]> rawResults = billDeliveryReturnDtlDao
										.queryRaw(sqlString, detail.getRefBillNo());
								rDelReturnResults = rawResults.getResults();
								rawResults.close();
							} else {
								results = transferDetailDtlDao.getBoxNo(detail
										.getRefBillNo());

								transferBean = transferBeanDao
										.getBillByNo(detail.getRefBillNo());
							}
						} else {
							// A row with no refBillNo finds no bean, so it later reaches the
							// branch that empties builder.
							showToast(getString(R.string.unableObtainBillNo));
						}

						// Appended before the bean checks, so a null refBillNo is written as
						// "null,".
						builder.append(detail.getRefBillNo() + ",");
						if (detail.getRefBillType() == BillType.SHOP_2_BAD) {

							if (rDeliveryReturn != null) {
								builder.append(rDeliveryReturn.getBillType()
										+ ",");
								builder.append(rDeliveryReturn.getStoreNo()
										+ ",");
								builder.append(rDeliveryReturn.getStoreNoFrom()
										+ ",");
								if (rDelReturnResults != null) {
									for (int j = 0; j < rDelReturnResults.size(); j++) {
										String[] s = rDelReturnResults.get(j);
										// The last box gets no "*" separator; boxes A|5 and B|3
										// give "A|5*B|3".
										if (j == rDelReturnResults.size() - 1) {
											builder.append(s[0] + "|" + s[1]);
										} else {
											builder.append(s[0] + "|" + s[1]
													+ "*");
										}
									}

								}
								// ";" goes only after rows that are not the last one, so a
								// single-row handover has no separator.
								if (list.size() != 1
										&& i != list.size() - 1) {
									builder.append(";");
								}
							} else {
								// When the return bill is missing, everything built so far is
								// cleared, including earlier bills; later rows still append. The
								// string then holds only the bills after the last missing one.
								builder.setLength(0);
							}
						} else {
							if (transferBean != null) {
								builder.append(transferBean.getBillType() + ",");
								builder.append(transferBean.getStoreNo() + ",");
								builder.append(transferBean.getStoreNoFrom()
										+ ",");
								if (results != null) {
									for (int j = 0; j < results.size(); j++) {
										String[] s = results.get(j);
										if (j == results.size() - 1) {
											builder.append(s[0] + "|" + s[1]);
										} else {
											builder.append(s[0] + "|" + s[1]
													+ "*");
										}
									}

								}
								if (list.size() != 1
										&& i != list.size() - 1) {

									builder.append(";");
								}
							} else {
								builder.setLength(0);
							}

						}
						// Called once per detail row with tag 100, which doInUI treats as success.
						transfer("成功", 100);
						if (results != null) {
							// Only the transfer box list is cleared here; rDelReturnResults is
							// left as returned.
							results.clear();
						}
					}
				} catch (SQLException e) {
					// An SQL failure reports tag 101 with the message; rows handled before it have
					// already sent tag 100.
					transfer(e.getMessage(), 101);
					Logger.i(TAG, "e", e.getMessage());
					e.printStackTrace();
				}
			}

			@Override
			public void doInUI(Object result, Integer tag) {
				if (tag == 100) {
					// Pushes the queried rows to the adapter, which was built around the initial
					// empty list.
					adapter.updateListView(list);
				} else if (tag == 101) {
					showToast(getString(R.string.unableObtainHandoverDetail));
				}
			}

			@Override
			public void onErray(Object result, Integer tag) {
				super.onErray(result, tag);
				// Only a non-null error result is shown, via its toString text.
				if (result != null) {
					showToast(result.toString());
				}
			}
		});
		// Runs right after the task is queued, so the header draws without waiting for the detail
		// query.
		Logger.i(TAG, "BillHandOverParamsDto", dto.toString());
		handoverUpCommonItem(dto);
	}

	/**
	 * 绘制控件数据
	 */
	private void handoverUpCommonItem(BillHandOverParamsDto dto) {
		handoverbillNoTv.setText(getString(R.string.billNo2) + dto.getBillNo());
		dateTv.setText(DateUtil.dateToStringByDay(dto.getCreateTime()));
		handOverType = dto.getHandOverType();
		boxsumTv.setText(getString(R.string.boxNo) + dto.getHandOverBoxQty());
		handoverTv.setText(getString(R.string.HandOverQty)
				+ dto.getHandOverQty());
		// A null handover user shows the label followed by nothing rather than "null".
		deliverymanTv.setText(getString(R.string.HandOverOutUser)
				+ ((dto.getHandOverOutUser() == null) ? ""
						: dto.getHandOverOutUser()));
		consignorTv.setText(getString(R.string.HandOverInUser)
				+ ((dto.getHandOverInUser() == null) ? ""
						: dto.getHandOverInUser()));
		realreceiveTv.setText(getString(R.string.YingHandOver)
				+ dto.getAllQty());
		// Delivery handovers hide the deliveryman line; transfer handovers keep every header line.
		if (handOverType == BillHandOverParamsDto.TYPE_DELIVERY) {
			deliverymanTv.setVisibility(View.GONE);
		}else if (handOverType == BillHandOverParamsDto.TYPE_TRANSFER) {

		}
	}

	/*
	 * 收货明细lv点击
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Delivery rows route by bill status: 1 or 2 opens the wait screen with buttons, 9
			// opens the received screen, and any other status does nothing.
			if (handOverType == BillHandOverParamsDto.TYPE_DELIVERY) {// 待收货点击item条目进入待收货和已收货详情界面
				BillDeliveryWaitList billDeliveryWaitList = billDeliveryWaitListDao
						.queryAllByBillNo(list.get(position).getRefBillNo());
				if (billDeliveryWaitList != null) {
					if (billDeliveryWaitList.getStatus() == 1
							|| billDeliveryWaitList.getStatus() == 2) {
						// 待收货详情(根据单号点击对象传递)
						intent.setClass(getApplicationContext(),
								TakeDeliveryWaitActivity.class);
						// Uses the activity-wide intent field, so extras put on it by earlier
						// clicks remain on it.
						intent.putExtra("billdeliverywaitlist",
								billDeliveryWaitList);
						intent.putExtra("buttonvisible", true);
						startActivity(intent);
					} else if (billDeliveryWaitList.getStatus() == 9) {
						intent.setClass(getApplicationContext(),
								TakeDeliveryAlreadyActivity.class);
						intent.putExtra("goodsinto", billDeliveryWaitList);
						startActivity(intent);
					}
				} else {
					showToast(getString(R.string.TakeNotData));
				}
			} else if (handOverType == BillHandOverParamsDto.TYPE_TRANSFER) {
				// A fresh local intent shadows the field, so transfer clicks carry only the extras
				// set in this branch.
				Intent intent = new Intent();
				// Return-type rows open the returned-goods screen with the return bill fetched
				// again by refBillNo; an SQL failure is only printed.
				if (list.get(position).getRefBillType() == BillType.SHOP_2_BAD) {
					Dao<BillReturnListBean, String> returnDao = DbManager
							.getInstance(
									HandoverBillActivity.this
											.getApplicationContext()).getDao(
									BillReturnListBean.class);
					try {
						BillReturnListBean rDeliveryReturn = returnDao
								.queryBuilder()
								.where()
								.eq("billNo",
										list.get(position).getRefBillNo())
								.queryForFirst();
						if (rDeliveryReturn != null) {
							intent.putExtra("billDeliveryReturn",
									rDeliveryReturn);

							intent.setClass(HandoverBillActivity.this,
									ReturnGoodsAlearyActivity.class);
							startActivity(intent);
						} else {
							ToastUtil.toastL(getApplicationContext(),
									getString(R.string.QueryBillFail));
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				} else {
					// Transfer status 0 opens the wait screen and 1 opens the received screen;
					// other statuses open nothing.
					transferBean = transferBeanDao.getBillByNo(list
							.get(position).getRefBillNo());
					if (transferBean != null) {
						if (transferBean.getStatus() == 0) {// 待收货详情
							intent.setClass(getApplicationContext(),
									TransferWaitActivity.class);
							intent.putExtra("transferBean", transferBean);
							startActivity(intent);
						} else if (transferBean.getStatus() == 1) {// 已收货详情
							intent.setClass(getApplicationContext(),
									TransferAlreadyActivity.class);
							intent.putExtra("transferBean", transferBean);
							intent.putExtra("title",
									getString(R.string.transfer_detail));
							startActivity(intent);
						}
					} else {
						showToast(getString(R.string.FromNotData));
					}

				}
			}

			// Records the list click for tracking after any screen has been started.
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);
		}
	};

	@Override
	protected void click(View v) {
		// Handles the two title buttons: left closes the screen, QR passes the packed handover
		// string on.
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.title_btn_qrcode:
			// 将拼接好的交接单据信息交给二维码界面生成二维码
			// 格式：单号,单据类型,店铺,来源店铺,箱号|数量*箱号|数量;下一单据...
			if (builder != null && builder.length() != 0) {
				// The full builder text goes to CaptureActivity as "qr_text"; the button exists
				// only when the position extra is 1.
				Intent qrIntent = new Intent(this, CaptureActivity.class);
				qrIntent.putExtra("qr_text", builder.toString());
				startActivity(qrIntent);
			} else {
				showToast(getString(R.string.BillGetDataFail));
			}
			break;

		default:
			break;
		}
	}
}
