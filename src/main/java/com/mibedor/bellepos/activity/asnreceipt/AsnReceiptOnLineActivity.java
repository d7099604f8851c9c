/*
 * Shows the receipt rows already recorded against one ASN bill passed in the intent under "bill",
 * fetched from the server and folded into one row per item code. onCreate builds the title bar and
 * views, then initDate fills the header from the bill and starts the request. A stored preference
 * picks either the HTTPS engine or the plain HTTP client, and both callbacks end in
 * handleDateSuccess. That method builds two views of the response: detailList, the summed rows
 * bound to the list, and itemDetailMap, the raw rows per item code shown in a dialog when a row is
 * tapped. The title's right button toggles between all rows and only the rows whose ASN quantity
 * differs from the received quantity, refetching to restore the full list.
 */
package com.mibedor.bellepos.activity.asnreceipt;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.asnreceipt.AsnReceiptAlreadyAdapter;
import com.mibedor.bellepos.adapter.asnreceipt.AsnReceiptAlreadyDialogAdapter;
import com.mibedor.bellepos.bean.asnreceipt.BillAsn;
import com.mibedor.bellepos.bean.asnreceipt.BillReceiptDetail;
import com.mibedor.bellepos.constant.BillStatusEnums;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.impl.BillReceiptDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.dialog.AsnReceiptDetailDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsnReceiptOnLineActivity extends BaseActivity {
    private static final String TAG = "AsnReceiptOnLineActivity";
    private View score_head;
    private TitleBarView title;
    private TextView billNoTv;
    private TextView dateTv;
    private TextView addressTv;
    private TextView goodsstateTv;
    private TextView goodssumTv;
    private Button showdifferenceBtn;
    private ListView listView;
    private AsnReceiptAlreadyAdapter adapter;
    /**
     * Rows shown in the list, one per item code after summing; handleDateSuccess replaces it with
     * a new list and showDiff filters it in place. Item clicks index into it by position, so it
     * must be the same list the adapter shows.
     */
    private List<BillReceiptDetail> detailList = new ArrayList<BillReceiptDetail>();
    private BillAsn billAsn;
    private BillReceiptDao receiptDao;
    private AsnReceiptDetailDialog dialog = null;
    /**
     * Scratch holder reused for each parsed row in handleDateSuccess; after a fetch it just holds
     * the last row parsed.
     */
    private BillReceiptDetail billReceiptDetail;
    /**
     * Raw rows per item code with quantities already remapped; the difference filter never touches
     * it, so the dialog lists every row of the tapped item.
     */
    private Map<String, List<BillReceiptDetail>> itemDetailMap;
    /**
     * True while the full list is shown and the right button offers the difference view; showDiff
     * flips it on each tap.
     */
    private Boolean showDiff = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takedelivery_already);
        // Views must exist before initDate runs, because it writes the header fields and its
        // response rebinds listView.
        initTitleView();
        initView();
        initDate();
    }

    @Override
    protected void initTitleView() {
        score_head = findViewById(R.id.score_head);
        title = (TitleBarView) score_head.findViewById(R.id.title_bar);
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        title.setBtnLeftOnclickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });
        title.setTitleText(getString(R.string.AlreadyTakeDetail));
        // The starting icon matches showDiff being true, so the first tap switches to the
        // difference view.
        title.setBtnRight(R.drawable.show_differ_img);
        title.setBtnRightOnclickListener(onBtnRightClickListener);

    }

    @Override
    protected void initView() {
        showdifferenceBtn = (Button) findViewById(R.id.showDifferenceBtn);
        goodsstateTv = (TextView) findViewById(R.id.goodsstateTv);
        billNoTv = (TextView) findViewById(R.id.billNoTv);
        dateTv = (TextView) findViewById(R.id.dateTv);
        goodssumTv = (TextView) findViewById(R.id.goodsSumTv);
        addressTv = (TextView) findViewById(R.id.addressTv);
        // The layout's own difference button stays hidden; the toggle lives on the title bar's
        // right button instead.
        showdifferenceBtn.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.lv);
        // Bound to the initial empty list; refreshlistview later swaps in a new adapter over the
        // fetched rows.
        adapter = new AsnReceiptAlreadyAdapter(getApplicationContext(),
                detailList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

    private void initDate() {
        receiptDao = BillReceiptDao.getInstance(getApplicationContext());
        // The caller must put a BillAsn under "bill"; without it the header lines below throw a
        // NullPointerException.
        billAsn = (BillAsn) getIntent().getSerializableExtra("bill");
        // Only starts the request: the header below is filled at once, and the list is filled
        // later from the callback.
        getOnLineDeliveryDate();

        billNoTv.setText(billAsn.getBillNo());
        dateTv.setText(DateUtil.dateWithoutTime(billAsn.getCreateTime()));
        addressTv.setText(billAsn.getStoreNo() + billAsn.getStoreName());

        goodsstateTv.setText(BillStatusEnums.getTextByStatus(Integer.valueOf(billAsn.status)));
        goodssumTv.setText(billAsn.getSum() + getString(R.string.piece));

    }

    private void getOnLineDeliveryDate() {
        // The stored flag only picks the transport; both branches send the same billNo and
        // shardingFlag and pass the JSON result to handleDateSuccess.
        boolean isHttps = PreferenceUtils.getPrefBoolean(getBaseContext(), "isHttpsss", false);
        if (isHttps) {
            getOnLineDeliveryDateHttps();
        } else {
            getOnLineDeliveryDateHttp();
        }
    }

    void getOnLineDeliveryDateHttp() {
        // Without a network only a toast is shown, and the list keeps its previous contents.
        if (NetUtil.isNetworkAvailable(getBaseContext())) {
            RequestParams params = new RequestParams();
            params.add("billNo", billAsn.getBillNo());
            params.put("shardingFlag", PreferenceUtils.getPrefString(getApplicationContext(), "shardingFlag", ""));
            AsyncHttpUtil.get(UrlConstants.getUrl(getApplicationContext(), "mobile_pos/sales/bill/receipt/listReceiptByAsn.json"), params, jsonHttpHandler);
        } else {
            showToast(getString(R.string.noNetwork_again));
        }
    }

    void getOnLineDeliveryDateHttps() {
        if (NetUtil.isNetworkAvailable(getBaseContext())) {
            HashMap params = new HashMap<>();
            params.put("billNo", billAsn.getBillNo());
            params.put("shardingFlag", PreferenceUtils.getPrefString(getApplicationContext(), "shardingFlag", ""));
            // No progress dialog is started on this path, unlike the HTTP handler's start and
            // finish.
            HttpEngine.getInstance(this).getReceiptDtl(params, jsonListener);
        } else {
            showToast(getString(R.string.noNetwork_again));
        }
    }

    private void handleDateSuccess(JSONObject response) {
        try {
            int errorCode = response.optInt("errorCode");
            String errorMessage = response.optString("errorMessage");
            // An errorCode of 1 is treated as a server error only when isNull does not flag the
            // message. Any other code, including a missing one read as 0, falls through to parsing
            // data.
            if (errorCode == 1 && !isNull(errorMessage)) {
                showToast(errorMessage);
                dismissProgressDialog();
                return;
            } else {
                // A missing data array gives null, so data.length() throws a NullPointerException,
                // which the outer catch handles.
                JSONArray data = response.optJSONArray("data");
                itemDetailMap = new HashMap<String, List<BillReceiptDetail>>();
                Map<String, BillReceiptDetail> receiptMap = new HashMap<>();
                // A fresh list object is built, so the adapter bound earlier does not see these
                // rows until refreshlistview rebinds.
                detailList = new ArrayList<BillReceiptDetail>();
                // Holds the sizes seen so far across all item codes, not per item. It only decides
                // which branch below runs, and both summing branches add the same three
                // quantities.
                List<String> sizeList = new ArrayList<String>();
                for (int i = 0; i < data.length(); i++) {
                    try {
                        billReceiptDetail = GsonImpl.get().toObject(
                                data.get(i).toString(), BillReceiptDetail.class);
                        // The server's receiptQty becomes stockInQty, and the old stockInQty minus
                        // it becomes receiptQty. For example, stockInQty 10 and receiptQty 4 turn
                        // into stockInQty 4 and receiptQty 6, with nulls read as 0.
                        int stockInQty = billReceiptDetail.getReceiptQty() == null ? 0 : billReceiptDetail.getReceiptQty();
                        int receiptQty = (billReceiptDetail.getStockInQty() == null ? 0 : billReceiptDetail.getStockInQty()) - stockInQty;
                        billReceiptDetail.setStockInQty(stockInQty);
                        billReceiptDetail.setReceiptQty(receiptQty);

                        // Groups the raw rows by item code for the detail dialog.
                        if (!itemDetailMap.containsKey(billReceiptDetail.getItemCode())) {
                            List<BillReceiptDetail> list = new ArrayList<BillReceiptDetail>();
                            list.add(billReceiptDetail);
                            itemDetailMap.put(billReceiptDetail.getItemCode(),
                                    list);
                        } else {
                            itemDetailMap.get(billReceiptDetail.getItemCode())
                                    .add(billReceiptDetail);
                        }

                        // a second copy of the row is summed up per item code for the list view
                        BillReceiptDetail rDetail = GsonImpl.get().toObject(
                                data.get(i).toString(), BillReceiptDetail.class);
                        int kqty = rDetail.getReceiptQty() == null ? 0 : rDetail.getReceiptQty();
                        int receiptQty1 = (rDetail.getStockInQty() == null ? 0 : rDetail.getStockInQty()) - kqty;
                        rDetail.setStockInQty(kqty);
                        rDetail.setReceiptQty(receiptQty1);
                        // The first row of an item code becomes the stored total itself, so later
                        // rows add onto that object; the objects in itemDetailMap are parsed
                        // separately and are not changed by this.
                        if (!receiptMap.containsKey(rDetail.getItemCode())) {
                            sizeList.add(rDetail.getSizeNo());
                            receiptMap.put(rDetail.getItemCode(), rDetail);
                        } else if (receiptMap.containsKey(rDetail.getItemCode()) && !sizeList.contains(rDetail.getSizeNo())) {
                            sizeList.add(rDetail.getSizeNo());
                            receiptMap.get(rDetail.getItemCode()).setAsnQty((receiptMap.get(rDetail.getItemCode()).getAsnQty()==null?0:receiptMap.get(rDetail.getItemCode()).getAsnQty()) + (rDetail.getAsnQty()==null?0:rDetail.getAsnQty()));
                            receiptMap.get(rDetail.getItemCode()).setStockInQty((receiptMap.get(rDetail.getItemCode()).getStockInQty()==null?0:receiptMap.get(rDetail.getItemCode()).getStockInQty()) + (rDetail.getStockInQty()==null?0:rDetail.getStockInQty()));
                            receiptMap.get(rDetail.getItemCode()).setReceiptQty((receiptMap.get(rDetail.getItemCode()).getReceiptQty()==null?0:receiptMap.get(rDetail.getItemCode()).getReceiptQty()) + (rDetail.getReceiptQty()==null?0:rDetail.getReceiptQty()));
                        } else {
                            receiptMap.get(rDetail.getItemCode()).setAsnQty((receiptMap.get(rDetail.getItemCode()).getAsnQty()==null?0:receiptMap.get(rDetail.getItemCode()).getAsnQty()) + (rDetail.getAsnQty()==null?0:rDetail.getAsnQty()));
                            receiptMap.get(rDetail.getItemCode()).setStockInQty((receiptMap.get(rDetail.getItemCode()).getStockInQty()==null?0:receiptMap.get(rDetail.getItemCode()).getStockInQty()) + (rDetail.getStockInQty()==null?0:rDetail.getStockInQty()));
                            receiptMap.get(rDetail.getItemCode()).setReceiptQty((receiptMap.get(rDetail.getItemCode()).getReceiptQty()==null?0:receiptMap.get(rDetail.getItemCode()).getReceiptQty()) + (rDetail.getReceiptQty()==null?0:rDetail.getReceiptQty()));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Iterator<Map.Entry<String, BillReceiptDetail>> it = receiptMap
                        .entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, BillReceiptDetail> entry = it.next();
                    // Each total's receiptQty is overwritten by its summed stockInQty, so in the
                    // example above both end as 9 and the summed receipt of 6 is dropped.
                    entry.getValue().setReceiptQty(entry.getValue().getStockInQty());
                    // HashMap iteration order is unspecified, so the row order may change between
                    // fetches.
                    detailList.add(entry.getValue());
                }
                refreshlistview(detailList);
            }

        } catch (NullPointerException e) {
            // Reached for a missing data array or any null met while parsing; the list view is not
            // rebound on this path.
            ToastUtil.toastL(getApplicationContext(), getString(R.string.getTakeDelivetyDetailFail));
            e.printStackTrace();
        }
    }


    /**
     * Creates a new adapter instead of updating the old one, because handleDateSuccess replaces
     * the list object rather than refilling it.
     */
    private void refreshlistview(List<BillReceiptDetail> detailLists) {
        adapter = new AsnReceiptAlreadyAdapter(
                getApplicationContext(), detailLists);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.invalidate();
    }

    @Override
    protected void click(View v) {
        v.getId();
    }

    /**
     * In the full view, removes in place each row whose asnQty equals its receiptQty (nulls read
     * as 0) and switches to the filtered state. For example, asn 11 with received 9 stays, while
     * asn 9 with received 9 goes. In the filtered view, refetches the bill, because the removed
     * rows are gone from detailList.
     */
    private void showDiff() {
        if (showDiff) {
            title.setBtnRight(R.drawable.show_all_img);

            if (!ListUtils.isEmpty(detailList)) {
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the loop.
                for (final Iterator<BillReceiptDetail> it = detailList.iterator(); it.hasNext(); ) {
                    BillReceiptDetail billDetail = it.next();
                    int checkQty = (billDetail.getReceiptQty() == null) ? 0 : billDetail.getReceiptQty();
                    int diff = ((billDetail.getAsnQty() == null ? 0 : billDetail.getAsnQty()) - checkQty);
                    if (diff == 0) {
                        it.remove();
                    }
                }
                // The adapter is refreshed only when there were rows to filter; the flag below
                // flips either way.
                adapter.updateListView(detailList);
            }
            showDiff = false;
        } else {
            showDiff = true;
            title.setBtnRight(R.drawable.show_differ_img);
            // The full list comes back only if the refetch succeeds; otherwise the filtered rows
            // stay while the icon already offers the difference view again.
            getOnLineDeliveryDate();
        }

    }

    /**
     * Callbacks for the HTTPS request: failures are logged and toasted, and results go to the
     * shared parser.
     */
    private HttpListener jsonListener = new HttpListener<JSONObject>() {
        @Override
        public void fail(String error) {
            Logger.i(TAG, "error", error);
            showToast(error);
        }

        @Override
        public void success(JSONObject response) {
            handleDateSuccess(response);
        }
    };

    /**
     * Callbacks for the HTTP request: start opens the progress dialog when a network is available,
     * and finish closes it.
     */
    private AsyncHttpUtil.JsonHttpHandler jsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {
        @Override
        public void start() {
            if (!NetUtil.isNetworkAvailable(AsnReceiptOnLineActivity.this)) {
                showToast(getString(R.string.noNetwork_again));
            } else {
                startProgressDialog();
            }
        }

        @Override
        public void success(JSONArray response) {
        }

        @Override
        public void fail(Throwable error) {
            Logger.i(TAG, "error", error.toString());
            showToast(error.getMessage());
        }

        @Override
        public void finish() {
            dismissProgressDialog();
        }

        @Override
        public void success(JSONObject response) {
            handleDateSuccess(response);
        }
    };

    private View.OnClickListener onBtnRightClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // Each tap flips between the full and the difference view.
            showDiff();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // A null row opens nothing, but the tap is still tracked.
            if (detailList.get(position) == null) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            // position indexes detailList, which matches the adapter because refreshlistview and
            // showDiff both pass it this same list.
            String itemCode = detailList.get(position).getItemCode();
            List<BillReceiptDetail> list = new ArrayList<BillReceiptDetail>();
            // Sorts the item's raw rows by bill number in place inside itemDetailMap, so they stay
            // sorted for later taps.
            Collections.sort(itemDetailMap.get(itemCode),
                    new Comparator<BillReceiptDetail>() {
                        @Override
                        public int compare(BillReceiptDetail billDeliveryDtl1,
                                           BillReceiptDetail billDeliveryDtl2) {
                            return billDeliveryDtl1.getBillNo().compareTo(
                                    billDeliveryDtl2.getBillNo());
                        }
                    });
            // The dialog lists every raw row of the item rather than the summed row, with
            // quantities remapped as in handleDateSuccess.
            AsnReceiptAlreadyDialogAdapter detailAdapter = new AsnReceiptAlreadyDialogAdapter(getApplicationContext(), itemDetailMap.get(itemCode));
            dialog = new AsnReceiptDetailDialog(AsnReceiptOnLineActivity.this, detailAdapter, 2);
            dialog.show();
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }

    };
}
