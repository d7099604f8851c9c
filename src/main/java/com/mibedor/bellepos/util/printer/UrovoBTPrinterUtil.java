/*
 * Drives a Bluetooth label and receipt printer through the SmartPrinter object held in TscDll. It
 * prints transfer labels, TMS labels, per-box labels, multi-page transfer documents, return TMS
 * labels, sales tickets and a test page. Each public print method first refuses the call while a
 * job runs, then copies its arguments into fields, sets tagPosition and calls printTsc. printTsc
 * turns Bluetooth on and links to the first bonded device whose name starts with BL50. A
 * successful link posts arg1 3 to mHandler, which runs handlePrintTagShunt on a worker thread;
 * that method picks the template by tagPosition, draws it, closes the link and clears mIsPrinting.
 * Layout values such as column positions, HeadY and tailPos live in fields that the drawing
 * helpers share.
 */
package com.mibedor.bellepos.util.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.command.SmartPrinter;
import com.fendario.print.SmartPrint;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.MobilePosUser;
import com.mibedor.bellepos.bean.location.LocationBean;
import com.mibedor.bellepos.bean.maindata.Shop;
import com.mibedor.bellepos.bean.maindata.Store;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.bean.salePrint.GoodTagBean;
import com.mibedor.bellepos.bean.salePrint.OrderPayWayBean;
import com.mibedor.bellepos.bean.salePrint.OutFactoryLableBean;
import com.mibedor.bellepos.bean.salePrint.SalesDtlBean;
import com.mibedor.bellepos.bean.sales.CustomerCards;
import com.mibedor.bellepos.bean.sales.SalePrintDto;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDetailDto;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDto;
import com.mibedor.bellepos.bean.transfer.TmsLocation;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.bean.transfer.TransferHorizontalPrintBean;
import com.mibedor.bellepos.bean.transfer.TransferSizeDataBean;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.FileUtil;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.PTKPrintUtil;
import com.mibedor.bellepos.util.ThreadUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 优博讯蓝牙打印机打印工具
 */
public class UrovoBTPrinterUtil implements PrinterInter {
	private static final String TAG = "UrovoBTPrinterUtil";
	/**
	 * Number of sales ticket copies per request, loaded by initData with default 1. The
	 * tagPosition 6 branch uses it as its loop bound, so 0 or a negative value prints nothing.
	 */
	private int num_sale_ticket_pda;
	/**
	 * Printer command object that every drawing helper writes to. initData creates it with
	 * mUBHandler; DSLinkBT links it and DSCloseBT closes it.
	 */
	private SmartPrinter TscDll;
	/**
	 * Name of the linked device, recorded by connectBTPrinter and printed on the test page.
	 */
	private String mConnectedBluetoothName;
	/**
	 * Built lazily with mHandler and used only to check Bluetooth and switch it on.
	 */
	private SmartPrint mSmartPrint;
	/**
	 * connectBTPrinter compares only the first four characters of each bonded device name against
	 * this value, ignoring case.
	 */
	private static final String DEVICE_NAME = "BL50";
	/**
	 * Remark text from preferences. It is split on the Chinese full stop; EPrintSaleList uses it
	 * to size the ticket page and EprintTail prints it.
	 */
	private String print_ticket_remark;
	/**
	 * QR texts from preferences. When either one is set, the ticket page grows by 30, and
	 * EprintTail draws each non-empty one with a caption.
	 */
	private String ticket_print_weixin_qrcode;
	private String ticket_print_weibo_qrcode;
	/**
	 * When this is 1 and customer cards exist, the ticket gets a card points table and 5 units of
	 * extra page length per card.
	 */
	private int is_show_vip_info_baroque;
	/**
	 * Must be an Activity, because initData and openDasBT cast it to one.
	 */
	private Context context;
	private final int FONT_SIZE_24X24 = 0;
	private final int FONT_SIZE_16X16 = 1;
	private final int FONT_SIZE_20X20 = 2;
	private final int FONT_SIZE_32X32 = 3;
	private final int FONT_SIZE_48X48 = 4;

	/**
	 * Transfer detail Dao used for the raw size queries and for the brand and box count in the QR
	 * text.
	 */
	private Dao transferDetailDtlDao;
	/**
	 * Bills for list jobs, read later by handlePrintTagShunt on the worker thread.
	 */
	private List<TransferBean> myList;
	/**
	 * Location data keyed by bill number. A missing key prints the location and unload-point
	 * labels with empty values.
	 */
	private HashMap<String, TmsLocation> TmsMap;
	/**
	 * Box entries keyed by bill number. In each String[], index 0 is the barcode content and index
	 * 1 appears in the box label header.
	 */
	private HashMap<String, List<String[]>> BoxMap;
	/**
	 * Bill for single-bill jobs. The 9/3 branch also overwrites it with each list item in turn.
	 */
	private TransferBean transferBean;
	private boolean mIsPrinting = false;
	private boolean isNotifyPrint = false;
	/**
	 * handlePrintTagShunt compares this against fixed values. A value that no branch matches
	 * prints nothing but still releases the link.
	 */
	private int tagPosition; // 打印标签序号

	/**
	 * Sales ticket inputs stored by localSaleListPrint and passed to EPrintSaleList on the worker
	 * thread.
	 */
	private SalePrintDto salePrintDto;
	private List<SalesDtlBean> orderDtlList;
	private List<OrderPayWayBean> orderPayWayList;
	private List<CustomerCards> customerCardsList;
	private final int FONT_SIZE_SALE = 1;
	/**
	 * initData does not load this flag, so it stays 0 unless it is assigned elsewhere. At 1,
	 * EprintHead leaves out the order barcode and EPrintSaleList moves the rows up by 11.
	 */
	private int is_ticket_display_order_no;
	/**
	 * Created on first use in handlePrintTagShunt and reused afterwards, as is storeDao.
	 */
	private Dao<Shop, String> shopDao;

	/**
	 * At 0, a ticket row shows the style number when it is not empty, and the item code otherwise.
	 */
	private int ticket_display_styleno_itemcode;

	/**
	 * Return bills for the tagPosition 100009 branch, stored by ReturnPrintTms.
	 */
	private List<BillReturnListBean> myReturnListBeans;
	/**
	 * Delivery-return detail Dao that ReturnToQRCodeString uses for brand and box count.
	 */
	private Dao billDeliveryReturnDtlDao;
	private static final int INIT_SUCCESS = 1;
	private static final int INIT_FAIL = 0;
	/**
	 * Darkness argument passed by transferHzDocumentPrint, print1 and barcodeReturnTMSPrint. It is
	 * 0 here, while the other label methods pass a local value of 10.
	 */
	private int dark = 0;
	private Dao<Store, String> storeDao;

	/**
	 * At 1, when the VIP number is not empty, EprintTail adds the line with card, points and card
	 * level.
	 */
	private int is_ticket_display_vip_info;

	/**
	 * At 0, EprintTail prints the stored shop address and telephone; any other value leaves them
	 * out.
	 */
	private int is_ticket_display_shop_address;
	
	/**
	 * Handler given to TscDll. It reacts only to what 10000, where it reads the read_buffer_array
	 * bytes from the message data.
	 */
	private Handler mUBHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				msg.getData().getByteArray("read_buffer_array");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 当前线程正在连接蓝牙打印机 连接失败 连接成功 再次连接
	 */

	private final Handler mHandler = new Handler() { // 打印机运行状态
		@Override
		public void handleMessage(Message msg) {
			// Dispatches on arg1, not on what. connectBTPrinter posts what INIT_SUCCESS with arg1
			// 3, which lands in case 3. The no-argument Handler constructor binds this handler to
			// the Looper of the thread that created the object, so these toasts run on that
			// thread.
			switch (msg.arg1) {
			case INIT_FAIL:
				Logger.d(TAG, "连接已断开，请尝试重新连接");
				break;
			case 2:
				ToastUtil.toasts(context,
						context.getString(R.string.ConnectionIng));
				break;
			case 3:
				ToastUtil.toasts(context,
						context.getString(R.string.ConnectionSuccess));
				// Moves the job off the handler's thread. The drawing helpers sleep one or two
				// seconds per label, which would otherwise block that thread.
				ThreadUtils.getInstance().excute(new Runnable() {
					@Override
					public void run() {
						// 连接成功后开始打印
						handlePrintTagShunt();
					}
				});
				break;
			case 4:
				ToastUtil.toasts(context,
						context.getString(R.string.AgainConnection));
				break;

			}
		}

	};

	/**
	 * Needs an Activity context. It loads the preference flags and creates TscDll through initData
	 * before any print call can run.
	 */
	public UrovoBTPrinterUtil(Context context) {
		this.context = context;
		transferDetailDtlDao = DbManager.getInstance(context).getDao(
				TransferDetailDtl.class);
		initData();
	}

	/**
	 * Returns a new instance on each call. The mIsPrinting guard therefore applies only within one
	 * instance.
	 */
	public PrinterInter getInstance(Context context) {
		return new UrovoBTPrinterUtil(context);
	}

	// 检查并开启蓝牙
	private void openDasBT() {
		if(null == mSmartPrint){
			mSmartPrint = new SmartPrint((Activity) context, mHandler,1);
		}
		// A non-zero DSIsLinkedBT result counts as Bluetooth already on; zero asks DSOpenBT to
		// switch it on. In printTsc, connectBTPrinter follows straight after either way.
		if (mSmartPrint.DSIsLinkedBT() != 0) {
			Logger.d(TAG, "蓝牙已经开启");
		} else {
			mSmartPrint.DSOpenBT(context);
			Logger.d(TAG, "开启蓝牙");
		}
	}

	/**
	 * Reads the ticket layout flags from preferences once. Later changes to those preferences do
	 * not reach an existing instance.
	 */
	private void initData() {
		// 是否配置显示店铺地址
		is_ticket_display_shop_address = PreferenceUtils.getPrefInt(context,
				"is_ticket_display_shop_address", 0);
		// 打印小票配置备注信息
		print_ticket_remark = PreferenceUtils.getPrefString(context,
				"print_ticket_remark", "");
		ticket_print_weixin_qrcode = PreferenceUtils.getPrefString(context,
				"ticket_print_weixin_qrcode", "");
		ticket_print_weibo_qrcode = PreferenceUtils.getPrefString(
				context, "ticket_print_weibo_qrcode", "");
		is_show_vip_info_baroque = PreferenceUtils.getPrefInt(
				context, "is_show_vip_info_baroque", 0);
		// 是否显示VIP信息
		is_ticket_display_vip_info = PreferenceUtils.getPrefInt(
				context, "is_ticket_display_vip_info", 0);
		ticket_display_styleno_itemcode = PreferenceUtils.getPrefInt(
				context, "ticket_display_styleno_itemcode", 0);
		num_sale_ticket_pda = PreferenceUtils.getPrefInt(context,
				"num_sale_ticket_pda", 1);
		billDeliveryReturnDtlDao = DbManager.getInstance(context).getDao(
				BillDeliveryReturnDtl.class);

		// TscDll reports to mUBHandler, while mSmartPrint reports to mHandler.
		TscDll = new SmartPrinter((Activity) context, mUBHandler, 0);

	}

	// 连接蓝牙打印机
	private void connectBTPrinter() {
		// Rejects a new connection from the moment a job's link is made until handlePrintTagShunt
		// has finished that job on the worker thread.
		if (mIsPrinting == true) {
			Toast.makeText(context.getApplicationContext(), context.getString(R.string.PrinterInUseRetry),
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			// Only devices that are already paired are checked; no discovery runs here.
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			Set<BluetoothDevice> deviceSet = adapter.getBondedDevices();
			if (deviceSet.size() > 0) { // 存在已经配对过的蓝牙设备
				boolean res = false;
				boolean isHave = false;

				// The loop stops at the first device whose name matches, whether or not the link
				// succeeds, so later matching devices are not tried. Example: a paired device
				// named bl50-1234 matches, because the comparison ignores case.
				for (Iterator iterator = deviceSet.iterator(); iterator
						.hasNext();) {
					BluetoothDevice device = (BluetoothDevice) iterator.next();
					String s1 = device.getName();
					if (!s1.regionMatches(true, 0, DEVICE_NAME, 0, 4)) // 判断蓝牙名称前四个字符是否为BL50
					{
						continue;
					}
					isHave = true;
					boolean isLinked = TscDll.DSLinkBT(device
							.getAddress()); // 根据地址连接蓝牙打印机
					if (isLinked) { // 连接上该蓝牙设备,不再进行配对查找
						res = true;
						mConnectedBluetoothName = device.getName();
						// Set on the calling thread before the job is queued, so a request that
						// arrives while the worker is still starting is already refused.
						mIsPrinting = true;
						// what is INIT_SUCCESS and arg1 is 3. mHandler switches on arg1, and its
						// case 3 starts handlePrintTagShunt on a worker.
						mHandler.obtainMessage(INIT_SUCCESS, 3, -1)
								.sendToTarget();
					}
					break;
				}

				// isHave false means paired devices exist but none match BL50. res false with
				// isHave true means the matching device did not link.
				if (!isHave) {
					ToastUtil.toasts(context, "PAD没有和优博讯蓝牙打印机进行配对！");
					return;
				}

				if (!res) // 配对的打印机没有连上
					ToastUtil.toasts(context, "PAD无法和优博讯蓝牙打印机进行连接！");
			} else { // 没有已配对的蓝牙设备
				Logger.d(TAG, "PAD没有和蓝牙打印机配对,请检查蓝牙连接情况并重试");
				ToastUtil.toasts(context, context.getString(R.string.CheckBluetoothConnection));
			}
		}
	}

	/**
	 * Every public print method calls this after storing its fields. The job itself starts only if
	 * connectBTPrinter links and posts to mHandler.
	 */
	private void printTsc() {
		if (null == mSmartPrint) {
			mSmartPrint = new SmartPrint((Activity) context, mHandler, 1);

		}
		openDasBT();
		connectBTPrinter();
	}

	private void handlePrintTagShunt() {
		// mIsPrinting is already set by connectBTPrinter when the link is made, and is cleared after
		// the Bluetooth link is closed. While it is set, connectBTPrinter refuses a new connection.
		mIsPrinting = true;

		// List branches print one label per bill. After each bill except the last, the toast says
		// sending is in progress; the last bill gets the complete message. Example: three bills
		// give two in-progress toasts and one complete toast.
		if (tagPosition == 1) {
			for (int i = 0; i < myList.size(); i++) {
				barcodePrint(myList.get(i));
				if (i == myList.size() - 1) {
					ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete),
							mHandler);
				} else {
					ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng),
							mHandler);
				}
			}
		} else if (tagPosition == 100004) {
			for (int i = 0; i < myList.size(); i++) {
				barcodeBoxPrint(myList.get(i));
				if (i == myList.size() - 1) {
					ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete),
							mHandler);
				} else {
					ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng),
							mHandler);
				}
			}
		} else if (tagPosition == 100001) {
			for (int i = 0; i < myList.size(); i++) {
				barcodeTMSPrint(myList.get(i));
				if (i == myList.size() - 1) {
					ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete),
							mHandler);
				} else {
					ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng),
							mHandler);
				}
			}
		} else if (tagPosition == 0) {
			// Single-bill branches draw transferBean once and report completion without checking a
			// result.
			barcodePrint(transferBean);
			ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
		} else if (tagPosition == 100002) {
			barcodeTMSPrint(transferBean);
			ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
		} else if (tagPosition == 100005) {
			barcodeBoxPrint(transferBean);
			ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete), mHandler);
		} else if (tagPosition == 6) {

			// Prints the whole ticket num_sale_ticket_pda times. Each copy shows its own success
			// or failure toast, based on the boolean from EPrintSaleList.
			for (int i = 0; i < num_sale_ticket_pda; i++) {
				boolean isSend = EPrintSaleList(salePrintDto, orderDtlList,
						orderPayWayList, customerCardsList);
				if (isSend) {
					ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete),
							mHandler);
				} else {
					ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail),
							mHandler);
				}
			}
		} else if (tagPosition == 100009) { // 退货TMS标签
			// A failing label shows the fail toast, and the loop goes on to the next bill.
			for (int i = 0; i < myReturnListBeans.size(); i++) {
				boolean result = barcodeReturnTMSPrint(myReturnListBeans.get(i));
				if (result) {
					if (i == myReturnListBeans.size() - 1) {
						ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete),
								mHandler);
					} else {
						ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentIng),
								mHandler);
					}
				} else {
					ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail),
							mHandler);
				}
			}
		} else if (tagPosition == 10) {
			// The test page reports the PrintText(3) result of printTest.
			boolean result = printTest();
			if (result) {
				ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentComplete),
						mHandler);
			} else {
				ToastUtil.toastsInThread(context, context.getString(R.string.PrintDataSentFail),
						mHandler);
			}
		} else if (tagPosition == 9 || tagPosition == 3) {
			// Builds a horizontal transfer document for each bill in myList. A SQLException is
			// caught per bill, so it skips only that bill's pages.
			for (int i = 0; i < myList.size(); i++) {
				try {

					// Writes the current bill into the transferBean field, so the address lookups
					// and print1 read the same bean.
					transferBean = myList.get(i);
					// Returns one row per item, box and size kind. The columns map in order onto
					// the setters below, and sum(sendOutQty) at index 7 is parsed with
					// Integer.valueOf. The last column joins size@quantity pairs with underscores,
					// for example 36@2_37@1.
					String strs1 = "SELECT itemNo,itemCode,itemName,brandName,boxNo,sizeKind,sizeNo,sum(sendOutQty),group_concat(sizeno || '@' || sendOutQty,'_')"
							+ "FROM billtransfer_wait_detail d WHERE d.billNo =? GROUP BY d.itemNo,d.boxNo,d.sizeKind";
					// Returns one row per size kind, holding size@kind pairs joined by
					// underscores. parseList keeps the size part of each pair and drops repeats.
					String strs2 = "SELECT  sizekind,group_concat(sizeno || '@' || sizeKind,'_') from billtransfer_wait_detail d WHERE d.billNo =?  GROUP BY sizekind";
					GenericRawResults<String[]> rawResults = transferDetailDtlDao
							.queryRaw(strs1, myList.get(i).getBillNo());
					GenericRawResults<String[]> rawResults2 = transferDetailDtlDao
							.queryRaw(strs2, myList.get(i).getBillNo());

					List<String[]> rDelReturnResults = rawResults.getResults();

					// The rows are read into a list before the result set is closed, so the loop
					// below does not depend on the open cursor.
					rawResults.close();

					List<TransferHorizontalPrintBean> horizontalPrintBeanList = new ArrayList<>();
					List<String> sizeKind = new ArrayList<>();
					for (String[] resultArray : rDelReturnResults) {
						TransferHorizontalPrintBean transferHorizontalPrintBean = new TransferHorizontalPrintBean();
						if (resultArray != null) {
							int j = 0;
							transferHorizontalPrintBean
									.setItemNo(resultArray[j++]);
							transferHorizontalPrintBean.setItemCode(resultArray[j++]);
							transferHorizontalPrintBean
									.setItemName(resultArray[j++]);
							transferHorizontalPrintBean
									.setBrandName(resultArray[j++]);
							transferHorizontalPrintBean.setBoxNo(resultArray[j++]);
							transferHorizontalPrintBean.setSizeKind(resultArray[j++]);
							transferHorizontalPrintBean.setSizeNo(resultArray[j++]);
							transferHorizontalPrintBean.setSendOutQtyNums(Integer
									.valueOf(resultArray[j++]));
							transferHorizontalPrintBean.setSizeData(resultArray[j++]);
							horizontalPrintBeanList.add(transferHorizontalPrintBean);
						}
					}

					List<TransferSizeDataBean> transferSizeDataBeanList = new ArrayList<>();
					for (String[] resultArray : rawResults2.getResults()) {
						TransferSizeDataBean transferSizeDataBean = new TransferSizeDataBean();
						if (resultArray != null) {
							int j = 0;

							transferSizeDataBean.setSizeKind(resultArray[j++]);
							transferSizeDataBean.setSizeNoAll(resultArray[j++]);
							transferSizeDataBeanList.add(transferSizeDataBean);
						}
					}

					if (shopDao == null) {
						shopDao = DbManager.getInstance(context).getDao(
								Shop.class);
					}
					// The sender address comes from Shop by shopNoFrom. A missing row leaves
					// fromAddress unchanged.
					Shop shop = shopDao.queryBuilder().selectColumns("address")
							.where()
							.eq("shopNo", transferBean.getShopNoFrom())
							.queryForFirst();
					if (shop != null) {
						transferBean.setFromAddress(shop.getAddress());
					}

					// Bill types 1317 and 1320 take the receiver address from Shop by shopNo; any
					// other type takes it from Store by storeNo.
					if (transferBean.getBillType() == 1317
							|| transferBean.getBillType() == 1320) {
						shop = shopDao.queryBuilder().selectColumns("address")
								.where().eq("shopNo", transferBean.getShopNo())
								.queryForFirst();
						if (shop != null) {
							transferBean.setToAddress(shop.getAddress());
						}
					} else {
						if (storeDao == null) {
							storeDao = DbManager.getInstance(context).getDao(
									Store.class);
						}
						Store store = storeDao.queryBuilder()
								.selectColumns("address").where()
								.eq("storeNo", transferBean.getStoreNo())
								.queryForFirst();
						if (store != null) {
							transferBean.setToAddress(store.getAddress());
						}
					}

					// A page holds 10 minus the number of size kinds rows, the same figure
					// transferHzDocumentPrint uses. The row count adds one for the grand total
					// line and is rounded up. Example: 15 detail rows and 2 kinds give 16 rows at
					// 8 per page, so 2 pages; 17 detail rows give 18, so 3 pages.
					int page = 1;
					int rowCount = horizontalPrintBeanList.size() + 1;// 明细行数加合计行
					int count = 10 - transferSizeDataBeanList.size();// 一页所需箱号数量
					int remainder = rowCount % count;
					int size = rowCount / count;
					page = size;
					if (remainder != 0) {
						page += 1;
					}
					// Passes the page count and page index so the right slice of rows is printed.
					// The condition below limits the complete toast to the last page of the last
					// bill.
					for (int j = 0; j < page; j++) {
						boolean isSuccess = transferHzDocumentPrint(
								transferBean, page, j, i, myList.size(),
								horizontalPrintBeanList, transferSizeDataBeanList);
						if (isSuccess) {
							if (i == myList.size() - 1 && j == page - 1) {
								ToastUtil.toastsInThread(context,
										context.getString(R.string.PrintDataSentComplete), mHandler);
							} else {
								ToastUtil.toastsInThread(context,
										context.getString(R.string.PrintDataSentIng), mHandler);
							}
						} else {
							ToastUtil.toastsInThread(context,
									context.getString(R.string.PrintDataSentFail), mHandler);
						}
					}
					sizeKind.clear();
					rDelReturnResults.clear();
					horizontalPrintBeanList.clear();
					transferSizeDataBeanList.clear();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} else if (tagPosition == 8 || tagPosition == 2) {

			// Same steps as the list branch, applied to the single transferBean, with list
			// position 0 of 1.
			try {
				// 统计各个箱号商品数量

				String strs1 = "SELECT itemNo,itemCode,itemName,brandName,boxNo,sizeKind,sizeNo,sum(sendOutQty),group_concat(sizeno || '@' || sendOutQty,'_')"
						+ "FROM billtransfer_wait_detail d WHERE d.billNo =? GROUP BY d.itemNo,d.boxNo,d.sizeKind";
				String strs2 = "SELECT  sizekind,group_concat(sizeno || '@' || sizeKind,'_') from billtransfer_wait_detail d WHERE d.billNo =?  GROUP BY sizekind";
				GenericRawResults<String[]> rawResults = transferDetailDtlDao
						.queryRaw(strs1, transferBean.getBillNo());
				GenericRawResults<String[]> rawResults2 = transferDetailDtlDao
						.queryRaw(strs2, transferBean.getBillNo());

				List<String[]> rDelReturnResults = rawResults.getResults();

				rawResults.close();

				List<TransferHorizontalPrintBean> horizontalPrintBeanList = new ArrayList<>();
				List<String> sizeKind = new ArrayList<>();
				for (String[] resultArray : rDelReturnResults) {
					TransferHorizontalPrintBean transferHorizontalPrintBean = new TransferHorizontalPrintBean();
					if (resultArray != null) {
						int j = 0;
						transferHorizontalPrintBean.setItemNo(resultArray[j++]);
						transferHorizontalPrintBean
								.setItemCode(resultArray[j++]);
						transferHorizontalPrintBean
								.setItemName(resultArray[j++]);
						transferHorizontalPrintBean
								.setBrandName(resultArray[j++]);
						transferHorizontalPrintBean.setBoxNo(resultArray[j++]);
						transferHorizontalPrintBean
								.setSizeKind(resultArray[j++]);
						transferHorizontalPrintBean.setSizeNo(resultArray[j++]);
						transferHorizontalPrintBean.setSendOutQtyNums(Integer
								.valueOf(resultArray[j++]));
						transferHorizontalPrintBean.setSizeData(resultArray[j++]);
						horizontalPrintBeanList.add(transferHorizontalPrintBean);
					}
				}

				List<TransferSizeDataBean> transferSizeDataBeanList = new ArrayList<>();
				for (String[] resultArray : rawResults2.getResults()) {
					TransferSizeDataBean transferSizeDataBean = new TransferSizeDataBean();
					if (resultArray != null) {
						int j = 0;

						transferSizeDataBean.setSizeKind(resultArray[j++]);
						transferSizeDataBean.setSizeNoAll(resultArray[j++]);
						transferSizeDataBeanList.add(transferSizeDataBean);
					}
				}

				if (shopDao == null) {
					shopDao = DbManager.getInstance(
							context).getDao(Shop.class);
				}
				Shop shop = shopDao.queryBuilder().selectColumns("address")
						.where()
						.eq("shopNo", transferBean.getShopNoFrom())
						.queryForFirst();
				if (shop != null) {
					transferBean.setFromAddress(shop.getAddress());
				}

				if (transferBean.getBillType() == 1317
						|| transferBean.getBillType() == 1320) {
					shop = shopDao.queryBuilder().selectColumns("address")
							.where().eq("shopNo", transferBean.getShopNo())
							.queryForFirst();
					if (shop != null) {
						transferBean.setToAddress(shop.getAddress());
					}
				} else {
					if (storeDao == null) {
						storeDao = DbManager.getInstance(
								context).getDao(Store.class);
					}
					Store store = storeDao.queryBuilder()
							.selectColumns("address").where()
							.eq("storeNo", transferBean.getStoreNo())
							.queryForFirst();
					if (store != null) {
						transferBean.setToAddress(store.getAddress());
					}
				}
				int page = 1;
				int rowCount = horizontalPrintBeanList.size() + 1;// 明细行数加合计行
				int count = 10 - transferSizeDataBeanList.size();// 一页所需箱号数量
				int remainder = rowCount % count;
				int size = rowCount / count;
				page = size;
				if (remainder != 0) {
					page += 1;
				}

				for (int j = 0; j < page; j++) {
					boolean isSuccess = transferHzDocumentPrint(transferBean,
							page, j, 0, 1, horizontalPrintBeanList,
							transferSizeDataBeanList);
					if (isSuccess) {
						// Only the final page of this bill gives the complete toast.
						if (j == page - 1) {
							ToastUtil.toastsInThread(context,
									context.getString(R.string.PrintDataSentComplete), mHandler);
						} else {
							ToastUtil.toastsInThread(context,
									context.getString(R.string.PrintDataSentIng), mHandler);
						}
					} else {
						ToastUtil.toastsInThread(context,
								context.getString(R.string.PrintDataSentFail), mHandler);
					}
				}

				sizeKind.clear();
				rDelReturnResults.clear();
				horizontalPrintBeanList.clear();
				transferSizeDataBeanList.clear();

			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

		// Runs after whichever branch ran, or none, so an unmatched tagPosition still releases the
		// printer.
		TscDll.DSCloseBT(); // 关闭蓝牙连接
		mIsPrinting = false;
	}

	// 毫米转英寸
	private double mm2inch(double mm) {
		// Example: 6 mm gives about 0.236 inch, the offset that print1 subtracts around thirdpos.
		return mm / 25.4d;
	}

	// 英寸转毫米
	private double inch2mm(double inch) {
		// Example: 0.19 inch, the document row pitch, gives 4.826 mm.
		return inch * 25.4d;
	}

	/**
	 * The fields set here are read later by barcodeReturnTMSPrint, through the 100009 branch of
	 * handlePrintTagShunt.
	 */
	@Override
	public void ReturnPrintTms(List<BillReturnListBean> list,
			HashMap<String, TmsLocation> map, int position) {
		if (isBusy()) {
			return;
		}
		myReturnListBeans = list;
		TmsMap = map;
		tagPosition = position;
		printTsc();
	}

	/**
	 * Feeds barcodeBoxPrint. Each bill in list needs an entry in map under its bill number.
	 */
	@Override
	public void transferPrintBox(List<TransferBean> list,
			HashMap<String, List<String[]>> map, int position) {
		if (isBusy()) {
			return;
		}
		myList = list;
		BoxMap = map;
		tagPosition = position;
		printTsc();
	}

	/**
	 * Sets only myList. Branches that also read TmsMap or BoxMap use whatever values those fields
	 * last held.
	 */
	@Override
	public void batchBarcodePrint(List<TransferBean> list, int position) {
		if (isBusy()) {
			return;
		}
		myList = list;
		tagPosition = position;
		printTsc();
	}

	/**
	 * Stores bills and their locations for barcodeTMSPrint, which reads TmsMap by bill number.
	 */
	@Override
	public void transferPrintTms(List<TransferBean> list,
			HashMap<String, TmsLocation> map, int position) {
		if (isBusy()) {
			return;
		}
		myList = list;
		TmsMap = map;
		tagPosition = position;
		printTsc();
	}

	/**
	 * The busy check comes before any field is written, so a running job keeps its inputs.
	 */
	@Override
	public void transferSinglePrintTms(TransferBean transferBean,
			HashMap<String, TmsLocation> map, int position, boolean isNotifyPrint) {
		if (isBusy()) {
			return;
		}
		this.transferBean = transferBean;
		this.isNotifyPrint = isNotifyPrint;

		TmsMap = map;
		tagPosition = position;
		printTsc();
	}

	@Override
	public void transferSinglePrintBox(TransferBean transferBean,
			HashMap<String, List<String[]>> map, int position, boolean isNotifyPrint) {
		if (isBusy()) {
			return;
		}
		this.transferBean = transferBean;
		this.isNotifyPrint = isNotifyPrint;
		BoxMap = map;
		tagPosition = position;
		printTsc();
	}

	/**
	 * Stores the ticket parts that EPrintSaleList reads on the worker thread.
	 */
	@Override
	public void localSaleListPrint(SalePrintDto salePrintDto,
			List<SalesDtlBean> orderDtlList,
			List<OrderPayWayBean> orderPayWayList,
			List<CustomerCards> customerCardsList, int position) {
		if (isBusy()) {
			return;
		}
		this.salePrintDto = salePrintDto;
		this.orderDtlList = orderDtlList;
		this.orderPayWayList = orderPayWayList;
		this.customerCardsList = customerCardsList;
		tagPosition = position;
		printTsc();
	}

	/**
	 * While a job runs on the worker thread, a new request must not overwrite the fields it reads.
	 */
	private boolean isBusy() {
		if (mIsPrinting) {
			Toast.makeText(context.getApplicationContext(), context.getString(R.string.PrinterInUseRetry),
					Toast.LENGTH_SHORT).show();
		}
		return mIsPrinting;
	}

	@Override
	public void PrintTest() {
		if (isBusy()) {
			return;
		}
		// Fixed position 10, which handlePrintTagShunt routes to printTest.
		tagPosition = 10;
		printTsc();

	}

	@Override
	public void transferSinglePrint(TransferBean transferBean, int position) {
		if (isBusy()) {
			return;
		}
		this.transferBean = transferBean;
		tagPosition = position;
		printTsc();
	}

	@Override
	public void notifySinglePrint(TransferBean transferBean, int position,
			boolean isNotifyPrint) {
		// Ignores isNotifyPrint and delegates to transferSinglePrint.
		transferSinglePrint(transferBean, position);
	}

	@Override
	public void onlineSaleGoodListPrint(List<GoodTagBean> list,
			int position) {
		// Templates this printer does not draw only show a toast. No connection is made and
		// mIsPrinting is left as it was.
		ToastUtil.toasts(context.getApplicationContext(), "此打印机未实现此模板!");
	}

	@Override
	public void SupplyGoodsPrint(SupplyGoodsDto supplyGoods,
			List<SupplyGoodsDetailDto> detailDtos,
			int position, boolean isNotifyPrint) {
		ToastUtil.toasts(context.getApplicationContext(), "此打印机未实现此模板!");

	}

	@Override
	public void BatchSupplyGoodsPrint(List<SupplyGoodsDto> supplyGoodsList,
			int position) {
		ToastUtil.toasts(context.getApplicationContext(), "此打印机未实现此模板!");
	}

	@Override
	public void GoodTagPrint(LocationBean locationBean, int position) {
		ToastUtil.toasts(context.getApplicationContext(), "此打印机未实现此模板!");
	}

	@Override
	public void ReturnPrint(List<BillReturnListBean> list, int position) {
		ToastUtil.toasts(context.getApplicationContext(), "此打印机未实现此模板!");

	}

	@Override
	public void PrintOutFactoryLabel(List<OutFactoryLableBean> list, int position) {
		ToastUtil.toasts(context.getApplicationContext(), "此打印机未实现此模板!");

	}

	/**
	 * 计算折扣
	 *
	 * @param big
	 *            吊牌价
	 * @param small
	 *            实际结算价格
	 */
	private String price2discount(BigDecimal big, BigDecimal small) {
		String discount = "";
		BigDecimal decimal1 = big;
		BigDecimal decimal2 = small;
		BigDecimal decimal3;
		BigDecimal deci4;
		// Equal prices, such as 100.00 and 100.00 whose difference is 0.00, give 100% before any
		// division.
		if (isZero(decimal1.subtract(decimal2).toString())) {
			discount = "100%";
		} else {
			// A settle price above the tag price makes the difference negative, so isZero fails
			// and this branch returns 0.
			if (decimal1.compareTo(decimal2) == -1) {
				discount = "0";
			} else {
				// The tag price must not be zero here. EPrintSaleList calls this only after isZero
				// has rejected the tag price.
				decimal3 = decimal2
						.divide(decimal1, 8, RoundingMode.HALF_UP);

				System.out.println("bd= " + decimal3);
				deci4 = new BigDecimal(100);

				// Converts through double and its toString, then splits the integer and fraction
				// parts at the dot. Example: 50.5 splits into 50 and 5; the one-digit fraction
				// keeps the whole string, giving 50.5%.
				String str_ds = "" + deci4.multiply(decimal3).doubleValue();
				String[] str_bd = str_ds.split("\\.");

				if (isZero("0." + str_bd[1])) {
					discount = str_bd[0] + "%";

				} else {
					if (str_bd[1].length() >= 2) {
						String last = str_bd[1].substring(0, 2);
						discount = str_bd[0] + "." + last + "%";

					} else {
						discount = str_ds + "%";
					}

				}

			}

		}
		return discount;
	}

	// 判断数值字符串是否为0
	private boolean isZero(String s) {
		boolean isZero = false;
		if (s.startsWith("0")) {
			if (s.contains(".")) {
				String[] str_b = s.split("\\.");
				if (str_b[1] != null) {
					byte[] b = str_b[1].getBytes();
					boolean temp = true;
					for (byte i : b) {
						System.out.println("b " + i);
						if (i != 0X30) {
							temp = false;
							break;
						}
					}
					isZero = temp;
				}
			} else {
				isZero = true;
			}

		}

		return isZero;
	}

	/**
	 * Scales the bitmap to w by h with a separate factor per axis, so the aspect ratio is not
	 * kept. Example: 200x100 scaled to 100x100 uses factors 0.5 and 1.0. Returns null for a null
	 * bitmap or when createBitmap throws.
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		Bitmap BitmapOrg = bitmap;
		Bitmap resizedBitmap = null;

		if (bitmap != null) {
			BitmapOrg = bitmap;
			try {
				int width = BitmapOrg.getWidth();
				int height = BitmapOrg.getHeight();
				int newWidth = w;
				int newHeight = h;

				float scaleWidth = ((float) newWidth) / width;
				float scaleHeight = ((float) newHeight) / height;

				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);

				resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,
						height, matrix, true);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resizedBitmap;
	}

	/**
	 * Draws one 60-long transfer label with a grid, a box-count template line, sender, receiver,
	 * weight, send date, bill-number Code128 and remark. The receiver is printed only for bill
	 * types 1317 (shop) and 1319 (store). The one-second sleep after PrintText(3) spaces out
	 * consecutive labels in the list branches.
	 */
	private void barcodePrint(TransferBean transferBean) {
		int dark = 10;
		TscDll.SetPageLength(60);
		TscDll.PrintText(2);
		TscDll.DSSetDirection(0);

		int ypos = 1;
		int thick1 = 2;
		// x moves the right border to 84 + (-15) = 69. The horizontal lines start at 2 and are 67
		// long, so they also end at 69.
		int x = -15;
		int thick2 = 2;
		TscDll.Print_HLine(0, 2, 4, 67, thick2);
		TscDll.Print_HLine(0, 2, 14, 67, thick2);
		// ypos 1 moves this rule and the weight and date row up by 1, to 20.5 and 30.5.
		TscDll.Print_HLine(0, 2, 21.5 - ypos, 67, thick1);
		TscDll.Print_HLine(0, 2, 29, 67, thick2);
		TscDll.Print_HLine(0, 2, 34, 67, thick1);
		TscDll.Print_HLine(0, 2, 39, 67, thick1);
		TscDll.Print_HLine(0, 2, 52, 67, thick1);
		TscDll.Print_HLine(0, 2, 57, 67, thick1);

		TscDll.Print_VLine(0, 2, 4, 53, thick1);
		TscDll.Print_VLine(0, 84.0 + x, 4, 53, thick1);
		TscDll.Print_VLine(0, 14, 14, 15, thick1);
		TscDll.Print_VLine(0, 14, 52, 5, thick1);
		TscDll.Print_VLine(0, 22, 29, 5, thick1);
		TscDll.Print_VLine(0, 42, 29, 5, thick1);

		int size15 = 0;
		TscDll.PrintText(0, dark, 11, 8, size15, 0,
				"第_ _箱  共_ _箱, 本箱数量_ _ ,总数_ _");

		TscDll.PrintText(0, dark, 4, 16, 0, 0, "发货方");// 发货方

		int size2 = 2;

		TscDll.PrintText(0, dark, 16, 16,
				size2, 0, transferBean.getShopNoFrom() + " "
						+ transferBean.getShopNameFrom());

		TscDll.PrintText(0, dark, 4, 24, 0,
				0, "收货方");

		if (transferBean.getBillType() == 1317) {
			TscDll.PrintText(0, dark, 16, 24,
					size2, 0,
					transferBean.getShopNo() + " "
							+ transferBean.getShopName());
		} else if (transferBean.getBillType() == 1319) {
			TscDll.PrintText(0, dark, 16, 24,
					size2, 0,
					transferBean.getStoreNo() + " "
							+ transferBean.getStoreName());
		}

		TscDll.PrintText(0, dark, 23, 31.5 - ypos, 0,
				0, "重量: ");// 重量

		// sendOutDate is read as epoch milliseconds and printed as a date only.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calender = Calendar.getInstance();
		calender.setTimeInMillis(transferBean.getSendOutDate());

		String sendDate = format.format(calender.getTime());
		TscDll.PrintText(0, dark, 43, 31.5 - ypos,
				size15, 0, "日期:" + sendDate);// 日期

		TscDll.PrintCode128(0, dark, 7, 40, 7.0, 2, 0, true, 0, transferBean.getBillNo() + "");// 条形码单号

		TscDll.PrintText(0, dark, 4, 53, size15, 0, "备注");

		// String.valueOf turns a null remark into "null", so this one test skips both a null
		// reference and the literal text null.
		if (!String.valueOf(transferBean.getSendOutRemark()).equals("null")) {
			TscDll.PrintText(0, dark, 18, 53, size2, 0,
					transferBean.getSendOutRemark() + "  ");// 备注
		}

		TscDll.PrintBelle(4, 6, 5, 4, 64, "转");
		TscDll.PrintText(3);
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	// TMS标签
	public void barcodeTMSPrint(TransferBean transferBean) {
		int dark = 10;
		TscDll.SetPageLength(60);
		TscDll.PrintText(2);
		TscDll.DSSetDirection(0);

		int ypos = 3;
		double[] xlines = { 3, 7, 70 };
		TscDll.Print_HLine(0, xlines[0], ypos, xlines[2] - xlines[0], 2);
		TscDll.Print_HLine(0, xlines[0], ypos + 55, xlines[2] - xlines[0], 2);
		TscDll.Print_VLine(0, xlines[0], ypos, ypos + 55 - ypos, 2);
		TscDll.Print_VLine(0, xlines[2], ypos, ypos + 55 - ypos, 2);
	    // ToQRCodeString must run first. Besides building the QR text, it stores the box count and
	    // brand number on the bean, and the box count line below reads that value. When it returns
	    // null, only the frame is drawn, and the method ends without PrintText(3) or the pause.
	    String QRCodeStr = ToQRCodeString(transferBean);

		if (QRCodeStr != null) {
			Bitmap bitmap = null;
			bitmap = PTKPrintUtil.createQRCode(QRCodeStr, 15);
			TscDll.DSZPLPrintImageWhite(7 - 2, 5, bitmap,
					bitmap.getWidth() / 8);
			int size1 = 3;
			TscDll.PrintText(0, dark, 20 + 7, 5, size1, 0, ""
					+ transferBean.getBrandNo().substring(0, 2));

			int size0 = 0;
			TscDll.PrintText(0, dark, 20 + 19, 5, size0, 0,
					transferBean.getSendOutConfirmDate());

			// Types 1317 and 1320 print the shop receiver with a size 3 marker. Every other type
			// prints the store receiver with size 2.
			if (transferBean.getBillType() == 1317
					|| transferBean.getBillType() == 1320) {
				size1 = 3;
				TscDll.PrintText(0, dark, 20 + 25, 9, size1, 0, "店转");
				TscDll.PrintText(0, dark, xlines[0] + 2, 23 + 7, size0, 0,
						"收：" + transferBean.getShopNo() + "-"
								+ transferBean.getShopName());
			} else {
				size1 = 2;
				TscDll.PrintText(0, dark, 20 + 25, 9, size1, 0, "店退");
				TscDll.PrintText(0, dark, xlines[0] + 2, 23 + 7, size0, 0,
						"收：" + transferBean.getStoreNo() + "-"
								+ transferBean.getStoreName());
			}
			// Both sides of the slash show the same total box count.
			TscDll.PrintText(0, dark, 20 + 7, 11, size0, 0,"箱数：" + transferBean.getBoxNums() + "/" + transferBean.getBoxNums());
			TscDll.PrintText(0, dark, 20 + 30, 13, size0, 0, transferBean.getLogisticsModeName());
			TscDll.PrintText(0, dark, 20 + 7, 14, size0, 0,"数量：" + transferBean.getSendOutQtys());

			// The location is looked up by bill number. A bill missing from TmsMap prints both
			// labels with no value.
			TmsLocation tmsLocation = TmsMap.get(transferBean.getBillNo());
			if (tmsLocation != null) {
				TscDll.PrintText(0, dark, 20 + 7, 17, size0, 0,
						"定位区："
								+ (TextUtils.isEmpty(tmsLocation.getLocateAreaName()) ? ""
										: tmsLocation.getLocateAreaName()));
				TscDll.PrintText(0, dark, 20 + 7, 20, size0, 0,
						"卸货点："
								+ (TextUtils.isEmpty(tmsLocation
										.getUnloadPointName()) ? "" : tmsLocation
										.getUnloadPointName()));
			} else {
				TscDll.PrintText(0, dark, 20 + 7, 17, size0, 0, "定位区：");
				TscDll.PrintText(0, dark, 20 + 7, 20, size0, 0, "卸货点：");
			}

			TscDll.PrintText(0, dark, xlines[0] + 2, 26, size0, 0,
					"发：" + transferBean.getShopNoFrom() + "-"
							+ transferBean.getShopNameFrom());// 发货方

			TscDll.PrintText(0, dark, xlines[0] + 2, 42 - 3, size0, 0, "单号：");// 单号

			TscDll.PrintCode128(0, dark, 17 - 3, 36, 7, 2, 0, true, 0,
					transferBean.getBillNo() + "");// 条形码单号

			if (TextUtils.isEmpty(transferBean.getSendOutRemark())) {
				TscDll.PrintText(0, dark, xlines[0] + 2, 54 - 3, size0, 0,"备注：");// 备注
			} else {
				TscDll.PrintText(0, dark, xlines[0] + 2, 54 - 3, size0, 0,"备注：" + transferBean.getSendOutRemark());// 备注
			}

			TscDll.PrintText(3);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 生成发货二维码信息
	 */
	private String ToQRCodeString(TransferBean transferBean) {
		StringBuilder QRCodeStringBuilder = new StringBuilder();
		try {
			QRCodeStringBuilder.append(transferBean.getBillNo() + ",");
			QRCodeStringBuilder.append(transferBean.getShopNoFrom() + ",");// 发货方
			if (transferBean.getBillType() != 1317 &&
					 transferBean.getBillType() != 1320) {
				QRCodeStringBuilder.append(transferBean.getStoreNo() + ",");// 收货仓库
				QRCodeStringBuilder.append("1308,");
			} else {
				QRCodeStringBuilder.append(transferBean.getShopNo() + ",");// 收货店铺
				QRCodeStringBuilder.append(transferBean.getBillType() + ",");
			}

			// queryForFirst yields null when the bill has no detail row. The brand read below then
			// throws, and the catch returns null, as it does for a brand shorter than two
			// characters.
			TransferDetailDtl transferDetailDtl = (TransferDetailDtl) transferDetailDtlDao
					.queryBuilder().where()
					.eq("billNo", transferBean.getBillNo()).queryForFirst();
			QRCodeStringBuilder.append(transferDetailDtl.getBrandNo()
					.substring(0, 2) + ",");// 品牌
			// Grouping by boxNo returns one row per distinct box, so the list size is the box
			// count.
			List<TransferDetailDtl> mTransferDetailDtlList = transferDetailDtlDao
					.queryBuilder().groupBy("boxNo").where()
					.eq("billNo", transferBean.getBillNo()).query();
			int boxNums = mTransferDetailDtlList.size();
			// Writes back to the caller's bean, and barcodeTMSPrint reads these values right
			// after.
			transferBean.setBoxNums(boxNums);
			transferBean.setBranNo(transferDetailDtl.getBrandNo());
			QRCodeStringBuilder.append(boxNums + ",");
			QRCodeStringBuilder.append(transferBean.getSendOutQtys() + "");

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return QRCodeStringBuilder.toString();
	}

	/**
	 * Prints one label per box entry stored in BoxMap for the bill. Each label repeats the grid,
	 * sender, receiver with its address from DbManager, bill total quantity, send date and remark.
	 * The one-second pause comes once after all boxes, not after each label.
	 */
	private void barcodeBoxPrint(TransferBean transferBean) {
		List<String[]> BoxMsg = BoxMap.get(transferBean.getBillNo());
		int dark = 10;
		int thick = 2;
		int size1 = 2;
		int size0 = 0;
		// Example: a bill with 3 entries prints [1]/[3]/..., [2]/[3]/... and [3]/[3]/... in list
		// order.
		for (int i = 0; i < BoxMsg.size(); i++) {
			TscDll.SetPageLength(60);
			int ypos = 1;
			TscDll.PrintText(2);
			TscDll.DSSetDirection(0);

			String[] Msg = BoxMsg.get(i);

			// 所有横黑线
			TscDll.Print_HLine(0, 3, 4, 66, thick);
			TscDll.Print_HLine(0, 3, 11, 66, thick);
			TscDll.Print_HLine(0, 3, 16, 66, thick);
			TscDll.Print_HLine(0, 3, 21, 66, thick);
			TscDll.Print_HLine(0, 3, 26, 66, thick);
			TscDll.Print_HLine(0, 3, 31, 66, thick);
			TscDll.Print_HLine(0, 3, 49, 66, thick);
			TscDll.Print_HLine(0, 3, 56, 66, thick);

			// 所有竖黑线
			TscDll.Print_VLine(0, 3, 4, 52, thick);
			TscDll.Print_VLine(0, 69, 4, 52, thick);
			TscDll.Print_VLine(0, 13, 4, 17, thick);
			TscDll.Print_VLine(0, 13, 26, 5, thick);
			TscDll.Print_VLine(0, 13, 49, 7, thick);
			TscDll.Print_VLine(0, 24, 21, 5, thick);
			TscDll.Print_VLine(0, 48, 4, 7, thick);
			TscDll.Print_VLine(0, 44, 21, 5, thick);

			TscDll.PrintText(0, dark, 14, 6, size0, 0, "单号:" + transferBean.getBillNo());

			TscDll.PrintText(0, dark, 50, 6, size0, 0,
					"[" + (i + 1) + "]/[" + BoxMsg.size() + "]/[" + Msg[1] + "]");

			TscDll.PrintText(0, dark, 4, 12, size0, 0, "发方");// 发货方


			TscDll.PrintText(0, dark, 14, 12, size1, 0,
					transferBean.getShopNoFrom() + " "
							+ transferBean.getShopNameFrom());

			TscDll.PrintText(0, dark, 4, 17, size0, 0, "收方");// 收货方

			// Only types 1317 and 1319 print a receiver and address; other types leave both blank.
			if (transferBean.getBillType() == 1317) {
				TscDll.PrintText(0, dark, 14, 17, size1, 0,
						transferBean.getShopNo() + " "+ transferBean.getShopName()); // 店铺名称
				// 收货店铺地址
				TscDll.PrintText(0, dark, 14, 28.5 - ypos, size1, 0, DbManager.getInstance(context).getShopAddresss(transferBean.getShopNo()));
			}else if(transferBean.getBillType() == 1319) {
				TscDll.PrintText(0, dark, 14, 17, size1, 0, transferBean.getStoreNo() + " " + transferBean.getStoreName()); // 仓库名称
				// 收货仓库地址
				TscDll.PrintText(0, dark, 14, 28.5 - ypos, size1, 0, DbManager.getInstance(context).getStoreAddress(transferBean.getStoreNo()));
			}
			TscDll.PrintText(0, dark, 4, 23.5 - ypos, size0, 0, "整单数量：" + transferBean.getSendOutQtys());
			TscDll.PrintText(0, dark, 25, 23.5 - ypos, size0, 0, "重量：");

			DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calender = Calendar.getInstance();
			calender.setTimeInMillis(transferBean.getSendOutDate());
			String sendDate = format.format(calender.getTime());
			TscDll.PrintText(0, dark, 45, 23.5 - ypos, size0, 0, "日期：" + sendDate);

			TscDll.PrintText(0, dark, 4, 28.5 - ypos, size0, 0, "地址");// 地址

			// Msg[0] becomes a Code128 barcode only when it is neither empty nor the text null.
			if(!TextUtils.isEmpty(Msg[0]) && !Msg[0].equals("null")) {
				TscDll.PrintCode128( 0, dark, 8, 34.5F - ypos, 7.0, 2, 0, true, 0, Msg[0]
				);
			}
			TscDll.PrintText(0, dark, 4, 51, size0, 0, "备注");// 备注
			// Both a null remark and the literal text null print only the label.
			if (transferBean.getSendOutRemark() != null && !String.valueOf(transferBean.getSendOutRemark()).equals("null")) {
				TscDll.PrintText(0, dark, 15, 51, 2, 0, transferBean.getSendOutRemark() + " ");
			}

			TscDll.PrintBelle(5, 5, 5, 4, 64, "转");
			TscDll.PrintText(3);
		}
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打印销售清单
	 */
	public boolean EPrintSaleList(SalePrintDto salePrintDto,
			List<SalesDtlBean> orderDtlList,
			List<OrderPayWayBean> orderPayWayList,
			List<CustomerCards> customerCardsList) {
		// Prints one sales ticket and returns the PrintText(3) result. It returns false without
		// printing when the DTO is null or the item list is null or empty.
		double usrHeadY = 48.0;
		int height_1 = 45; // 基础高度
		boolean rBoolean = false;
		if (salePrintDto != null && orderDtlList != null
				&& orderDtlList.size() > 0) {
			int sizeoflist = orderDtlList.size();
			final int goodsGap = 8;
			int size = sizeoflist;
			// The page length is set once before drawing: 45 plus 8 per item, plus a tail of 56.
			// The tail grows by 3 per remark line, 5 per shown card, and 30 when a QR text is set.
			// Example: 3 items with no extras give 45 + 24 + 56 = 125.
			int lengthTem = height_1 + goodsGap * size;
			boolean requestHead = true;
			int tempH = 56;
			if (!TextUtils.isEmpty(print_ticket_remark)
					&& !print_ticket_remark.equals("null")) {
				String remarkss[] = print_ticket_remark.split("。");
				if (remarkss.length > 0) {
					for (String ca : remarkss) {
						// A remark longer than 29 characters counts len/30 + 1 lines, matching the
						// 30-character chunks in EprintTail. Example: a 65-character remark adds 3
						// lines, so 9 units.
						if (ca.length() > 29) {
							for (int j = 0; j <= ca.length() / 30; j++) {
								tempH += 3;
							}
						} else {
							tempH += 3;
						}
					}
				}
			}
			if (is_show_vip_info_baroque == 1
					&& !ListUtils.isEmpty(customerCardsList)) {
				tempH += 5 * customerCardsList.size();
			}

			if (!FileUtil.isEmpty(ticket_print_weixin_qrcode)
					|| !FileUtil.isEmpty(ticket_print_weibo_qrcode)) {
				tempH += 30;
			}

			// This -11 matches the HeadY of -11 in EprintHead. It moves both the page end and the
			// first item row up when the order barcode is left out.
			if (is_ticket_display_order_no == 1) {
				final int HIGHTADUJS = 11;
				lengthTem = lengthTem - HIGHTADUJS;
				usrHeadY = usrHeadY - HIGHTADUJS;
			}

			TscDll.SetPageLength(lengthTem + tempH);
			for (int i = 0; i < sizeoflist; i++) {

				// requestHead makes the head print only before the first item.
				if (requestHead) {
					EprintHead(salePrintDto);
					requestHead = false;
				}

				if (ticket_display_styleno_itemcode == 0
						&& !FileUtil.isEmpty(orderDtlList.get(i).getStyleNo())) {
					// xPos -12 puts column 14 at 2. Each item takes two text rows: code, prices,
					// quantity and amount at usrHeadY, then colour-size and name at usrHeadY + 4.
					TscDll.PrintText(0, 10, 14 + xPos, usrHeadY, fontSize,
							fontface, orderDtlList.get(i).getStyleNo()); // 商品
				} else {
					TscDll.PrintText(0, 10, 14 + xPos, usrHeadY, fontSize,
							fontface, orderDtlList.get(i).getItemCode()); // 商品
				}

				if (!TextUtils.isEmpty(orderDtlList.get(i).getColorNo())) {
					TscDll.PrintText(0, 10, 14 + xPos, usrHeadY + 4, fontSize,
							fontface, orderDtlList.get(i).getColorNo() + "-"
									+ orderDtlList.get(i).getSizeNo());
				} else {
					TscDll.PrintText(0, 10, 14 + xPos, usrHeadY + 4, fontSize,
							fontface, orderDtlList.get(i).getSizeNo());
				}

				TscDll.PrintText(0, 10, 34 + xPos, usrHeadY + 4, fontSize,
						fontface, orderDtlList.get(i).getItemName());

				// A zero tag price prints -- for both price and discount, which also keeps
				// price2discount from dividing by zero.
				if (!isZero(orderDtlList.get(i).getTagPrice().toString())) {
					TscDll.PrintText(0, 10, 43 + xPos, usrHeadY, fontSize,
							fontface, orderDtlList.get(i).getTagPrice()
									.toString());// 牌价
					TscDll.PrintText(0, 10, 56 + xPos, usrHeadY, fontSize,
							fontface,
							price2discount(orderDtlList.get(i).getTagPrice(),
									orderDtlList.get(i).getSettlePrice()));// 折扣

				} else {
					TscDll.PrintText(0, 10, 43 + xPos, usrHeadY, fontSize,
							fontface, "--");// 牌价
					TscDll.PrintText(0, 10, 56 + xPos, usrHeadY, fontSize,
							fontface, "--");// 折扣
				}

				TscDll.PrintText(0, 10, 67 + xPos, usrHeadY, fontSize, fontface,
						orderDtlList.get(i).getQty().toString()); // 数量

				TscDll.PrintText(0, 10, 74 + xPos, usrHeadY, fontSize, fontface,
						orderDtlList.get(i).getAmount().toString()); // 金额

				// Advances 8.02 per item, in step with the 8 per item in the page length.
				usrHeadY += 8.02;
			}

			// tailPos passes the position just below the last item to EprintTail.
			tailPos = usrHeadY;
			EprintTail(salePrintDto, orderPayWayList, customerCardsList);
			rBoolean = TscDll.PrintText(3);
		}

		x = 1;
		y = 1;

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return rBoolean;
	}

	/**
	 * Draws the ticket tail below tailPos: totals, amount due, amount received, change, payments,
	 * print and entry times, shop address and phone, VIP line, card points table, remark lines and
	 * up to two QR codes. Offsets are measured from printHight. It grows by 13 and by the height
	 * of the card table before the remarks, so the later blocks move down.
	 */
	private void EprintTail(SalePrintDto salePrintDto,
			List<OrderPayWayBean> paywayList,
			List<CustomerCards> customerCardsList) {
		double printHight = tailPos;

		TscDll.Print_HLine(0, 12 + xPos, printHight, 82, 2);
		TscDll.PrintText(0, 10, 14 + xPos, printHight + 1.54 - 0.27, fontSize,
				fontface, "合计");
		TscDll.PrintText(0, 10, 66 + xPos, printHight + 1.27, fontSize, fontface,
				salePrintDto.getQty().toString());
		TscDll.PrintText(0, 10, 74 + xPos, printHight + 1.27, fontSize, fontface,
				salePrintDto.getAllAmount().toString());

		TscDll.PrintText(0, 10, 14 + xPos, printHight + 3.8 + 1.28, fontSize,
				fontface, "应收");
		TscDll.PrintText(0, 10, 74 + xPos, printHight + 3.8 + 1.28, fontSize,
				fontface, salePrintDto.getAllAmount().toString());

		TscDll.PrintText(0, 10, 14 + xPos, printHight + 3.8 + 5.09, fontSize,
				fontface, "实收");
		TscDll.PrintText(0, 10, 74 + xPos, printHight + 3.8 + 5.09, fontSize,
				fontface, salePrintDto.getAmount().toString());

		TscDll.PrintText(0, 10, 14 + xPos, printHight + 3.8 + 8.9, fontSize,
				fontface, "找零");
		TscDll.PrintText(0, 10, 74 + xPos, printHight + 3.8 + 8.9, fontSize,
				fontface, salePrintDto.getRemainAmount().toString());

		TscDll.PrintText(0, 10, 14 + xPos, printHight + 21 - 1.95, fontSize,
				fontface, "收款明细：");
		TscDll.Print_HLine(0, 12 + xPos, printHight + 17.78, 82, 2);

		// linkList is a shared field. Clearing it here keeps payment entries from an earlier
		// ticket out of this one.
		linkList.clear();

		if (paywayList != null && paywayList.size() > 0) {
			for (int i = 0; i < paywayList.size(); i++) {
				String strpay = paywayList.get(i).getPayName() + ":"
						+ paywayList.get(i).getAmount();
				linkList.add(strpay);
			}
			// Payments start at 27, and each next entry moves right 1.5 per GB2312 byte: two bytes
			// per Chinese character, one per ASCII character. Example: 现金:100 is 8 bytes, so the
			// next entry starts 12 further right.
			double midWidth = 13 + 14;
			try {
				for (int j = 0; j < linkList.size(); j++) {
					TscDll.PrintText(0, 10, midWidth + xPos, printHight + 21 - 1.95, fontSize, fontface, linkList.get(j));
					midWidth += linkList.get(j).getBytes("GB2312").length * 1.5;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		TscDll.PrintText(0, 10, 14 + xPos, printHight + 29.21, fontSize, fontface, "打印："
				+ DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));

		TscDll.PrintText(0, 10, 54 + xPos, printHight + 29.21, fontSize, fontface, "输单："+ salePrintDto.getCreateTime());
		if (is_ticket_display_shop_address == 0) {
			String shopAddress = PreferenceUtils.getPrefString(context, "shopAddress", "");
			String shopTel = PreferenceUtils.getPrefString(context, "shopTel", "");
			TscDll.PrintText(0, 10, 14 + xPos, printHight + 32.258, fontSize,
					fontface, shopAddress);
			if(!TextUtils.isEmpty(shopTel) && !shopTel.equals("null")){
				TscDll.PrintText(0, 10, 14 + xPos, printHight + 35.56, fontSize,
						fontface, "Tel:" + shopTel);
			}
		}
		if (is_ticket_display_vip_info == 1
				&& !FileUtil.isEmpty(salePrintDto.getVipNo())) {
			// Points are the integer parts of base score and promotion score added together.
			// Example: 12.5 and 3.9 give 12 + 3 = 15.
			TscDll.PrintText(
					0,
					10,
					14 + xPos,
					printHight + 22.86,
					fontSize,
					fontface,
					"卡："
							+ salePrintDto.getVipNo()
							+ "  本次积分："
							+ (salePrintDto.getBaseScore().intValue() + salePrintDto
									.getProScore().intValue()) + "  卡级别："
							+ salePrintDto.getWildcardName());
		}
		// Moves the reference down by 13 for every block after the VIP line.
		printHight = printHight + 13;

		if (is_show_vip_info_baroque == 1 && !ListUtils.isEmpty(customerCardsList)) {
			printHight = printHight + 0.4;
			TscDll.PrintText(0, 10, 45 + xPos, printHight + 21 - 1.95, fontSize,
					fontface, "会员积分信息");
			TscDll.PrintText(0, 10, 16 + xPos, printHight + 24.13,
					fontSize, fontface, "品牌名称");
			TscDll.PrintText(0, 10, 45 + xPos, printHight + 24.13,
					fontSize, fontface, "累计积分");
			TscDll.PrintText(0, 10, 76 + xPos, printHight + 24.13,
					fontSize, fontface, "有效积分");
			// Card rows start at 27.94 and step by 3.556. After the loop, 25.4 is taken off and
			// the rest added to printHight. Example: 2 cards leave printH at 35.052, so printHight
			// grows by 9.652 on top of the 0.4.
			double printH = 27.94;

			for (CustomerCards card : customerCardsList) {
				TscDll.PrintText(0, 10, 16 + xPos, printHight + printH, fontSize, fontface, card.getBrandName());
				TscDll.PrintText(0, 10, 45 + xPos, printHight + printH, fontSize, fontface, card.getRemainIntegral() + "");
				TscDll.PrintText(0, 10, 76 + xPos, printHight + printH, fontSize, fontface, card.getAccumulatedIntegral() + "");
				printH = printH + 3.556;
			}

			printH = printH - 25.4;
			printHight = printHight + printH;
		}

		// printH measures the remark block, so the QR codes below are placed after it; without
		// remarks it stays at 1.0.
		double printH = 0.0;

		printH = printH + 1.0;

		if (!TextUtils.isEmpty(print_ticket_remark) && !print_ticket_remark.equals("null")) {
			String remarks[] = print_ticket_remark.split("。");

			if (remarks.length > 0) {
				// h is in inches. It starts at 2 mm (about 0.079 inch) and gains 3 mm per printed
				// line; each line sits at printHight + (1.1 + h) * 25.4 mm.
				double h = 0.0;
				h = h + mm2inch(2);
				TscDll.PrintText(0, 10, 44 + xPos, printHight + printH + 25.4, fontSize,
						fontface, "特别提示");
				for (String ca : remarks) {
					// Example: a 65-character remark prints characters 0-29 and 30-59, each
					// followed by a 3 mm step, then 60-64 as the last chunk.
					if (ca.length() > 29) {
						// 每行最多30个字符
						for (int j = 0; j <= ca.length() / 30; j++) {
							if ((j + 1) * 30 >= ca.length()) {
								TscDll.PrintText(0, 10, 13 + xPos, printHight + (1.1 +
												h) * 25.4, fontSize, fontface,
										ca.substring(j * 30, ca.length()));
							} else {
								TscDll.PrintText(0, 10, 13 + xPos, printHight + (1.1 +
												 h) * 25.4, fontSize, fontface,
										ca.substring(j * 30, (j + 1) * 30));
								h = h + mm2inch(3);
							}
						}
					} else {
						TscDll.PrintText(0, 10, 13 + xPos, printHight + (1.1 +
										 h) * 25.4, fontSize, fontface, ca);
					}
					h = h + mm2inch(3);
					// Converts h back to millimetres, so the QR blocks start after the last remark
					// line.
					printH = h * 25.4;
				}
			}
		}

		// 二维码
		if (!TextUtils.isEmpty(ticket_print_weixin_qrcode)
				&& !ticket_print_weixin_qrcode.equals("null")) {
			Bitmap bitmap = PTKPrintUtil.createQRCode(ticket_print_weixin_qrcode, 20);
			if (bitmap != null) {
				TscDll.PrintText(0, 10, 20 + xPos, printHight + printH + 24.4 +
								 6.08, fontSize, fontface, "店铺微信二维码");
				TscDll.DSZPLPrintImageWhite(19 + xPos, printHight + printH + 27.4 +
											6.128, bitmap, 20);
			}
		}

		if (!TextUtils.isEmpty(ticket_print_weibo_qrcode)
				&& !ticket_print_weibo_qrcode.equals("null")) {
			Bitmap bitmap = PTKPrintUtil.createQRCode(ticket_print_weibo_qrcode, 20);
			if (bitmap != null) {
				TscDll.PrintText(0, 10, 57 + xPos, printHight + printH + 24.4 +
								 6.08, fontSize, fontface, "店铺微博二维码");
				TscDll.DSZPLPrintImageWhite(56 + xPos, printHight + printH + 27.4 +
											6.128, bitmap, 20);
			}
		}

	}

	/**
	 * Shared sales ticket layout state. fontface and fontSize go to every ticket text call,
	 * tailPos is handed from EPrintSaleList to EprintTail, and xPos is a -12 shift added to every
	 * ticket x position.
	 */
	int fontface = 0;
	int x = 1;
	int y = 1;
	LinkedList<String> linkList = new LinkedList<>();
	double tailPos = 0;
	double xPos = -12.0;
	final int darkness = 10;

	/**
	 * Draws the ticket head: shop name centred, either the order-number Code128 or a HeadY shift
	 * of -11, then order number, trade date, business type and assistant. The column titles sit
	 * between two rules at HeadY + 43 and HeadY + 47.
	 */
	private void EprintHead(SalePrintDto salePrintDto) {

		TscDll.PrintText(2);
		TscDll.DSSetDirection(0);
		if (!TextUtils.isEmpty(salePrintDto.getShopName())
				&& !salePrintDto.getShopName().equals("null")) {
			TscDll.PrintCenterTextInCell(0, 10, 0, 18, 72, 0, fontface,
					salePrintDto.getShopName());
		}

		// HeadY is written only in this branch. It holds 0 until a head is printed with the option
		// on, and -11 from then on for this instance.
		if (is_ticket_display_order_no == 1) {
			int hightadjs = -11;
			HeadY = hightadjs;
		} else {
			TscDll.PrintCode128(0, 10, 15, 22, 8, 2, 0, true, 0,
					salePrintDto.getOrderNo());
		}
		TscDll.PrintText(0, 10, 14 + xPos, HeadY + 35, fontSize, fontface, "单号： " + salePrintDto.getOrderNo());
		TscDll.PrintText(0, 10, 14 + xPos, HeadY + 39, fontSize, fontface, "交易日： " + salePrintDto.getOutDate());

		if (!TextUtils.isEmpty(salePrintDto.getBusinessTypeStr())
				&& !salePrintDto.getBusinessTypeStr().equals("null")) {
			TscDll.PrintText(0, 10, 54 + xPos, HeadY + 35, fontSize, fontface,
					"    类型： " + salePrintDto.getBusinessTypeStr());
		} else {
			TscDll.PrintText(0, 10, 54 + xPos, HeadY + 35, fontSize, fontface,
					"    类型： ");
		}

		TscDll.PrintText(0, 10, 44 + xPos, HeadY + 39, fontSize, fontface,
				"营业员： " + salePrintDto.getAssistantName());
		TscDll.Print_HLine(0, 12 + xPos, HeadY + 43, 82, 2);

		// 产品、牌价、折扣、数量、金额
		TscDll.PrintText(0, 10, 14 + xPos, HeadY + 44, fontSize, fontface, "产品");// 产品

		TscDll.PrintText(0, 10, 43 + xPos, HeadY + 44, fontSize, fontface, "牌价");// 牌价

		TscDll.PrintText(0, 10, 56 + xPos, HeadY + 44, fontSize, fontface, "折扣");// 折扣

		TscDll.PrintText(0, 10, 66 + xPos, HeadY + 44, fontSize, fontface, "数量");// 数量

		TscDll.PrintText(0, 10, 74 + xPos, HeadY + 44, fontSize, fontface, "金额");// 金额

		TscDll.Print_HLine(0, 12 + xPos, HeadY + 47, 82, 2);

	}

	/**
	 * Transfer document layout state. print1 sets thirdpos, forthpos, fivepos and typestart, and
	 * transferHzDocumentPrint reads them back. typesend (number of size kinds) and typecolmax
	 * (most sizes in one kind) are set before print1 runs. yPoschange, 0.58 inch, shifts first
	 * coordinates across the document.
	 */
	int HeadY = 0;
	int intemp = 0;
	int fontSize = 2;
	int typesend = 0;
	int datarow = 0;
	int typecolmax = 0;
	double thirdpos = 0;
	double forthpos = 0;
	double fivepos = 0;
	double typestart = 0;
	double yPoschange = 0.58;
	int HzfontSize = 0;

	/**
	 * Prints one page of the horizontal transfer document and returns the PrintText(3) result. It
	 * counts size kinds and sizes, lets print1 draw the frame and fixed fields, then prints the
	 * size headers, this page's detail rows and, on the last page, the grand total. Page p starts
	 * at row (10 - kinds) * p. Example: 2 kinds and page index 1 cover rows 8 to 15.
	 */
	private boolean transferHzDocumentPrint(TransferBean transferBean,
			int pageNum, int presentPage, int currentNumInList,
			int dataSizeOfList,
			List<TransferHorizontalPrintBean> horizontalBeanList,
			List<TransferSizeDataBean> sizeDataBeanList) {
		boolean printRes = false;
		thirdpos = 0;
		typecolmax = 0;
		Map<String, List<String>> kindSize = new HashMap<>();
		// typecolmax becomes the largest number of distinct sizes in any kind; print1 uses it to
		// lay out the columns.
		for (int i = 0; i < sizeDataBeanList.size(); i++) {
			if (typecolmax < parseList(sizeDataBeanList.get(i).getSizeNoAll())
					.size()) {
				typecolmax = parseList(sizeDataBeanList.get(i).getSizeNoAll())
						.size();
			}
			kindSize.put(sizeDataBeanList.get(i).getSizeKind(),
					parseList(sizeDataBeanList.get(i).getSizeNoAll()));
		}
		// typesend ends equal to the number of size kinds.
		typesend = 0;
		for (int i = 0; i < sizeDataBeanList.size(); i++)
			typesend++;
		intemp = 0;

		int x = 3;
		// print1 must run before the loops below, because it sets typestart, thirdpos, forthpos
		// and fivepos.
		print1(transferBean);// 打印表头和表格

		TscDll.PrintText(0, dark, 4, inch2mm(9), HzfontSize, 0, "共"
				+ pageNum + "页" + "  当前第" + (presentPage + 1) + "页");// 全部页数和当前页数

		// The header's first coordinate starts at 2.66 - 0.58 - 2 mm, about 2.0 inch, and drops
		// 0.19 inch per kind. Kinds take one header row each, in the HashMap's key order.
		double yPos = 2.66 - yPoschange;
		yPos += -mm2inch(2);
		for (String kind : kindSize.keySet()) {
			int z = 0;
			TscDll.PrintText(0, dark, inch2mm(yPos) + x,
					inch2mm(typestart - 0.4 + 0.1), HzfontSize, 0, kind);
			// Each size sits 0.4 inch after the previous one, and its position is saved to
			// preferences under kind + size. The detail rows read it back to put that size's
			// quantity in the same column. Example: kind A with sizes 36 and 37 stores A36 at
			// typestart + 0.1 and A37 at typestart + 0.5.
			for (int n = 0; n < kindSize.get(kind).size(); n++) {
				z += 1;
				TscDll.PrintText(0, dark, inch2mm(yPos) + x,
						inch2mm(typestart - 0.4 + 0.1 + 0.4 * z), HzfontSize,
						0, kindSize.get(kind).get(n));
				// 记录每个尺码所在的位置
				PreferenceUtils.setPrefString(context,
						kind + kindSize.get(kind).get(n),
						"" + (typestart - 0.4 + 0.1 + 0.4 * z));
			}
			yPos -= 0.19;

		}
		// Detail rows start below the kind header rows, at 2.85 - 0.19 per kind - 0.58 - 2 mm.
		// Example: 2 kinds give about 1.81 inch.
		double yPos1 = 2.85 - 0.19 * typesend - yPoschange;
		yPos1 += -mm2inch(2);
		// The last page runs to the end of the list, so a short final page works. Earlier pages
		// print exactly 10 - kinds rows.
		if (pageNum - 1 == presentPage) {
			for (int c = (10 - typesend) * presentPage; c < horizontalBeanList
					.size(); c++) {
				try {
					TscDll.PrintText(0, dark, inch2mm(yPos1 - 0.19) + 2,
							inch2mm(0.2), HzfontSize, 0,
							horizontalBeanList.get(c).getItemCode());

					// Centres the item name between the code and brand columns, using half the
					// free width left after 1.5 mm (0.0590551 inch) per GB2312 byte of the name.
					TscDll.PrintText(
							0,
							dark,
							inch2mm(yPos1 - 0.19) + 2,
							inch2mm(1.55
									+ (thirdpos - 1.45 - 0.7 - 0.05905511811023623
											* horizontalBeanList.get(c)
													.getItemName()
													.getBytes("GB2312").length) / 2),
							HzfontSize, 0, horizontalBeanList.get(c)
									.getItemName());

					TscDll.PrintText(0, dark, inch2mm(yPos1 - 0.19) + 2,
							inch2mm(thirdpos + 0.1), HzfontSize, 0,
							horizontalBeanList.get(c).getBrandName());

					if (!TextUtils.isEmpty(horizontalBeanList.get(c).getBoxNo())
							&& !horizontalBeanList.get(c).getBoxNo().equals("null")) {
						TscDll.PrintText(0, dark, inch2mm(yPos1 - 0.19) + 2,
								inch2mm(forthpos + 0.05), HzfontSize, 0,
								horizontalBeanList.get(c).getBoxNo());
					}

					TscDll.PrintText(0, dark, inch2mm(yPos1 - 0.19) + 2,
							inch2mm(fivepos + 0.1), HzfontSize, 0,
							horizontalBeanList.get(c).getSizeKind());

					Map<String, String> transtSizeMap = parseSizeList(horizontalBeanList
							.get(c).getSizeData());
					double dataStart = typestart + 0.1;
					// A size whose kind + size key was not saved by the header loop reads back as
					// an empty string. Double.valueOf then throws NumberFormatException, and the
					// catch skips the rest of that row, including its row step.
					for (String size : transtSizeMap.keySet()) {
						TscDll.PrintText(
								0,
								dark,
								inch2mm(yPos1 - 0.19) + 2,
								inch2mm(Double.valueOf(PreferenceUtils
										.getPrefString(context, horizontalBeanList
												.get(c).getSizeKind()
												+ size, ""))),
								HzfontSize, 0, transtSizeMap.get(size) + "");
					}
					transtSizeMap.clear();

					TscDll.PrintText(0, dark, inch2mm(yPos1 - 0.19) + 2,
							inch2mm(9.65), HzfontSize, 0,
							horizontalBeanList.get(c).getSendOutQtyNums() + "");
					yPos1 -= 0.19;

				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		} else {
			// Earlier pages offset the first coordinate by +3 instead of +2 and put the item code
			// at 0.35 instead of 0.2. Otherwise each row is drawn as on the last page.
			for (int c = (10 - typesend) * presentPage; c < (10 - typesend)
					* (presentPage + 1); c++) {

				try {
					TscDll.PrintText(0, dark, inch2mm(yPos1 - 0.19) + x,
							inch2mm(0.35), HzfontSize, 0,
							horizontalBeanList.get(c).getItemCode());

					TscDll.PrintText(
							0,
							dark,
							inch2mm(yPos1 - 0.19) + x,
							inch2mm(1.55
									+ (thirdpos - 1.45 - 0.7 - 0.05905511811023623
											* horizontalBeanList.get(c)
													.getItemName()
													.getBytes("GB2312").length) / 2),
							HzfontSize, 0, horizontalBeanList.get(c)
									.getItemName());

					TscDll.PrintText(0, dark, inch2mm(yPos1 - 0.19) + x,
							inch2mm(thirdpos + 0.1), HzfontSize, 0,
							horizontalBeanList.get(c).getBrandName());

					if (!TextUtils.isEmpty(horizontalBeanList.get(c).getBoxNo())
							&& !horizontalBeanList.get(c).getBoxNo().equals("null")) {
						TscDll.PrintText(0, dark, inch2mm(yPos1 - 0.19) + x,
								inch2mm(forthpos + 0.05), HzfontSize, 0,
								horizontalBeanList.get(c).getBoxNo());
					}

					TscDll.PrintText(0, dark, inch2mm(yPos1 - 0.19) + x,
							inch2mm(fivepos + 0.1), HzfontSize, 0,
							horizontalBeanList.get(c).getSizeKind());

					Map<String, String> transtSizeMap = parseSizeList(horizontalBeanList
							.get(c).getSizeData());
					for (String size : transtSizeMap.keySet()) {
						TscDll.PrintText(
								0,
								dark,
								inch2mm(yPos1 - 0.19) + x,
								inch2mm(Double.valueOf(PreferenceUtils
										.getPrefString(context, horizontalBeanList
												.get(c).getSizeKind()
												+ size, ""))),
								HzfontSize, 0, transtSizeMap.get(size) + "");
					}
					transtSizeMap.clear();

					TscDll.PrintText(0, dark, inch2mm(yPos1 - 0.19) + x,
							inch2mm(9.65), HzfontSize, 0,
							horizontalBeanList.get(c).getSendOutQtyNums() + "");
					yPos1 -= 0.19;

				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
		}

		// The grand total prints one row below the last detail row of the final page.
		if (presentPage == pageNum - 1) {
			TscDll.PrintText(0, dark, inch2mm(yPos1 - 0.19) + x,
					inch2mm(0.65), HzfontSize, 0, "总合计："
							+ transferBean.getSendOutQtys());
		}

		kindSize.clear();
		printRes = TscDll.PrintText(3);
		try {
			// Waits two seconds, longer than the one-second pause after labels, before the next
			// page or bill.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return printRes;

	}

	/**
	 * Draws the fixed parts of a document page: a 330-long page in direction 1, the grid, column
	 * titles, the title with the bill number, sender, receiver, dates, order units, a QR code of
	 * the bill number and a block of footer fields. It also sets thirdpos, forthpos, fivepos and
	 * typestart, which transferHzDocumentPrint uses to place each row.
	 */
	private void print1(TransferBean transferBean) {
		TscDll.SetPageLength(330);
		TscDll.PrintText(2);
		TscDll.DSSetDirection(1);
		int width = 12;
		int lineLen = 252;
		int thick = 2;
		int x = 3;
		int size = 2;
		int size2 = 3;

		// 竖线，表格边框和尺码区分隔线加粗

		for (int i = 1; i < width; i++) {
			// Lines sit at 0.64 + 0.19 i - 0.58 inch for i from 1 to 11. The outer line and the
			// line at 11 - typesend, which sets off the size kind rows, are thicker. Example: 2
			// kinds thicken i 9 and 11, and i 1 sits at 0.25 inch, which is 6.35 mm.
			if (i == width - 1 || i == width - 1 - typesend) {
				TscDll.Print_VLine(0, inch2mm(0.64 + 0.190 * i - yPoschange),
						inch2mm(0.15),
						lineLen,
						thick + 1);
			} else {
				TscDll.Print_VLine(0, inch2mm(0.64 + 0.190 * i - yPoschange),
						inch2mm(0.15),
						lineLen, thick);
			}
		}

		TscDll.Print_HLine(0, inch2mm(0.83 - yPoschange), inch2mm(0.15), 48,
				2 + 1);
		// Shortened by 0.19 inch per kind beyond the first, cut to whole millimetres. Example: 2
		// kinds give 48 - 4 = 44.
		TscDll.Print_HLine(0, inch2mm(0.83 - yPoschange), inch2mm(1.45),
				(48 - (int) inch2mm(0.19 * (typesend - 1))), 2);

		thirdpos = 0;
		// Columns are laid out right to left from 8.35 inch. Room is kept for typecolmax + 1 size
		// columns of 0.4 inch, the 0.7 inch brand column and 6 mm. Example: 5 sizes give thirdpos
		// 5.014, forthpos 5.95, fivepos 7.05 and typestart 7.45, size lines at 7.85 to 9.05, then
		// fixed lines at 9.55 and 10.05.
		thirdpos = 8.35 - (typecolmax + 1) * 0.4 - 0.7
				- mm2inch(6);

		TscDll.Print_HLine(0, inch2mm(0.83 - yPoschange),
				inch2mm(thirdpos), 48
						- (int) inch2mm(0.19 * (typesend - 1)), 2);

		forthpos = thirdpos + 0.7 + mm2inch(6);
		TscDll.Print_HLine(0, inch2mm(0.83 - yPoschange),
				inch2mm(forthpos), 48
						- (int) inch2mm(0.19 * (typesend - 1)), 2);

		fivepos = forthpos + 1.1;
		TscDll.Print_HLine(0, inch2mm(0.83 - yPoschange),
				inch2mm(fivepos), 48, 2);

		typestart = fivepos + 0.4;

		TscDll.Print_HLine(0, inch2mm(0.83 - yPoschange),
				inch2mm(typestart), 48, 2);// 尺码

		// typecolmax - 1 inner lines split the size area into typecolmax columns.
		for (int i = 0; i < typecolmax - 1; i++) {
			TscDll.Print_HLine(0, inch2mm(0.83 - yPoschange),
					inch2mm(typestart + (i + 1) * 0.4), 48, 2);// 尺码
		}

		TscDll.Print_HLine(0, inch2mm(0.83 - yPoschange), inch2mm(9.55), 48,
				2);

		TscDll.Print_HLine(0, inch2mm(0.83 - yPoschange), inch2mm(10.05), 48,
				2);

		double yPos = 2.66 - 0.19 * typesend + 0.1 - yPoschange;
		TscDll.PrintText(0, dark, inch2mm(yPos) + x, inch2mm(0.65), HzfontSize,
				0, "商品编码");
		TscDll.PrintText(0, dark, inch2mm(yPos) + x,
				inch2mm(2.15 + (thirdpos - 1.45 - mm2inch(12)) / 2), HzfontSize,
				0, "商品名称");
		TscDll.PrintText(0, dark, inch2mm(yPos) + x, inch2mm(thirdpos + 0.2),
				HzfontSize, 0, "品牌");
		TscDll.PrintText(0, dark, inch2mm(yPos) + x, inch2mm(forthpos + 0.45),
				HzfontSize, 0, "箱号");
		TscDll.PrintText(0, dark, inch2mm(yPos) + x, inch2mm(9.7), HzfontSize,
				0, "合计");

		TscDll.PrintText(0, dark, inch2mm(3.23 - yPoschange) + size,
				inch2mm(3.4), size2, 0,
				"转货单[" + transferBean.getBillNo() + "]");// 标题

		// Only types 1317 and 1319 print a receiver line.
		if (transferBean.getBillType() == 1317) {
			TscDll.PrintText(
					0,
					dark,// 收货方
					inch2mm(3.04 - yPoschange - mm2inch(6)) + size,
					inch2mm(0.2),
					HzfontSize,
					0,
					"收货方："
							+ transferBean.getShopNo()
							+ transferBean.getShopName());
		} else if (transferBean.getBillType() == 1319) {
			TscDll.PrintText(0, dark,// 收货方
					inch2mm(3.04 - yPoschange - mm2inch(6)) + size,
					inch2mm(0.2), HzfontSize, 0, "收货方："
							+ transferBean.getStoreNo() + " "
							+ transferBean.getStoreName());
		}

		TscDll.PrintText(0, dark, inch2mm(3.23 - yPoschange - mm2inch(6)) + size,
				inch2mm(0.2), HzfontSize, 0, "发货方：" +
							transferBean.getShopNoFrom() + transferBean.getShopNameFrom()); // 发货方


		TscDll.PrintCode128(0, dark, 71, (float) inch2mm(0.2), 5, 2, 0, true, 0, transferBean.getBillNo() + "");// 条形码单号

		TscDll.PrintText(0, dark, inch2mm(3.23 - yPoschange - mm2inch(6)) + size,
				inch2mm(4.5), HzfontSize, 0,
				"发货日期：" + DateUtil.toDatebyDay(transferBean.getSendOutDate()));

		TscDll.PrintText(0, dark, inch2mm(3.04 - yPoschange - mm2inch(6)) + size,
				inch2mm(4.5), HzfontSize, 0, "收货日期：");// 收货日期

		// String.valueOf turns null into "null", so both a null value and the literal text print
		// only the label.
		if (!String.valueOf(transferBean.getOrderUnitNameFrom()).equals("null") && !TextUtils.isEmpty(transferBean.getOrderUnitNameFrom())) {
			TscDll.PrintText(
					0,
					dark,// 发货方订货单位
					inch2mm(3.23 - yPoschange - mm2inch(6)) + size,
					inch2mm(6.2),
					HzfontSize,
					0,
					"发方订货单位：" + transferBean.getOrderUnitNameFrom());
		} else {
			TscDll.PrintText(
					0,
					dark,// 发货方订货单位
					inch2mm(3.23 - yPoschange - mm2inch(6)) + size,
					inch2mm(6.2),
					HzfontSize,
					0,
					"发方订货单位:");
		}


		if (!String.valueOf(transferBean.getOrderUnitName()).equals("null") && !TextUtils.isEmpty(transferBean.getOrderUnitName())) {
			TscDll.PrintText(0, dark, // 收货方订货单位
					inch2mm(3.04 - yPoschange - mm2inch(6)) + size,
					inch2mm(6.2), HzfontSize, 0, "收方订货单位："
							+ transferBean.getOrderUnitName());
		} else {
			TscDll.PrintText(0, dark, // 收货方订货单位
					inch2mm(3.04 - yPoschange - mm2inch(6)) + size,
					inch2mm(6.2), HzfontSize, 0, "收方订货单位：");
		}

		Bitmap bitmap = null;
		// Encodes only the bill number, unlike the TMS QR text.
		bitmap = PTKPrintUtil.createQRCode(transferBean.getBillNo(), 15);
		TscDll.DSZPLPrintImageWhite(
				inch2mm(3.04 - yPoschange - mm2inch(6)),
				inch2mm(9.5), bitmap, 15);

		// The printer name comes from the stored assistant name. The confirmer comes from the
		// first MobilePosUser row for the stored shopNo; a SQLException leaves the confirmer
		// blank.
		String orderName = PreferenceUtils.getPrefString(context, "assistant_name", "");
		MobilePosUser userInfo = null;
		try {
			userInfo = (MobilePosUser) DbManager.getInstance(context)
					.getDao(MobilePosUser.class).queryBuilder().where()
					.eq("shopNo",
							PreferenceUtils.getPrefString(context,
									"shopNo", "")).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		String pickingPeople = null;
		if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserName())) {
			pickingPeople = userInfo.getUserName();
		}

		x = x + 1;
		// Footer fields share the second coordinate 258, and the first coordinate steps down by 5
		// from 70 to 25, one field per line.
		TscDll.PrintText(0, dark, 70, 270 - 12, HzfontSize, 0, "制单人："
				+ transferBean.getCreateUser());

		TscDll.PrintText(0, dark, 65, 270 - 12, HzfontSize, 0, "制单时间："
				+ DateUtil.date(transferBean.getCreateTime().longValue()));

		TscDll.PrintText(0, dark, 60, 270 - 12, HzfontSize, 0, "打印人："
				+ orderName);

		TscDll.PrintText(0, dark, 55, 270 - 12, HzfontSize, 0, "打印时间："
				+ DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));

		if (!TextUtils.isEmpty(pickingPeople)) {
			TscDll.PrintText(0, dark, 50, 270 - 12, HzfontSize, 0, "发货确认人："
					+ pickingPeople);
		} else {
			TscDll.PrintText(0, dark, 50, 270 - 12, HzfontSize, 0, "发货确认人："
					);
		}

		if (!TextUtils.isEmpty(transferBean.getSendOutConfirmDate())) {
			TscDll.PrintText(0, dark, 45, 270 - 12, HzfontSize, 0, "发货确认时间："
					+ transferBean.getSendOutConfirmDate());
		} else {
			TscDll.PrintText(0, dark, 45, 270 - 12, HzfontSize, 0, "发货确认时间："
					);
		}

		TscDll.PrintText(0, dark, 40, 270 - 12, HzfontSize, 0, "收货人："
				);

		TscDll.PrintText(0, dark, 35, 270 - 12, HzfontSize, 0, "收货确认时间："
				);

		// A missing status prints the fixed text 已发未收.
		if (!String.valueOf(transferBean.getStatusName()).equals("null") && !TextUtils.isEmpty(transferBean.getStatusName())) {
			TscDll.PrintText(0, dark, 30, 270 - 12, HzfontSize, 0, "状态："
					+ transferBean.getStatusName());
		} else {
			TscDll.PrintText(0, dark, 30, 270 - 12, HzfontSize, 0, "状态：已发未收");
		}

		if (!String.valueOf(transferBean.getTransportCompany()).equals("null")) {
			TscDll.PrintText(0, dark,
					25,
					270 - 12,
					HzfontSize,
					0,
					"货运公司："
							+ transferBean.getTransportCompany());
		} else {
			TscDll.PrintText(0, dark,
					25,
					270 - 12,
					HzfontSize,
					0,
					"货运公司 ："
				   );
		}


		TscDll.PrintText(0, dark, 20, 270 - 12, HzfontSize, 0, "大类合计 ："
				);

		if (FileUtil.isEmpty(transferBean.getFromAddress())) {
			TscDll.PrintText(0, dark, 15, 270 - 12, HzfontSize, 0, "发方地址 ："
					);
		} else if (transferBean.getFromAddress().length() > 13) {
			TscDll.PrintText(0,
							dark,
							15,
							270 - 12,
							HzfontSize,
							0,
							"发方地址 ："
									+ transferBean.getFromAddress().substring(
											0, 13));
			TscDll.PrintText(
							0,
							dark,
							12,
							270 - 12,
							HzfontSize,
							0,
							transferBean.getFromAddress().substring(13,
									transferBean.getFromAddress().length()));
		} else {
			TscDll.PrintText(0, dark, 15, 270 - 12, HzfontSize, 0, "发方地址 ："
							+ transferBean.getFromAddress());
		}

		if (FileUtil.isEmpty(transferBean.getToAddress())) {
			TscDll.PrintText(0, dark, 9, 270 - 12, HzfontSize, 0, "收方地址 ："
					);
		} else if (transferBean.getToAddress().length() > 13) {
			TscDll.PrintText(
							0,
							dark,
							8,
							270 - 12,
							HzfontSize,
							0,
							"收方地址 ："
									+ transferBean.getToAddress()
											.substring(0, 13));
			TscDll.PrintText(
							0,
							dark,
							5,
							270 - 12,
							HzfontSize,
							0,
							transferBean.getToAddress().substring(13,
									transferBean.getToAddress().length()));
		} else {
			TscDll.PrintText(0, dark, 9, 270 - 12, HzfontSize, 0, "收方地址 ："
							+ transferBean.getToAddress());
		}

		if (!String.valueOf(transferBean.getSendOutRemark()).equals("null") && !TextUtils.isEmpty(transferBean.getSendOutRemark())) {
			TscDll.PrintText(0, dark, 4, inch2mm(0.2), HzfontSize, 0,// 备注
					"备注：" + transferBean.getSendOutRemark());
		} else {
			TscDll.PrintText(0, dark, 4, inch2mm(0.2), HzfontSize, 0,// 备注
					"备注：");
		}

	}

	/**
	 * Splits size@x pairs on underscores, keeps the part before each @, and drops repeats while
	 * keeping the order first seen. Example: 36@A_37@A_36@A gives [36, 37]. Collections.frequency
	 * makes the de-duplication grow with the square of the pair count.
	 */
	private List<String> parseList(String sizeNoAll) {
		String[] arr_sizeNoAll = sizeNoAll.split("_");
		List<String> listSizeNo = new ArrayList<>();
		for (int i = 0; i < arr_sizeNoAll.length; i++) {
			listSizeNo.add(arr_sizeNoAll[i].split("@")[0]);
		}

		List<String> newlistSizeNo = new ArrayList<>();
		for (String str : listSizeNo) {
			if (Collections.frequency(newlistSizeNo, str) < 1) {
				newlistSizeNo.add(str);
			}
		}

		return newlistSizeNo;
	}

	/**
	 * Maps each size to the text after its @. Example: 36@2_37@1 gives {36=2, 37=1}. A repeated
	 * size keeps the later value, and a pair without @ throws ArrayIndexOutOfBoundsException.
	 */
	private Map<String, String> parseSizeList(String sizeAll) {
		String[] arr_sizeNoAll = sizeAll.split("_");
		Map<String, String> listSizeNo = new HashMap<>();
		for (int i = 0; i < arr_sizeNoAll.length; i++) {
			listSizeNo.put(arr_sizeNoAll[i].split("@")[0],
					arr_sizeNoAll[i].split("@")[1]);
		}
		return listSizeNo;

	}

	/**
	 * Draws a return bill's TMS label in the same frame and layout as barcodeTMSPrint, with the 店退
	 * marker and the store receiver. Returns the PrintText(3) result, or false when the QR text
	 * cannot be built. ReturnToQRCodeString sets the box count on the bean, and the box line reads
	 * it.
	 */
	private boolean barcodeReturnTMSPrint(BillReturnListBean returnBean) {

		TscDll.SetPageLength(60);
		TscDll.PrintText(2);
		TscDll.DSSetDirection(0);

		int ypos = 3;
		double[] xlines = { 3, 7, 70 };
		TscDll.Print_HLine(0, xlines[0], ypos, xlines[2] - xlines[0], 2);
		TscDll.Print_HLine(0, xlines[0], ypos + 55, xlines[2] - xlines[0], 2);
		TscDll.Print_VLine(0, xlines[0], ypos, ypos + 55 - ypos, 2);
		TscDll.Print_VLine(0, xlines[2], ypos, ypos + 55 - ypos, 2);

		// 二维码信息：单号，发货方编码，收货方编码，单据类型，品牌编号，箱数，发货数量
		String qrcode = ReturnToQRCodeString(returnBean);
		// Returns before the QR code and text, so only the frame follows PrintText(2).
		if (qrcode == null)
			return false;
		Bitmap bitmap = null;
		bitmap = PTKPrintUtil.createQRCode(qrcode, 15);
		TscDll.DSZPLPrintImageWhite(7 - 2, 5, bitmap, 15);
		
		int size1 = 3;
		TscDll.PrintText(0, dark, 20 + 7, 5, size1, 0, "" + returnBean.getBrandNo().substring(0, 2));

		int size0 = 0;
		TscDll.PrintText(0, dark, 20 + 19, 5, size0, 0, 
				DateUtil.date("yyyy-MM-dd HH:mm:ss", returnBean.getSendOutDate().longValue()));

		size1 = 3;
		TscDll.PrintText(0, dark, 20 + 25, 9, size1, 0, "店退");
		TscDll.PrintText(0, dark, xlines[0] + 2, 23 + 7, size0, 0, "收：" + returnBean.getStoreNo() + "-" +
				returnBean.getStoreName());
		TscDll.PrintText(0, dark, 20 + 7, 11, size0, 0,
				"箱数：" + returnBean.getBoxNums() + "/" + returnBean.getBoxNums());
		TscDll.PrintText(0, dark, 20 + 30, 13, size0, 0, returnBean.getLogisticsModeStr());
		TscDll.PrintText(0, dark, 20 + 7, 14, size0, 0, "数量：" + returnBean.getSendOutTotalQty());

		// A bill missing from TmsMap prints the location and unload-point labels without values.
		TmsLocation tmsLocation = TmsMap.get(returnBean.getBillNo());
		if(tmsLocation!=null){
			TscDll.PrintText(0, dark, 20 + 7, 17, size0, 0,
					"定位区："
							+ (TextUtils.isEmpty(tmsLocation
									.getLocateAreaName()) ? ""
									: tmsLocation.getLocateAreaName()));
			TscDll.PrintText(0, dark, 20 + 7, 20, size0, 0,
					"卸货点："
							+ (TextUtils.isEmpty(tmsLocation
									.getUnloadPointName()) ? ""
									: tmsLocation.getUnloadPointName()));
		}else{
			TscDll.PrintText(0, dark, 20 + 7, 17, size0, 0, "定位区：");
			TscDll.PrintText(0, dark, 20 + 7, 20, size0, 0, "卸货点：");
		}
		TscDll.PrintText(0, dark, xlines[0] + 2, 26, size0, 0,
				"发：" + returnBean.getShopNoFrom() + "-"
						+ returnBean.getShopNameFrom());// 发货方

		TscDll.PrintText(0, dark, xlines[0] + 2, 39, size0, 0, "单号：");// 单号

		TscDll.PrintCode128(0, dark, 17 - 3, 36, 7, 2, 0, true, 0,
				returnBean.getBillNo());// 条形码单号

		if (TextUtils.isEmpty(returnBean.getRemark())) {
			TscDll.PrintText(0, dark, xlines[0] + 2, 54 - 3, size0, 0,
					"备注：");// 备注
		} else {
			TscDll.PrintText(0, dark, xlines[0] + 2, 54 - 3, size0, 0,
					"备注：" + returnBean.getRemark());// 备注
		}

		boolean result = TscDll.PrintText(3);
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Uses the same field order as ToQRCodeString, with the store number and 1308 fixed in the
	 * receiver and type positions. Brand and box count come from the delivery-return detail rows,
	 * followed by the total send-out quantity. Any exception returns null.
	 */
	private String ReturnToQRCodeString(BillReturnListBean returnListBean) {
		StringBuilder QRCodeStringBuilder = new StringBuilder();
		try {
			QRCodeStringBuilder.append(returnListBean.getBillNo() + ",");
			QRCodeStringBuilder.append(returnListBean.getShopNoFrom() + ",");
			QRCodeStringBuilder.append(returnListBean.getStoreNo() + ",");
			QRCodeStringBuilder.append("1308,");
			BillDeliveryReturnDtl billDeliveryReturnDtl = (BillDeliveryReturnDtl) billDeliveryReturnDtlDao
					.queryBuilder().where()
					.eq("billNo", returnListBean.getBillNo()).queryForFirst();
			QRCodeStringBuilder.append(billDeliveryReturnDtl.getBrandNo()
					.substring(0, 2) + ",");
			// Grouping by boxNo gives one row per distinct box, so the list size is the box count.
			List<BillDeliveryReturnDtl> mBillDeliveryReturnDtlList = billDeliveryReturnDtlDao
					.queryBuilder().groupBy("boxNo").where()
					.eq("billNo", returnListBean.getBillNo()).query();
			int boxNums = mBillDeliveryReturnDtlList.size();
			returnListBean.setBoxNums(boxNums);
			returnListBean.setBranNo(billDeliveryReturnDtl.getBrandNo());
			QRCodeStringBuilder.append(boxNums + ",");
			QRCodeStringBuilder.append(returnListBean.getSendOutTotalQty() + "");

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return QRCodeStringBuilder.toString();
	}

	/**
	 * Returns the result of PrintText(3).
	 */
	private boolean printTest() {
		TscDll.SetPageLength(60);
		TscDll.PrintText(2);
		TscDll.DSSetDirection(0);
		
		TscDll.PrintText(0, 30, 5, 5, 0, 0, "移动POS");
		TscDll.PrintText(0, 30, 5, 10, 1 , 0, "蓝牙打印机型号：" + mConnectedBluetoothName);
		TscDll.PrintText(0, 30, 5, 20, 2 , 0, "打印测试页");
		TscDll.PrintText(0, 30, 5, 30, 3 , 0, "优博讯蓝牙打印机 success");
		TscDll.PrintText(0, 30, 5, 40, 0 , 1, "移动POS 2");
		boolean result = TscDll.PrintText(3);

		Log.i("TscPrinter", "TscDll 打印!!!!!!!!!!!");
		return result;
	}

}
