/*
 * Lets the user view and edit one sale-type adjustment bill. Its detail rows are split by
 * adjustType into mYesDetails (-1) and mNoDetails (1), each shown by its own adapter and all
 * indexed in mScanMap by barcode plus brand number. A barcode from the hardware scanner or the
 * search box passes through checkBarcode (SKU and brand lookup), then updateDetailBean (order-unit
 * check against shopBrandFrom), then updateOrInsertDetailBean (add 1 to an existing row or create
 * a new one). Every change rewrites the bill's adjustQtyTotal. Saving writes both lists through
 * CSTBillDao; uploading saves first if there are edits, then posts the rows with a positive
 * quantity over HTTP or HTTPS, and on a true "data" reply stores the bill with status 5. When the
 * "isAlready" extra is true the scanner, search box and buttons are not set up, so rows can only
 * be viewed.
 */
package com.mibedor.bellepos.activity.changesaletype;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.JsonUtil;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.CallBackInterface;
import com.mibedor.bellepos.adapter.changesaletype.ChangeSaleTypeWaitDetailAdapter;
import com.mibedor.bellepos.bean.changesaletype.ChangeSaleTypeBillBean;
import com.mibedor.bellepos.bean.changesaletype.ChangeSaleTypeDetailBean;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.GoodsDao;
import com.mibedor.bellepos.db.impl.CSTBillDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.QrScanUtil;
import com.mibedor.bellepos.util.RandomUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.SearchTitleBarView;
import com.mibedor.bellepos.view.UIActionSheetDialog;
import com.mibedor.bellepos.view.dialog.CommonProDialog;
import com.mibedor.bellepos.view.webview.BLJavaScriptInterfaceObj;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 调整内销单明细页面
 */

public class CSTEditActivity extends BaseActivity {
    private static final String TAG = "CSTEditActivity";
    private SearchTitleBarView mTitleBarView;
    private TextView mDateTv;
    private TextView mBillNoTv;
    private TextView mCreateNameTv;
    private TextView mAdjustQtySumTv;
    private ListView  mYesLV, mNoLv;
    private Button mSaveBtn;
    private Button mUploadBtn;
    private ChangeSaleTypeWaitDetailAdapter mYesAdapter, mNoAdapter;
    private ChangeSaleTypeBillBean mBillInfo;
    /**
     * Set by any quantity change, insert or delete, and cleared only after a save's UI step. It
     * decides whether leaving asks for confirmation and whether upload must save before sending.
     */
    private boolean isEdited = false;
    private boolean isAlready = false; // 入参传递的状态，是否为完成状态 true:是完成状态，不可编辑；false：为可编辑业务单状态
    private boolean isNew = false; // 是否是新增或者更新的调拨单
    private boolean isOnline = false; // 是否是线上或者线下单据
    /**
     * Bill DAO used to load offline details, batch-write both lists on save, and store the bill
     * with its new status after a successful upload.
     */
    private CSTBillDao dao;
    /**
     * 首条明细对应的店铺品牌，用于校验订货单位
     */
    private ShopBrand shopBrandFrom;
    /**
     * Shop brand of the SKU checked most recently. updateDetailBean's background step writes it
     * and its UI step compares its order unit with shopBrandFrom.
     */
    private ShopBrand skuBrand;
    /**
     * Shop number read from the "shopNo" preference (empty string if unset); it is paired with a
     * brand number to look up ShopBrand rows.
     */
    private String shopNo;
    private Dao<ShopBrand, Integer> shopBrandDao; // 店铺品牌数据库操作对象
    /**
     * 扫描模块start
     */
    private boolean mIsSelecting = false; //判断是否正在显示选择dialog
    /**
     * Brand list loaded from the SAVE_ALL_BRAND_ARRAY preference on the first lookup and reloaded
     * only while it is still empty; it limits which SKUs a barcode may resolve to.
     */
    private String brandStr;
    private QrScanUtil qrScanUtil;
    private BarcodeScanCommon barcodeScanCommon;
    /**
     * Holds adjustType -1 rows. The offline load replaces this list object, so the adapters are
     * handed the new lists through updateListView afterwards.
     */
    private List<ChangeSaleTypeDetailBean> mYesDetails = new ArrayList<>();
    /**
     * Holds adjustType 1 rows, replaced and refreshed the same way as mYesDetails.
     */
    private List<ChangeSaleTypeDetailBean> mNoDetails = new ArrayList<>();
    /**
     * Key is barcode concatenated with brand number, e.g. barcode "690123" and brand "B1" give
     * "690123B1". A repeat scan of the same barcode and brand adds 1 to the existing row instead
     * of creating a second one. The map is pruned on delete and rebuilt by initScanMap after each
     * save.
     */
    private HashMap<String, ChangeSaleTypeDetailBean> mScanMap = new HashMap<>();
    /**
     * Labels for the type chooser shown for a new row; choosing index 0 yields adjustType -1 and
     * index 1 yields adjustType 1.
     */
    private String[] items;
    private UIActionSheetDialog dialog;
    private CommonProDialog commonProDialog;
    /**
     * 扫描模块end
     */
    private Context mContext;
    /**
     * Time in milliseconds of the last accepted upload click. Because it starts at 0, the first
     * click always passes the 1500 ms gate.
     */
    private long mClickUploadBtnTime;
    /**
     * Scanner callback: a non-empty result goes to checkBarcode with isFromScan true, which turns
     * on audible alarms and skips the six-character minimum applied to typed input.
     */
    private OnScanResultListener resultListener = new OnScanResultListener() {
        @Override
        public void onResult(String barcodeStr) {
            if (!TextUtils.isEmpty(barcodeStr)) {
                checkBarcode(barcodeStr, true);
            }
        }
    };
    private QrScanUtil.QrScanListener qrresultListener = new QrScanUtil.QrScanListener() {
        @Override
        public void onResult(String barcodeStr) {
        }
    };
    /**
     * Index picked in the type chooser for a new row; 0 maps to adjustType -1 and mYesDetails,
     * anything else to 1 and mNoDetails.
     */
    private int mChoiceType = 0;//所选类型在items中的下标
    /**
     * A long press opens the delete dialog for that row; returning true marks the long press as
     * handled.
     */
    private AdapterView.OnItemLongClickListener onYesItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            deleteDtl(position, mYesAdapter, isAlready);
            return true;
        }
    };
    private AdapterView.OnItemLongClickListener onNoItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            deleteDtl(position, mNoAdapter, isAlready);
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cst_edit);
        mContext = this;
        // The extras bundle must be present, or getExtras() would return null and throw here. Both
        // flags are read before the init calls because initTitleView and initView branch on
        // isAlready.
        isAlready = getIntent().getExtras().getBoolean("isAlready");
        isOnline = getIntent().getExtras().getBoolean("isOnline");
        initDao();
        initTitleView();
        initView();
        // Must run after initView, because it attaches the adapters to the list views found there
        // and writes the header text views.
        initDate();
        // The hardware scanner is created only for editable bills, so for completed bills the
        // lifecycle methods find barcodeScanCommon null and skip it.
        if (!isAlready) {
            barcodeScan();
        }
        // 扫码
        if (BLJavaScriptInterfaceObj.isPad(getApplicationContext())) {
            qrScanUtil = new QrScanUtil(getApplicationContext(), qrresultListener);
        }
    }

    /**
     * 初始化数据库连接
     */
    private void initDao() {
        dao = CSTBillDao.getInstance(getApplicationContext());
        // ShopBrand DAO, queried by shopNo and brandNo to find the order unit a scanned brand
        // belongs to.
        shopBrandDao = DbManager.getInstance(getApplicationContext()).getDao(ShopBrand.class);
    }

    @Override
    protected void initView() {
        // A default progress dialog is created up front so that code which dismisses
        // commonProDialog still has an object before any task has replaced it.
        commonProDialog = new CommonProDialog(this);
        mYesLV = (ListView) findViewById(R.id.CST_yes_lv);
        mNoLv = (ListView) findViewById(R.id.CST_no_lv);
        mDateTv = (TextView) findViewById(R.id.CST_dateTv);
        mBillNoTv = (TextView) findViewById(R.id.CST_billNoTv);
        mCreateNameTv = (TextView) findViewById(R.id.CST_createName);
        mAdjustQtySumTv = (TextView) findViewById(R.id.CST_itemSumTv);
        mSaveBtn = (Button) findViewById(R.id.CST_btn_save);
        mUploadBtn = (Button) findViewById(R.id.CST_btn_upload);
        mSaveBtn.setOnClickListener(this);
        mUploadBtn.setOnClickListener(this);
        mYesLV.setOnItemLongClickListener(onYesItemLongClickListener); // 长按监听
        mNoLv.setOnItemLongClickListener(onNoItemLongClickListener); // 长按监听
        // Completed bills hide both buttons, so click() never reaches the save or upload branch
        // for them.
        if (isAlready) {
            mSaveBtn.setVisibility(View.GONE);
            mUploadBtn.setVisibility(View.GONE);
        }
        // The order of these labels matters: updateOrInsertDetailBean maps index 0 to adjustType
        // -1 and the yes list.
        items = new String[]{getString(R.string.NoCST), getString(R.string.YesCST)};
    }

    @Override
    protected void initTitleView() {
        mTitleBarView = (SearchTitleBarView) findViewById(R.id.title);
        mTitleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
        if (!isAlready) {
            mTitleBarView.setBtnRight(R.drawable.title_serch_bg);
        }
        mTitleBarView.setTitle(getString(R.string.detail));
        mTitleBarView.setSearchHint(getString(R.string.ScanOrInputBarcode));
        mTitleBarView.setLeftOnclickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                returnBtn();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Read-only bills hide the search field and button; otherwise listeners are attached for
        // the search icon, the keyboard search action and the clear button.
        if (isAlready) {
            mTitleBarView.hideSearch();
            mTitleBarView.hideSearchBtn();
        } else {
            mTitleBarView.setRightIvOnclickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    String string = mTitleBarView.getSearchText();
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    // Typed codes shorter than six characters are refused with a prompt: "12345"
                    // is rejected, while "123456" goes on to the lookup with isFromScan false.
                    if (!TextUtils.isEmpty(string) && string.length() >= 6) {
                        checkBarcode(string, false);
                    } else {
                        showToast(getString(R.string.PleaseInputBarcode));
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            mTitleBarView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    // Only the keyboard's search action is consumed (returns true); any other
                    // action returns false so the default handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String string = mTitleBarView.getSearchText();
                        if (!TextUtils.isEmpty(string) && string.length() >= 6) {
                            //隐藏键盘
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm.isActive()) {
                                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                            }
                            checkBarcode(string, false);
                        } else {
                            showToast(getString(R.string.PleaseInputBarcode));
                        }
                        return true;
                    }
                    return false;
                }
            });

            mTitleBarView.setDeleteBtnOnclickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    mTitleBarView.setSearchText("");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            // Save asks for confirmation first, then calls save(false), which writes to the
            // database without uploading.
            case R.id.CST_btn_save:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.remind));
                builder.setIcon(null);
                builder.setMessage(getString(R.string.IsSaveOperate));
                builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        save(false);
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
                builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            case R.id.CST_btn_upload:
                // Upload is refused while the bill total is 0 or less. The break leaves the switch
                // before the click-time gate, so a refused click does not update
                // mClickUploadBtnTime.
                if(mBillInfo.getAdjustQtyTotal()<=0){
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                    builder2.setTitle(getString(R.string.remind));
                    builder2.setIcon(null);
                    builder2.setMessage(getString(R.string.CST_numZeroNotUploadBill));
                    builder2.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    });
                    AlertDialog dialog2 = builder2.create();
                    dialog2.show();
                    break;
                }
                // A click less than 1500 ms after the last accepted one only shows a toast.
                // Example: accepted at 10000 ms, a click at 11000 ms (gap 1000) is refused, and a
                // click at 11600 ms (gap 1600) opens the confirm dialog. Only accepted clicks
                // update the timestamp.
                long currentTime=System.currentTimeMillis();
                if(currentTime-mClickUploadBtnTime>1500){
                    ifConfirmBill();
                    mClickUploadBtnTime=System.currentTimeMillis();
                }else{
                    ToastUtil.toasts(this,getString(R.string.CST_ClickFrequencyFast));
                }
                break;
        }
    }

    /**
     * 返回按钮点击事件[左上角的按钮和物理返回键直接调用]
     */
    private void returnBtn() {
        // Confirmation is asked only for an editable bill with unsaved changes; in every other
        // case the screen closes at once.
        if (isEdited && !isAlready) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.remind));
            builder.setIcon(null);
            builder.setMessage(getString(R.string.CST_GiveUpOperateBack));
            builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Reads the bill from the extras and builds both adapters. A new bill is shown from the passed
     * bean alone; an existing bill has its rows loaded in a background Task.
     */
    private void initDate() {
        shopNo = PreferenceUtils.getPrefString(this, "shopNo", "");
        // The bill is stored under the bean class's simple name, and the cast expects a
        // ChangeSaleTypeBillBean there.
        mBillInfo = (ChangeSaleTypeBillBean) getIntent().getExtras().get(ChangeSaleTypeBillBean.class.getSimpleName());
        isNew = getIntent().getExtras().getBoolean("isNew");
        mYesAdapter = new ChangeSaleTypeWaitDetailAdapter(this, mYesDetails, 1, !isAlready);
        // Each change the adapter reports recomputes the total from both lists instead of adding
        // or subtracting 1. For example, yes rows of 2 and 3 plus a no row of 1 give 6.
        mYesAdapter.setAddSubItemClickLister(new CallBackInterface() {
            @Override
            public void onChange() {
                isEdited = true;
                int adjustQtySum = 0;
                for (ChangeSaleTypeDetailBean dtl : mYesDetails) {
                    adjustQtySum += dtl.getAdjustQty();
                }
                for (ChangeSaleTypeDetailBean dtl : mNoDetails) {
                    adjustQtySum += dtl.getAdjustQty();
                }
                updateBillSum(adjustQtySum);
            }
        });
        // The no list reports changes through the same full recomputation, so the total stays
        // consistent whichever list was edited.
        mNoAdapter = new ChangeSaleTypeWaitDetailAdapter(this, mNoDetails, -1, !isAlready);
        mNoAdapter.setAddSubItemClickLister(new CallBackInterface() {
            @Override
            public void onChange() {
                isEdited = true;
                int adjustQtySum = 0;
                for (ChangeSaleTypeDetailBean dtl : mYesDetails) {
                    adjustQtySum += dtl.getAdjustQty();
                }
                for (ChangeSaleTypeDetailBean dtl : mNoDetails) {
                    adjustQtySum += dtl.getAdjustQty();
                }
                updateBillSum(adjustQtySum);
            }
        });

        mYesLV.setAdapter(mYesAdapter);
        mNoLv.setAdapter(mNoAdapter);

        // 更新创建时间和创建用户都通过传参形式传递过来，不需再做线程数据查询
        if (isNew) {
            initBillDetailForView(mBillInfo);
        } else {
            ThreadUtils.getInstance().execuse(new Task(this) {
                @Override
                public void onstart() {
                    super.onstart();
                    commonProDialog = new CommonProDialog(CSTEditActivity.this, getString(R.string.dataLoading));
                    commonProDialog.show();
                }

                @Override
                public void doInBackground() {
                    // An online bill takes its rows from the passed bean. Each row goes into
                    // mScanMap, then -1 rows go to mYesDetails and 1 rows to mNoDetails; a row
                    // with any other type is indexed but appears in neither list. A null bean,
                    // null detail list or empty detail list sends code 101 with a message instead.
                    if (isOnline) {
                        if (mBillInfo == null) {
                            transfer("mBillInfo is NULL!", 101);
                        } else if (mBillInfo.getDetailList() == null) {
                            transfer("mBillInfo.detailList is NULL!", 101);
                        } else if (mBillInfo.getDetailList().size() <= 0) {
                            transfer("mBillInfo.detailList.size() <= 0!", 101);
                        } else {
                            for (ChangeSaleTypeDetailBean bean : mBillInfo.getDetailList()) {
                                mScanMap.put(bean.getBarcode() + bean.getBrandNo(), bean);
                                if (-1 == bean.getAdjustType()) {
                                    mYesDetails.add(bean);
                                } else if (1 == bean.getAdjustType()) {
                                    mNoDetails.add(bean);
                                }
                            }
                            transfer("db", 100);
                        }
                    } else {
                        // An offline bill is queried from the DAO once per adjust type, with
                        // isAlready passed through. Because the lists are replaced, mScanMap is
                        // filled from the newly returned objects.
                        mYesDetails = dao.queryDetailsByBillNoAndAdjustType(mBillInfo.getBillNo(), -1, isAlready);
                        mNoDetails = dao.queryDetailsByBillNoAndAdjustType(mBillInfo.getBillNo(), 1, isAlready);
                        for (ChangeSaleTypeDetailBean bean : mYesDetails) {
                            mScanMap.put(bean.getBarcode() + bean.getBrandNo(), bean);
                        }
                        for (ChangeSaleTypeDetailBean bean : mNoDetails) {
                            mScanMap.put(bean.getBarcode() + bean.getBrandNo(), bean);
                        }
                        transfer("db", 100);
                    }
                }

                @Override
                public void doInUI(Object transfer, Integer what) {
                    // For code 100 the adapters get the current lists and the header is shown.
                    // shopBrandFrom is then taken from the first yes row's brand, or from the
                    // first no row's brand if the yes list is empty, to serve as the order-unit
                    // reference for later scans.
                    if (what == 100) {
                        mYesAdapter.updateListView(mYesDetails);
                        mNoAdapter.updateListView(mNoDetails);
                        initBillDetailForView(mBillInfo);
                        //处理品牌
                        if (!ListUtils.isEmpty(mYesDetails)) {
                            shopBrandFrom = getShopBrand(mYesDetails.get(0).getBrandNo());
                        } else if (!ListUtils.isEmpty(mNoDetails)) {
                            shopBrandFrom = getShopBrand(mNoDetails.get(0).getBrandNo());
                        }
                    } else if (what == 101) {
                        // Code 101 carries a plain message string, which is shown as a toast.
                        showToast(transfer.toString());
                    }
                }

                @Override
                public void onErray(Object transfer, Integer what) {
                    if (transfer != null) {
                        showToast(getString(R.string.errortext) + "：" + transfer.toString());
                    }
                }

                // The loading dialog is dismissed in finish so it closes whichever branch the
                // background step took.
                @Override
                public void finish() {
                    super.finish();
                    commonProDialog.dismiss();
                }
            });
        }
    }

    /**
     * 是否继续确认单据
     */
    private void ifConfirmBill() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remind));
        builder.setMessage(getString(R.string.CST_IsNoUploadBill));
        builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                confirmBill();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        final AlertDialog dialog = builder.create();
        // Touches outside the dialog do not close it; only its two buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 确认单据
     */
    protected void confirmBill() {
        // Unsaved edits are saved first with isUpload true; save's finish step then calls
        // confirm(false), which reuses save's non-cancelable dialog. Without edits, confirm(true)
        // opens the upload dialog itself.
        if (isEdited) {
            save(true);
        } else {
            confirm(true);
        }
    }

    /**
     * 页面展示ChangeSaleTypeBillBean中的详细数据
     */
    private void initBillDetailForView(ChangeSaleTypeBillBean billBean) {
        mBillNoTv.setText(billBean.getBillNo());
        // The creation date is shown without its time part, and the total is shown with the piece
        // suffix.
        mDateTv.setText(DateUtil.dateWithoutTime(billBean.getCreateTime()));
        mCreateNameTv.setText(getString(R.string.OperateUser) + billBean.getCreateUser());
        mAdjustQtySumTv.setText(billBean.getAdjustQtyTotal() + getString(R.string.piece));
    }

    /**
     * 扫描模块start
     */
    private void barcodeScan() {
        // The scanner constructor's failure is caught as an Error rather than an Exception, so a
        // device without a scanner gets a toast. barcodeScanCommon then stays null, and each later
        // use checks for null.
        try {
            barcodeScanCommon = new BarcodeScanCommon(this, false, resultListener);
        } catch (Error e) {
            showToast(R.string.no_scan_device);
            e.printStackTrace();
        }
    }

    /**
     * 是否重写返回键
     */
    @Override
    public void onBackPressed() {
        //默认重写返回键
        returnBtn();
    }

    @Override
    protected void onResume() {
        // The scanner helpers are resumed before super.onResume. qrScanUtil is paired with onStop,
        // while barcodeScanCommon is paired with onPause and onDestroy.
        if (qrScanUtil != null) {
            qrScanUtil.onResume();
        }
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (qrScanUtil != null) {
            qrScanUtil.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * 扫描详情
     *
     */
    private void checkBarcode(final String barcode, boolean isFromScan) {
        // Resolution chain: barcode, then SKUs matching the barcode, then those SKUs filtered by
        // brandStr, then a single SKU or a brand chooser, then updateDetailBean. Empty input, or a
        // selection still in progress, returns without any message.
        try {
            if (TextUtils.isEmpty(barcode))
                return;
            if (mIsSelecting)
                return;
            if (TextUtils.isEmpty(brandStr))
                brandStr = PreferenceUtils.getPrefString(getApplicationContext(), "SAVE_ALL_BRAND_ARRAY", "");
            List<GoodsSku> mList = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBarcodeOnly(barcode.trim());
            // When no SKU matches, the alarm sounds only for scanner input (the QR helper is
            // preferred), and then a toast names the barcode.
            if (mList == null || mList.size() < 1) {
                if (isFromScan) {
                    if(qrScanUtil != null){
                        qrScanUtil.notificationAlarm();
                    } else if (barcodeScanCommon != null) {
                        barcodeScanCommon.notificationAlarm();
                    }
                }
                ToastUtil.toasts(getApplicationContext(), String.format(getResString(R.string.barcodeNotExit), barcode));
                return;
            }
            // The second filter keeps only SKUs whose brand is in brandStr. If none remain, the
            // user sees the out-of-range toast instead of the not-found one.
            final List<GoodsSku> skuList = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBrand(mList, brandStr);
            if (skuList == null || skuList.size() < 1) {
                if (isFromScan) {
                    if (qrScanUtil != null) {
                        qrScanUtil.notificationAlarm();
                    } else if (barcodeScanCommon != null) {
                        barcodeScanCommon.notificationAlarm();
                    }
                }
                ToastUtil.toasts(getApplicationContext(), String.format(getResString(R.string.transferBarcodeNotRange), barcode));
                return;
            }
            // The flag is set before either path and is cleared later by updateDetailBean's UI
            // step, by the back key on the chooser, or by the SQL error handler.
            mIsSelecting = true;
            if (skuList.size() == 1) {
                updateDetailBean(barcode, skuList.get(0));
            } else {
                // Each chooser entry is the brand name, a newline, a colon and the goods code. The
                // tapped index maps straight back into skuList.
                String[] array = new String[skuList.size()];
                for (int i = 0; i < skuList.size(); i++) {
                    array[i] = skuList.get(i).getGoods().getBrandName() + "\n:" + skuList.get(i).getGoods().getCode();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.choice_brand) + "：\n(" + getString(R.string.barcode) + skuList.get(0).getBarcode() + ")");
                builder.setItems(array, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int position) {
                        GoodsSku sku = skuList.get(position);
                        updateDetailBean(barcode, sku);
                        SensorsDataAutoTrackHelper.trackDialog(dialog, position);
                    }
                });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only the first back-key event (repeat count 0) clears the flag.
                        // Returning false lets the dialog handle the back key itself and close.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                            mIsSelecting = false;
                        }
                        return false;
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } catch (SQLException e) {
            if (isFromScan) {
                if (qrScanUtil != null) {
                    qrScanUtil.notificationAlarm();
                } else if (barcodeScanCommon != null) {
                    barcodeScanCommon.notificationAlarm();
                }
            }
            ToastUtil.toasts(getApplicationContext(), String.format(getString(R.string.transfer_barcode_query_fail), barcode));
            mIsSelecting = false;
            e.printStackTrace();
        }
    }

    /**
     * 更新或者插入一条数据
     *
     * @param goodsSku
     */
    private void updateOrInsertDetailBean(final String barcode, final GoodsSku goodsSku) {
        // A null SKU ends the flow with a toast and releases the selection flag.
        if (goodsSku == null) {
            ToastUtil.toasts(getApplicationContext(), String.format(getString(R.string.transfer_add_goods_fail), barcode));
            mIsSelecting = false;
            return;
        }
        final String itemNo = goodsSku.getItemNo(); // 商品编码
        final String brandNo = goodsSku.getGoods().getBrandNo();
        final String sizeNo = goodsSku.getSizeNo(); // 尺码编码
        final String sizeKind = goodsSku.getSizeKind();
        final String itemCode = goodsSku.getGoods().getCode(); // 商品款号
        final String itemName = goodsSku.getGoods().getName();  // 商品名称
        final String colorNo = goodsSku.getGoods().getColorNo(); // 商品颜色编码
        final String colorName = goodsSku.getGoods().getColorName(); // 商品颜色
        final String brandName = goodsSku.getGoods().getBrandName(); // 品牌名称
        final String skuNo = goodsSku.getId(); // SKU编码
        // A missing category number is stored as "-".
        final String categoryNo = TextUtils.isEmpty(goodsSku.getGoods().getCategoryNo()) ? "-" : goodsSku.getGoods().getCategoryNo(); // 类别编码
        final String userName = PreferenceUtils.getPrefString(this, "assistant_name", "");

        // 条形码已存在
        if (mScanMap.containsKey(barcode + brandNo)) {
            ChangeSaleTypeDetailBean bean = mScanMap.get(barcode + brandNo);
            bean.setUpdateTime(DateUtil.getCurrentDateTimeString());
            bean.setUpdateUser(userName);
            bean.setAdjustQty(bean.getAdjustQty() + 1);
            if (-1 == bean.getAdjustType()) {
                mYesAdapter.notifyDataSetChanged();
            } else {
                mNoAdapter.notifyDataSetChanged();
            }
            // 更新单据总数量
            updateBillSum(mBillInfo.getAdjustQtyTotal() + 1);
            isEdited = true;
            mIsSelecting = false;
        } else {
            // 新增一条数据
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.choice_type2));
            builder.setIcon(null);
            //items :将显示的内容以字符串数组的形式传入;
            //checkedItem:指定哪一项被默认选中，从0开始。如果不默认选中任何项，则传入-1;
            //listener:单击某一项后触发的事件监听器，也就是用户一旦单击了某一项就触发的方法。
            final String categoryNoFinal = categoryNo;
            // Index 0 is checked by default, but the row is only created when an item is tapped;
            // tapping the already checked item also fires this callback.
            builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    mChoiceType = which;
                    String type = items[which];
                    ChangeSaleTypeDetailBean bean = new ChangeSaleTypeDetailBean();
                    bean.setId(RandomUtils.getCreateUUID()); //自动生成不可重复的UUID
                    bean.setBillNo(mBillInfo.getBillNo());
                    bean.setCreateTime(DateUtil.getCurrentDateTimeString());
                    bean.setCreateUser(userName);
                    bean.setUpdateTime(DateUtil.getCurrentDateTimeString());
                    bean.setUpdateUser(userName);
                    bean.setAdjustQty(1);
                    bean.setBarcode(barcode);
                    bean.setBrandNo(brandNo);
                    bean.setBrandName(brandName);
                    bean.setCategoryNo(categoryNoFinal);
                    bean.setColorName(colorName);
                    bean.setColorNo(colorNo);
                    bean.setItemCode(itemCode);
                    bean.setItemName(itemName);
                    bean.setItemNo(itemNo);
                    bean.setSizeKind(sizeKind);
                    bean.setSizeNo(sizeNo);
                    bean.setSkuNo(skuNo);
                    bean.setRemark("");
                    // Index 0 gives adjustType -1 in mYesDetails and any other index gives 1 in
                    // mNoDetails. The row is then indexed so the next scan of the same barcode and
                    // brand adds to it.
                    if (mChoiceType == 0) {
                        bean.setAdjustType(-1);
                        mYesDetails.add(bean);
                        mYesAdapter.notifyDataSetChanged();
                    } else {
                        bean.setAdjustType(1);
                        mNoDetails.add(bean);
                        mNoAdapter.notifyDataSetChanged();
                    }
                    mScanMap.put(bean.getBarcode() + bean.getBrandNo(), bean);
                    // 更新单据总数量
                    updateBillSum(mBillInfo.getAdjustQtyTotal() + 1);
                    dialog.dismiss();
                    mIsSelecting = false;
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        mIsSelecting = false;
                    }
                    return false;
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            isEdited = true;
        }
    }

    /**
     * 根据品牌更新缓存对象
     */
    private void updateDetailBean(final String barcode, final GoodsSku goodsSku) {
        // The ShopBrand lookup for the SKU's brand runs in the background. When no reference brand
        // exists yet, the first lookup result becomes shopBrandFrom.
        ThreadUtils.getInstance().execuse(new Task(this) {
            @Override
            public void doInBackground() {
                try {
                    if (goodsSku == null) {
                        transfer(String.format(getString(R.string.transfer_query_no_goods), barcode), 101);
                    } else {
                        // queryForFirst yields null when no shop-brand row matches, and the UI
                        // step treats that as a missing order unit.
                        skuBrand = shopBrandDao.queryBuilder().where().eq("shopNo", shopNo).and().eq("brandNo", goodsSku.getGoods().getBrandNo()).queryForFirst();
                        if (null == shopBrandFrom) {
                            shopBrandFrom = skuBrand;
                        }
                        transfer("成功", 100);
                    }
                } catch (SQLException e) {
                    transfer(e.getMessage(), 101);
                    e.printStackTrace();
                }
            }

            @Override
            public void doInUI(Object transfer, Integer what) {
                // The selection flag is cleared first, so the next scan is accepted even when the
                // checks below reject this one.
                mIsSelecting = false;
                if (what == 100) {
                    // Both brands must exist and share the same order unit number. On a match the
                    // helper beeps and the row is inserted or incremented; on a mismatch (e.g.
                    // reference unit U1, scanned unit U2) a toast and alarm follow; if either
                    // brand is missing the alarm sounds and a toast reports it.
                    if (skuBrand != null && shopBrandFrom != null) {
                        if (skuBrand.getOrderUnitNo().equals(shopBrandFrom.getOrderUnitNo())) {
                            if (qrScanUtil != null) {
                                qrScanUtil.notification();
                            } else if (barcodeScanCommon != null) {
                                barcodeScanCommon.notification();
                            }
                            updateOrInsertDetailBean(barcode, goodsSku);
                        } else {
                            showToast(String.format(getString(R.string.transfer_orderUnitNo_diff), barcode));
                            if (qrScanUtil != null) {
                                qrScanUtil.notificationAlarm();
                            } else if (barcodeScanCommon != null) {
                                barcodeScanCommon.notificationAlarm();
                            }
                        }
                    } else {
                        if (qrScanUtil != null) {
                            qrScanUtil.notificationAlarm();
                        } else if (barcodeScanCommon != null) {
                            barcodeScanCommon.notificationAlarm();
                        }
                        showToast(String.format(getString(R.string.transfer_no_orderUnitNo), barcode));
                    }
                } else if (what == 101) {
                    showToast(transfer.toString());
                }
            }
        });
    }

    /**
     * 更新单据项次和总数量
     */
    private void updateBillSum(int adjustQtySum) {
        // The total is stored on the bill bean, which is what save writes and upload sends, and it
        // is shown with the piece suffix.
        mBillInfo.setAdjustQtyTotal(adjustQtySum);
        mAdjustQtySumTv.setText(mBillInfo.getAdjustQtyTotal() + getString(R.string.piece));
    }

    /**
     * 删除明细行
     *
     * @param position
     * @param adapter
     */
    // 已完成单据详情不能删除明细
    private void deleteDtl(int position, final ChangeSaleTypeWaitDetailAdapter adapter, final boolean isAlready) {
        // If the adapter returns null for the position, no dialog is shown.
        final ChangeSaleTypeDetailBean dtl = adapter.getItem(position);
        if (dtl != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.remind));
            String message = String.format(getString(R.string.CSTDeleteCode),
                    dtl.getItemCode(), dtl.getSizeNo(), dtl.getBrandName());
            // For completed bills the message leaves out the delete question and has no cancel
            // button, so the confirm button only closes the dialog.
            if (!isAlready) {
                message += "\n" + getString(R.string.IsNoDeleteDetail);
            }
            builder.setMessage(message);
            if (!isAlready) {
                builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
            }
            builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    // Removes the row from the adapter's list and drops its scan key. The total is
                    // then recomputed from both lists, so the removed row's quantity leaves the
                    // total.
                    if (!isAlready) {
                        adapter.getAllList().remove(dtl);
                        mScanMap.remove(dtl.getBarcode() + dtl.getBrandNo());
                        adapter.notifyDataSetChanged();
                        // 更新单据项次和总数量
                        int adjustQtySum = 0;
                        for (ChangeSaleTypeDetailBean item : mYesDetails) {
                            adjustQtySum += item.getAdjustQty();
                        }
                        for (ChangeSaleTypeDetailBean item : mNoDetails) {
                            adjustQtySum += item.getAdjustQty();
                        }
                        updateBillSum(adjustQtySum);
                        //删除ShopBrand
                        if (ListUtils.isEmpty(mYesDetails) && ListUtils.isEmpty(mNoDetails)) {
                            shopBrandFrom = null;
                        }
                        isEdited = true;
                        showToast(getString(R.string.DeleteDetailSuccess));
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            builder.create().show();
        }
    }

    /**
     * 保存数据
     * isUpload 保存后是否上传到服务器
     */
    private void save(final boolean isUpload) {
        ThreadUtils.getInstance().execuse(new Task(this) {
            @Override
            public void onstart() {
                super.onstart();
                // 显示进度dialog
                if (isUpload) {
                    commonProDialog = new CommonProDialog(CSTEditActivity.this, getString(R.string.CSTUploadIng));
                    // 控制在进度条显示的时候，按返回键不关闭进度条
                    commonProDialog.setCancelable(false);
                } else {
                    commonProDialog = new CommonProDialog(CSTEditActivity.this, getString(R.string.CSTSaveIng));
                }
                commonProDialog.show();
            }

            @Override
            public void doInBackground() {
                try {
                    // Writes both lists and the bill in one batch, with isUpload passed through.
                    // mScanMap is then rebuilt from the saved lists.
                    dao.callBatchUpdateOrCreateDtls(mYesDetails, mNoDetails, mBillInfo, isUpload);
                    // 重建扫描缓存
                    initScanMap();
                    transfer("db", 100);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The failure is rethrown with the database-write error text in front of the
                    // original exception text.
                    throw new RuntimeException(getString(R.string.CSTWriteDbError) + e.toString(), e);
                }
            }

            @Override
            public void doInUI(Object transfer, Integer what) {
                // Only a save-only run shows a success toast. For an upload the dialog stays until
                // the server reply arrives.
                if (!isUpload) {
                    showToast(getString(R.string.CSTSaveSuccess));
                }
                // 表格是否编辑过，数据库保存完已经处理为没有编辑过，故放在这里处理；
                isEdited = false;
            }

            @Override
            public void onErray(Object transfer, Integer what) {
                if (transfer != null) {
                    showToast(getString(R.string.errortext) + "：" + transfer.toString());
                    commonProDialog.dismiss();
                }
            }

            @Override
            public void finish() {
                super.finish();
                // An upload continues to confirm(false) and leaves the dialog for handleSuccess or
                // handleFail to dismiss; a save-only run dismisses it here.
                if (isUpload) {
                    confirm(false);
                } else {
                    commonProDialog.dismiss();
                }
            }
        });
    }

    /**
     * 进行网络请求
     */
    private void confirm(boolean isShowDialog) {
        try {
            // The network is checked first; without it the dialog is dismissed and a toast asks
            // the user to retry. The "isHttpsss" preference picks the HTTPS engine path or the
            // plain HTTP path. Any exception dismisses the progress dialog and reports that the
            // submit failed.
            if (NetUtil.isNetworkAvailable(this)) {
                if (isShowDialog) {
                    commonProDialog = new CommonProDialog(this, getString(R.string.CSTUploadIng));
                    commonProDialog.show();
                    commonProDialog.setCancelable(false);
                }
                if (PreferenceUtils.getPrefBoolean(this, "isHttpsss", false)) {
                    confirmHttps();
                } else {
                    confirmHttp();
                }
            } else {
                commonProDialog.dismiss();
                showToast(getString(R.string.noNetwork_again));
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
            showToast(getString(R.string.SubDataFail));
        }
    }

    /**
     * 业务请求
     */
    private void confirmHttp() {
        Gson gson = new Gson();
        RequestParams params = new RequestParams();

        // Bill header fields are sent with status 5, the current time as update time, and the
        // assistant name as update user.
        params.put("billNo", mBillInfo.getBillNo());
        params.put("shopNo", mBillInfo.getShopNo());
        params.put("shopName", mBillInfo.getShopName());
        params.put("shardingFlag", PreferenceUtils.getPrefString(this, "shardingFlag", null));
        params.put("storeNo", mBillInfo.getStoreNo());
        params.put("storeName", mBillInfo.getStoreName());
        params.put("status", 5);
        params.put("adjustQtyTotal", mBillInfo.getAdjustQtyTotal());
        params.put("createUser", mBillInfo.getCreateUser());
        params.put("createTime", mBillInfo.getCreateTime());
        params.put("updateTime", DateUtil.getCurrentDateTimeString());
        params.put("updateUser", PreferenceUtils.getPrefString(this, "assistant_name", null));
        // Only rows with a positive quantity are sent. If there are none, a toast is shown and no
        // request is made.
        List<ChangeSaleTypeDetailBean> dtls = getNotZeroDtls();
        if (dtls.size() <= 0) {
            ToastUtil.toasts(this, getString(R.string.CSTSubDataNull));
            return;
        }
        // The rows are sent as a JSON array under "transformDtl". Clearing dtls afterwards empties
        // only the filtered copy built by getNotZeroDtls, not mYesDetails or mNoDetails.
        params.put("transformDtl", gson.toJson(dtls).toString());
        dtls.clear();
        // The reply is handled by jsonHttpHandler, which passes JSON objects to handleSuccess and
        // failures to handleFail.
        AsyncHttpUtil.post(UrlConstants.getUrl(this, "mobile_pos/storageTransform/comfirmTransform"), params, jsonHttpHandler);
    }

    /**
     * 业务请求
     */
    private void confirmHttps() {
        Gson gson = new Gson();
        HashMap params = new HashMap();
        // Sends the same fields as confirmHttp, in a map given to HttpEngine.uploadCST; the reply
        // arrives on bill_Listener.
        params.put("billNo", mBillInfo.getBillNo());
        params.put("shopNo", mBillInfo.getShopNo());
        params.put("shopName", mBillInfo.getShopName());
        params.put("shardingFlag", PreferenceUtils.getPrefString(this, "shardingFlag", null));
        params.put("storeNo", mBillInfo.getStoreNo());
        params.put("storeName", mBillInfo.getStoreName());
        params.put("status", 5);
        params.put("adjustQtyTotal", mBillInfo.getAdjustQtyTotal());
        params.put("createUser", mBillInfo.getCreateUser());
        params.put("createTime", mBillInfo.getCreateTime());
        params.put("updateTime", DateUtil.getCurrentDateTimeString());
        params.put("updateUser", PreferenceUtils.getPrefString(this, "assistant_name", null));
        List<ChangeSaleTypeDetailBean> dtls = getNotZeroDtls();
        if (dtls.size() <= 0) {
            ToastUtil.toasts(this, getString(R.string.CSTSubDataNull));
            return;
        }
        params.put("transformDtl", gson.toJson(dtls).toString());
        dtls.clear();
        HttpEngine.getInstance(this).uploadCST(params, bill_Listener);
    }

    private List<ChangeSaleTypeDetailBean> getNotZeroDtls() {
        // Yes rows come first, then no rows, and rows with quantity 0 or less are dropped.
        // Quantities 2, 0 and 1 give two rows.
        List<ChangeSaleTypeDetailBean> dtls = new ArrayList<>();
        for (ChangeSaleTypeDetailBean dtl : mYesDetails) {
            if (dtl.getAdjustQty() > 0) {
                dtls.add(dtl);
            }
        }
        for (ChangeSaleTypeDetailBean dtl : mNoDetails) {
            if (dtl.getAdjustQty() > 0) {
                dtls.add(dtl);
            }
        }
        return dtls;
    }

    /**
     * 处理HTTPS上传数据返回结果
     */
    private HttpListener<JSONObject> bill_Listener = new HttpListener<JSONObject>() {
        @Override
        public void fail(String error) {
            // Both upload paths end in handleSuccess or handleFail, so dialog dismissal and
            // messages are handled the same way for each.
            handleFail(error);
        }

        @Override
        public void success(JSONObject response) {
            handleSuccess(response);
        }
    };

    /**
     * 处理上传数据返回结果
     */
    private AsyncHttpUtil.JsonHttpHandler jsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {
        @Override
        public void start() {

        }

        @Override
        public void finish() {

        }

        @Override
        public void success(JSONObject response) {
            handleSuccess(response);
        }

        @Override
        public void success(JSONArray response) {
        }

        @Override
        public void fail(Throwable error) {
            handleFail(error.getMessage());
        }
    };

    /**
     * 处理上传数据成功返回结果
     */
    void handleSuccess(JSONObject response) {
        try {
            if (commonProDialog != null) {
                commonProDialog.dismiss();
            }
            // A true "data" value means the upload succeeded. The bill then gets status 5, is
            // stored, and the screen closes; otherwise the server's "errorMessage" is shown. If
            // getBoolean returns null, unboxing it throws and the catch shows the content-read
            // failure toast.
            Boolean success = JsonUtil.getBoolean(response, "data");
            if (success) {
                // 成功后更改状态
                mBillInfo.setStatus(5);
                // Stores the bill locally with status 5, matching the status value sent in the
                // request.
                dao.createOrUpdate(mBillInfo);
                ToastUtil.toasts(this, getString(R.string.SubDataSuccess));
                finish();
            } else {
                handleFail(JsonUtil.getString(response, "errorMessage"));
            }
        } catch (Exception e) {
            ToastUtil.toasts(this, getString(R.string.ContentGetFail));
            e.printStackTrace();
        }
    }

    /**
     * 处理上传数据失败返回结果
     */
    void handleFail(String error) {
        // The null check covers a reply arriving when no progress dialog exists; the error text is
        // shown as it was received.
        if (commonProDialog != null) {
            commonProDialog.dismiss();
        }
        showToast(error);
    }

    /**
     * 更新map
     */
    private void initScanMap() {
        // The map is cleared before refilling, so removed rows leave no keys. Where a yes row and
        // a no row share a key, the no row is put last and wins.
        mScanMap.clear();
        for (ChangeSaleTypeDetailBean bean : mYesDetails) {
            mScanMap.put(bean.getBarcode() + bean.getBrandNo(), bean);
        }
        for (ChangeSaleTypeDetailBean bean : mNoDetails) {
            mScanMap.put(bean.getBarcode() + bean.getBrandNo(), bean);
        }
    }

    /**
     * 查询店铺品牌对象
     *
     */
    private ShopBrand getShopBrand(String brandNo) {
        ShopBrand shopBrand = null;
        try {
            // Any query error is swallowed and null is returned, which later counts as a brand
            // with no order unit.
            shopBrand = shopBrandDao.queryBuilder().where().eq("shopNo", shopNo).and().eq("brandNo", brandNo).queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shopBrand;
    }
}
