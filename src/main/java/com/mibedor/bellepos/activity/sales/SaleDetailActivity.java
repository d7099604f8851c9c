/*
 * Lets the user edit one sale order line passed in through FlashIntentUtils: its quantity, settle
 * price, billing code, promotion, price-reduction reason and shop assistants. Text watchers keep
 * qty and settlePrice in step with their fields, and they recompute amount as settlePrice times
 * qty whenever both parse. The promotion and reason pickers are started for a result, and
 * onActivityResult writes their picks into the line or the reason fields. Assistants are loaded
 * from the local database on a background task and pre-checked from the line's stored ids. On
 * confirm the checked values are copied into the same OcOrderDtlDto, which goes back through
 * FlashIntentUtils with RESULT_OK.
 */
package com.mibedor.bellepos.activity.sales;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.ShopAssistant;
import com.mibedor.bellepos.bean.sales.OcOrderDtlDto;
import com.mibedor.bellepos.bean.sales.ProMainDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.SalePopupWindow;
import com.mibedor.bellepos.view.SearchTitleBarView;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;

/**
 * 商品详情页面
 */
public class SaleDetailActivity extends BaseActivity {
	/**
	 * Quantity parsed from qtyEt. It is null when the field is empty or not a whole number, and a
	 * null value blocks confirmation.
	 */
	private Integer qty;
	/**
	 * Settle price parsed from settlePriceEt. It is null when the text is empty or is not a valid
	 * decimal.
	 */
	private BigDecimal settlePrice;
	/**
	 * Line total, recomputed as settlePrice times qty only when both parse. Otherwise it keeps its
	 * last value, and amountTv does too.
	 */
	private BigDecimal amount;
	/**
	 * The order line being edited. It is read from FlashIntentUtils in onCreate and changed in
	 * place by the promotion, cancel and confirm paths.
	 */
	private OcOrderDtlDto ocOrderDtl;
	/**
	 * The reason text and its code and class fields are set together from ReduceReasonActivity's
	 * result, cleared together, and copied to the line on confirm.
	 */
	private String reason;

	private String reasonCode;
	private String reasonClassNo;
	private String reasonClassName;

	/**
	 * Comma-joined assistant numbers, names and ids. They start from the line, are used to
	 * pre-check assistants, and are rebuilt from the popup's checked entries on confirm.
	 */
	private String assistantNo = "", assistantName = "", assistantId = "";

	/**
	 * Created on the first tap of the title bar's right icon and reused after that.
	 */
	private SalePopupWindow mPopWindow;

	/**
	 * 店员数据
	 */
	private List<ShopAssistant> assistantList;

	/**
	 * ORM DAO for ShopAssistant. It must be set before initUserData runs its query.
	 */
	private Dao assistantDao;

	/**
	 * Request code for ProActivity, while CODE_REASON is for ReduceReasonActivity. Both are
	 * matched in onActivityResult.
	 */
	public static final int CODE_PRO = 0;

	public static final int CODE_REASON = 1;

	/**
	 * Intent extra key that carries the line's current promotion number to ProActivity.
	 */
	public static final String PRO_NO = "PRO_NO";

	private SearchTitleBarView titleBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_detail);

		assistantDao = DbManager.getInstance(this).getDao(ShopAssistant.class);
		// Order matters here. The views must exist before initData fills them, and initData must
		// set assistantId before initUserData uses it to pre-check assistants.
		initTitleView();
		initView();
		ocOrderDtl = (OcOrderDtlDto) FlashIntentUtils.getInstance().getExtra();
		initData(ocOrderDtl);
		initUserData(false);

	}

	@Override
	protected void initView() {
		ImageView proImg = (ImageView) findViewById(R.id.selectImg);
		ImageView cancel = (ImageView) findViewById(R.id.cancelImg);
		proImg.setOnClickListener(this);
		cancel.setOnClickListener(this);
		itemCode = (TextView) findViewById(R.id.itemCode);
		itemName = (TextView) findViewById(R.id.itemName);
		tagPrice = (TextView) findViewById(R.id.tagPrice);
		salePrice = (TextView) findViewById(R.id.salePrice);
		qtyEt = (EditText) findViewById(R.id.qty);
		proName = (TextView) findViewById(R.id.proName);
		settlePriceEt = (EditText) findViewById(R.id.settlePrice);
		billingCodeEt = (EditText) findViewById(R.id.jsmEt);
		discountCode = (TextView) findViewById(R.id.kldm);
		amountTv = (TextView) findViewById(R.id.amount);
		reasonEt = (EditText) findViewById(R.id.reduceResasonTv);

		Button confirm = (Button) findViewById(R.id.confirmBtn);
		confirm.setOnClickListener(this);
		ImageView yCancelImg = (ImageView) findViewById(R.id.ycancelImg);
		ImageView yselectImg = (ImageView) findViewById(R.id.yselectImg);
		yCancelImg.setOnClickListener(this);
		yselectImg.setOnClickListener(this);
		qtyEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					// An empty field clears qty but leaves amount and amountTv unchanged.
					qty = null;
				} else {
					try {
						qty = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
						// Text that is not numeric or is out of int range, such as "3a", also
						// clears qty.
						qty = null;
					}
					// Example: with settlePrice 99.50, typing "3" gives amount 298.50, which is
					// shown at once.
					if (settlePrice != null && qty != null) {
						amount = settlePrice.multiply(new BigDecimal(qty));
						amountTv.setText(String.valueOf(amount));
					}
				}

			}
		});

		settlePriceEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {

					if (TextUtils.isEmpty(s)) {
						settlePrice = null;
					} else {
						settlePrice = new BigDecimal(s.toString());
						// 金额计算
						if (qty != null && settlePrice != null) {
							amount = settlePrice.multiply(new BigDecimal(qty));
							amountTv.setText(String.valueOf(amount));
						}
					}
				} catch (Exception e) {
					// Text such as "." or "-" makes BigDecimal throw, which leaves settlePrice
					// null and amount not recomputed, so confirm rejects it.
					settlePrice = null;
				}
			}
		});

		billingCodeEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// billingCode follows the field on every edit, including changes made by
				// setProData.
				if (s != null) {
					billingCode = s.toString();
				}
			}
		});
	}

	@Override
	protected void initTitleView() {
		titleBarView = (SearchTitleBarView) findViewById(R.id.title);
		titleBarView.changeBackground(R.drawable.off_line_bg);
		titleBarView.setSearchVisible(View.GONE);
		titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setTitle("商品详情");
		titleBarView.setBtnRight(R.drawable.off_line_user);
		titleBarView.setLeftOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBarView.setRightIvOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap builds the popup. If assistants are not loaded yet, it reloads
				// them with showPop true so the popup opens once the background query finishes.
				// Later taps only reshow the popup with its existing data and checks.
				if (null == mPopWindow) {
					mPopWindow = new SalePopupWindow(SaleDetailActivity.this);
					if (ListUtils.isEmpty(assistantList)) {
						initUserData(true);
					} else {
						showPopWin(titleBarView, assistantList);
					}
					return;
				}

				mPopWindow.showPop(titleBarView);
			}
		});
	}

	/**
	 * Setting qtyEt and settlePriceEt fires their watchers, so qty and settlePrice are parsed from
	 * the shown text. The settle watcher briefly computes settlePrice times qty, but amount is
	 * then overwritten with the line's stored amount. A null qty shows "null", which parses to a
	 * null qty, and a null settle price or amount shows as 0.
	 */
	private void initData(OcOrderDtlDto ocOrderDtl) {
		if (ocOrderDtl != null) {
			itemCode.setText(ocOrderDtl.getItemCode());
			itemName.setText(ocOrderDtl.getItemName());
			tagPrice.setText(String.valueOf(ocOrderDtl.getTagPrice()));
			salePrice
					.setText(String.valueOf(ocOrderDtl.getSalePrice() == null ? 0
							: ocOrderDtl.getSalePrice()));
			qtyEt.setText(String.valueOf(ocOrderDtl.getQty()));
			settlePrice = ocOrderDtl.getSettlePrice();
			if (settlePrice == null) {
				settlePrice = new BigDecimal(0);
			}
			settlePriceEt.setText(String.valueOf(settlePrice));
			amount = ocOrderDtl.getAmount();
			if (amount == null) {
				amount = new BigDecimal(0);
			}
			amountTv.setText(String.valueOf(amount));
			setProData(ocOrderDtl);

			reason = ocOrderDtl.getReducePriceReason();
			reasonCode = ocOrderDtl.getReasonCode();
			reasonClassNo = ocOrderDtl.getReasonClassNo();
			reasonClassName = ocOrderDtl.getReasonClassName();

			if (!TextUtils.isEmpty(reason)) {
				reasonEt.setText(reason);
			}

			// These feed the pre-checking in initUserData. If the assistant popup is never opened,
			// confirm writes them back unchanged.
			assistantId = ocOrderDtl.getAssistantId();
			assistantNo = ocOrderDtl.getAssistantNo();
			assistantName = ocOrderDtl.getAssistant();

		}
	}

	/**
	 * Refreshes the promotion name, billing code and discount code from the line. Setting
	 * billingCodeEt also updates billingCode through its watcher.
	 */
	private void setProData(OcOrderDtlDto ocOrderDtl) {
		proName.setText(ocOrderDtl.getProName() == null ? ""
				: String.valueOf(ocOrderDtl.getProName()));
		billingCode = ocOrderDtl.getBillingCode();
		billingCodeEt.setText(ocOrderDtl.getBillingCode());
		discountCode.setText(ocOrderDtl.getDiscountCode());

	}

	/**
	 * Gives the popup the loaded list and anchors it under the title bar.
	 */
	private void showPopWin(View view, List<ShopAssistant> list) {
		mPopWindow.setData(list);
		mPopWindow.showPop(titleBarView);
	}

	/**
	 * Loads every ShopAssistant in the background and sets isCheck on those whose id appears in
	 * assistantId. It then reports 100 on success, or 101 on SQLException, to doInUI on the UI
	 * thread.
	 */
	private void initUserData(final boolean showPop) {
		ThreadUtils.getInstance().execuse(new Task(this) {

			@Override
			public void doInUI(Object fromThreadMsg, Integer vaule) {

				// Only the success code opens the popup, and only when the load came from the
				// title-bar tap. The load from onCreate just fills assistantList.
				if (vaule == 100 && showPop) {

					showPopWin(titleBarView, assistantList);
				}
			}

			@Override
			public void finish() {

			}

			@Override
			public void doInBackground() {
				try {
					assistantList = assistantDao.queryBuilder().query();
					String[] assistantStrArray = null;
					// Example: assistantId "7,12" splits into two ids, and the assistants with ids
					// 7 and 12 are checked. "7" has no comma, so the single-id loop below matches
					// it directly.
					if (!TextUtils.isEmpty(assistantId)
							&& assistantId.contains(",")) {
						assistantStrArray = assistantId.split(",");
					}

					if (assistantStrArray == null
							&& !TextUtils.isEmpty(assistantId)) {
						for (ShopAssistant shopAssistant : assistantList) {
							if (shopAssistant.getId().equals(assistantId)) {
								shopAssistant.setIsCheck(true);
							}
						}
					} else if (assistantStrArray != null) {

						for (int i = 0; i < assistantList.size(); i++) {
							for (int j = 0; j < assistantStrArray.length; j++) {
								if (assistantList.get(i).getId()
										.equals(assistantStrArray[j])) {
									assistantList.get(i).setIsCheck(true);
								}
							}

						}

					}
					transfer("db", 100);
				} catch (SQLException e) {
					transfer("db", 101);

					e.printStackTrace();
				}

			}
		});

	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
			case R.id.selectImg:
				Intent intent = new Intent(this, ProActivity.class);
				// Passes the line's current promotion number to ProActivity; it may be
				// comma-joined from an earlier pick. The pick comes back in onActivityResult under
				// CODE_PRO.
				intent.putExtra(PRO_NO, ocOrderDtl.getProNo());
				startActivityForResult(intent, CODE_PRO);
				break;
			case R.id.cancelImg:
				// Clears every promotion field that the CODE_PRO result sets. The discount and
				// billing codes become empty strings rather than null, and setProData then blanks
				// the views and billingCode.
				ocOrderDtl.setProName(null);
				ocOrderDtl.setProNo(null);
				ocOrderDtl.setProStartTime(null);
				ocOrderDtl.setProEndTime(null);
				ocOrderDtl.setDiscount(null);
				ocOrderDtl.setDiscountCode("");
				ocOrderDtl.setDiscountType(null);
				ocOrderDtl.setBillingCode("");
				ocOrderDtl.setLaunchType(null);
				ocOrderDtl.setLaunchTypeName(null);
				ocOrderDtl.setActivityType(null);
				ocOrderDtl.setActivityTypeName(null);
				ocOrderDtl.setStrength(null);
				ocOrderDtl.setVirtualFlag(null);
				ocOrderDtl.setProperties(null);

				setProData(ocOrderDtl);
				break;
			case R.id.confirmBtn:

				// Checks run in order: missing qty, qty below 1, then missing settle price. The
				// first failure shows a toast and leaves the line untouched.
				if (qty == null) {
					ToastUtil.toastL(getApplicationContext(), "数量不能为空");
					return;
				} else if (qty < 1) {
					ToastUtil.toastL(getApplicationContext(), "数量不能小于1");
					return;
				} else if (settlePrice == null) {
					ToastUtil.toastL(getApplicationContext(), "结算价不能为空");
					return;
				} else {
					ocOrderDtl.setReducePriceReason(reason);
					ocOrderDtl.setReasonCode(reasonCode);
					ocOrderDtl.setReasonClassNo(reasonClassNo);
					ocOrderDtl.setReasonClassName(reasonClassName);

					ocOrderDtl.setQty(qty);
					BigDecimal price = ocOrderDtl.getSettlePrice();
					// BigDecimal.equals also compares scale, so a stored 10.0 and a typed 10.00
					// mark the line as changed. isChange is only ever set to 1 here and never
					// reset.
					if (price == null || !price.equals(settlePrice)) {
						ocOrderDtl.setIsChange(1);
					}
					ocOrderDtl.setSettlePrice(settlePrice);
					ocOrderDtl.setBillingCode(billingCode);
					// amount is the last value computed by the watchers or loaded by initData.
					ocOrderDtl.setAmount(amount);

					// If the popup was never opened, the assistant strings loaded from the line
					// are written back as they were.
					if (mPopWindow != null && mPopWindow.getList() != null) {

						// A non-empty list resets the strings, so unchecking everyone yields empty
						// strings.
						if (mPopWindow.getList().size() > 0) {
							assistantNo = "";
							assistantId = "";
							assistantName = "";
						}

						// Checked assistants are joined in list order. For example, numbers 001
						// and 002 with ids 7 and 12 give assistantNo "001,002" and assistantId
						// "7,12".
						for (ShopAssistant shopAssistant : mPopWindow.getList()) {
							if (shopAssistant.getIsCheck()) {
								if (TextUtils.isEmpty(assistantNo)) {
									assistantNo = shopAssistant
											.getAssistantNo();
								} else {
									assistantNo += ","
											+ shopAssistant.getAssistantNo();
								}
								if (TextUtils.isEmpty(assistantName)) {
									assistantName = shopAssistant
											.getAssistantName();
								} else {
									assistantName += ","
											+ shopAssistant.getAssistantName();
								}
								if (TextUtils.isEmpty(assistantId)) {
									assistantId = shopAssistant.getId();
								} else {
									assistantId += "," + shopAssistant.getId();
								}

							}

						}
					}

					ocOrderDtl.setAssistant(assistantName);
					ocOrderDtl.setAssistantId(assistantId);
					ocOrderDtl.setAssistantNo(assistantNo);
					// The edited line goes back through the same FlashIntentUtils slot it came
					// from, before RESULT_OK is set.
					FlashIntentUtils.getInstance().putExtra(ocOrderDtl);
					setResult(RESULT_OK);
					finish();
				}

				break;
			case R.id.ycancelImg:
				// 清空原因

				reason = "";
				// All four reason fields are cleared together, so no code or class is left behind
				// without its text.
				reasonCode = "";
				reasonClassNo = "";
				reasonClassName = "";
				reasonEt.setText(reason);
				break;

			case R.id.yselectImg:
				// 原因代码
				Intent intent2 = new Intent(this, ReduceReasonActivity.class);
				// Sends the current reason text under REASON_NAME. The name, code and class extras
				// come back in onActivityResult.
				intent2.putExtra("REASON_NAME", reason);
				startActivityForResult(intent2, CODE_REASON);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CODE_PRO) {
			if (resultCode == RESULT_OK) {
				// ProActivity's result arrives through FlashIntentUtils rather than through the
				// Intent.
				List<ProMainDto> proMainDtoList = (List<ProMainDto>) FlashIntentUtils
						.getInstance().getExtra();
				if (proMainDtoList != null && proMainDtoList.size() >= 1) {
					// 取优先级数值最大的促销信息 展示到页面上
					int index = -1;
					// The highest priority wins, and the strict comparison keeps the earliest one
					// on ties; for example, priorities 2, 5, 5 pick index 1. index is set on the
					// first pass, so it is never -1 for a non-empty list.
					Integer rpiority = null;
					Integer temp;
					String proName = "", proNo = "";
					for (int j = 0; j < proMainDtoList.size(); j++) {
						temp = proMainDtoList.get(j).getPriority();
						if (rpiority == null || rpiority < temp) {
							rpiority = temp;
							index = j;
						}

						// The names and numbers of all returned promotions are comma-joined. The
						// dates, discount, billing code and other fields come from the chosen
						// promotion alone.
						if (TextUtils.isEmpty(proName)) {
							proName = proMainDtoList.get(j).getProName();
						} else {
							proName += ","
									+ proMainDtoList.get(j).getProName();
						}

						if (TextUtils.isEmpty(proNo)) {
							proNo = proMainDtoList.get(j).getProNo();
						} else {
							proNo += "," + proMainDtoList.get(j).getProNo();
						}
					}

					if (index != -1) {
						ProMainDto proMainDto = proMainDtoList.get(index);
						ocOrderDtl.setProName(proName);
						ocOrderDtl.setProNo(proNo);
						ocOrderDtl.setProStartTime(proMainDto.getStartTime());
						ocOrderDtl.setProEndTime(proMainDto.getEndTime());
						ocOrderDtl.setDiscount(proMainDto.getRate());
						ocOrderDtl.setDiscountCode(proMainDto.getRateCode());
						ocOrderDtl.setDiscountType(proMainDto.getRateType());
						ocOrderDtl.setBillingCode(proMainDto.getBillingCode());
						ocOrderDtl.setLaunchType(proMainDto.getLaunchType());
						ocOrderDtl.setLaunchTypeName(proMainDto
								.getLaunchTypeStr());
						ocOrderDtl.setActivityType(proMainDto
								.getActivityType());
						ocOrderDtl.setActivityTypeName(proMainDto
								.getActivityTypeStr());
						ocOrderDtl.setStrength(proMainDto.getStrength());
						// virtualFlag and properties are narrowed from Integer to short, and null
						// stays null.
						Integer virtualFlag = proMainDto.getVirtualFlag();
						ocOrderDtl
								.setVirtualFlag(virtualFlag == null ? null
										: virtualFlag.shortValue());
						Integer properties = proMainDto.getProperties();
						ocOrderDtl.setProperties(properties == null ? null
								: properties.shortValue());
						setProData(ocOrderDtl);
					}
				}

			}
		} else if (requestCode == CODE_REASON) {
			if (resultCode == RESULT_OK) {
				// Only an OK result with data replaces the reason fields. The four extras are
				// taken as they come, so a missing extra becomes null.
				if (data != null) {

					reason = data
							.getStringExtra("REASON_NAME");
					reasonCode = data
							.getStringExtra("REASON_CODE");

					reasonClassNo = data
							.getStringExtra("REASON_CLASS_NO");

					reasonClassName = data
							.getStringExtra("REASON_CLASS_NAME");

					if (TextUtils.isEmpty(reason)) {
						reasonEt.setText("");
					} else {
						reasonEt.setText(reason);
					}

				}
			}
		}
	}

	/**
	 * View references assigned in initView. They are null until it runs, so initData must come
	 * after it.
	 */
	private TextView itemCode;

	private TextView itemName;

	private TextView tagPrice;

	private TextView salePrice;

	private EditText qtyEt;

	private TextView proName;

	private EditText settlePriceEt;

	private EditText billingCodeEt;

	private TextView discountCode;

	private TextView amountTv;

	/**
	 * Only shows the reason. Its text is set from reason and is not read back on confirm.
	 */
	private EditText reasonEt;

	/**
	 * 结算码
	 */
	private String billingCode;

}
