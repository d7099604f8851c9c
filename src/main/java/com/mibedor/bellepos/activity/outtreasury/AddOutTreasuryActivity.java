/*
 * Builds and submits a shipment notice that groups return or transfer bills chosen on a detail
 * screen, together with package counts, a ship date, a shipment type and up to three photos. Bills
 * come back through onActivityResult, which fills detailBeanList, the comma-joined detailBill
 * string and the two summary counts. Photos from the camera or gallery are compressed with Luban
 * into compressPath, and each result path is added to mPicturePath before the thumbnail row is
 * rebuilt. Submit runs checkBill, then a confirm dialog, then confirm. That step sends the same
 * set of fields either as RequestParams or as a HashMap, picked by a stored preference. Both
 * replies end in handleSuccess or handleFail.
 */
package com.mibedor.bellepos.activity.outtreasury;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.FileCacheUtil;
import com.mibedor.base.util.JsonUtil;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.outtreasury.OutTreasuryDetailBean;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.BillNoUtil;
import com.mibedor.bellepos.util.DatePickUtil;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.FileUtil;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.UIAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 添加出库通知单
 */
public class AddOutTreasuryActivity extends BaseActivity {
    /**
     * Four quantity fields (box, package, bundle, other); checkBill requires that at least one is
     * non-empty. The remark field is sent trimmed.
     */
    private EditText edit_box, edit_package, edit_kun, edit_qita, edit_remark;
    /**
     * 退货单，调拨单信息集合
     */
    private List<OutTreasuryDetailBean> detailBeanList = new ArrayList<OutTreasuryDetailBean>();
    private TextView tv_billsum, tv_goodsum, tv_time;
    private TitleBarView title;
    private RadioGroup radioGroup;
    /**
     * pic_layout holds one inflated thumbnail per stored picture and is rebuilt from scratch by
     * addItemView.
     */
    private LinearLayout layout_add_bill, layout_time, pic_layout;
    private Button btn_submit, btn_cancel;
    private ImageView btn_addpic;
    /**
     * Paths of compressed images, in the order they were added; each one is sent base64-encoded
     * and shown as a thumbnail. A delete click removes the first equal path.
     */
    private List<String> mPicturePath = new ArrayList<>(); // 要上传的图片路径封装
    /**
     * Generated once per screen instance in initView and used both as the request's billNo and as
     * the prefix of camera file names.
     */
    private String BillNo;//出库通知单号
    /**
     * 0, 1 or 2 after a radio button is picked; -1 means nothing is chosen yet, which checkBill
     * rejects. Sent as shopOutStatus.
     */
    private int Outtype = -1; //出货单类型
    /**
     * Reference bill numbers, each followed by a comma; the trailing comma is cut off when the
     * request is built.
     */
    private StringBuffer detailBill = new StringBuffer();
    private static final int FILECHOOSER_RESULTCODE = 1;
    private static final int REQ_CAMERA = 2;
    private static final int REQ_CHOOSE = 3;
    /**
     * compressPath is set only in ShowPicDialog, before the camera or gallery can be opened.
     * imagePaths first holds the camera target or picked path, then the compressed file's path.
     */
    String compressPath = "", imagePaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_out_treasury);
        initTitleView();
        initView();
    }

    /**
     * 方法描述：初始化视图
     */
    @Override
    protected void initView() {
        layout_add_bill = (LinearLayout) this.findViewById(R.id.layout_add_bill);
        layout_time = (LinearLayout) this.findViewById(R.id.layout_time);

        tv_billsum = (TextView) this.findViewById(R.id.tv_billsum);
        tv_goodsum = (TextView) this.findViewById(R.id.tv_goodsum);
        tv_time = (TextView) this.findViewById(R.id.tv_time);

        edit_box = (EditText) this.findViewById(R.id.edit_box);
        edit_package = (EditText) this.findViewById(R.id.edit_package);
        edit_kun = (EditText) this.findViewById(R.id.edit_kun);
        edit_qita = (EditText) this.findViewById(R.id.edit_qita);
        edit_remark = (EditText) this.findViewById(R.id.edit_remark);

        btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
        btn_submit = (Button) this.findViewById(R.id.btn_submit);

        radioGroup = (RadioGroup) this.findViewById(R.id.radioGroup);
        pic_layout = (LinearLayout) this.findViewById(R.id.pic_layout);
        btn_addpic = (ImageView) this.findViewById(R.id.btn_addpic);

        layout_add_bill.setOnClickListener(this);
        layout_time.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_addpic.setOnClickListener(this);

        // Maps the three radio buttons to the type codes 0, 1 and 2; any other checked id leaves
        // Outtype unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.radioButton1:
                        Outtype = 0;
                        break;
                    case R.id.radioButton2:
                        Outtype = 1;
                        break;
                    case R.id.radioButton3:
                        Outtype = 2;
                        break;
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(radioGroup, i);
            }
        });
        // Generated after the views are bound, so it exists before any photo can be taken or any
        // request built.
        BillNo = BillNoUtil.generateOutTreasuryBillNo(this);

    }

    /**
     * 方法描述：初始化标题
     */
    @Override
    protected void initTitleView() {
        title = (TitleBarView) findViewById(R.id.score_head).findViewById(R.id.title_bar);
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        // The title-bar back button asks for confirmation instead of closing the screen right
        // away.
        title.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                BackDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        title.setTitleText(getString(R.string.AddOutTreasury));
    }

    /**
     * 方法描述：点击事件
     */
    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.btn_addpic:
                ShowPicDialog();
                break;
            case R.id.btn_cancel:
                BackDialog();
                break;
            case R.id.btn_submit:
                // The confirm dialog appears only when every checkBill rule passes; otherwise
                // checkBill has already shown a toast.
                if (checkBill())
                    OkDialog();
                break;
            case R.id.btn_delete:
                // The tag is the picture's path string, so remove(Object) drops the matching
                // entry; the thumbnails are then rebuilt and the add button may show again.
                mPicturePath.remove(v.getTag());
                addItemView();
                break;
            case R.id.layout_add_bill://添加退货/调拨单
                // Request code 11 with type 0. The current list is handed over through
                // FlashIntentUtils rather than the intent, so the detail screen can start from
                // what was picked before.
                Intent intent = new Intent(this, AddOutTreasuryDetailActivity.class);
                intent.putExtra("type", 0);
                FlashIntentUtils.getInstance().putExtra(detailBeanList);
                startActivityForResult(intent, 11);
                break;
            case R.id.layout_time://时间
                // The date dialog writes its choice straight into tv_time. It is given today's
                // date in yyyy-MM-dd form.
                DatePickUtil.OutshowDateDialog(this, tv_time, DateUtil.date("yyyy-MM-dd", System.currentTimeMillis())).show();
                break;
            case R.id.pic_img:
                Intent Imageintent = new Intent(getBaseContext(), ImageBrowseActivity.class);
                FlashIntentUtils.getInstance().putExtra(mPicturePath);
                Imageintent.putExtra("type", 0);
                startActivity(Imageintent);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Because the back key is not passed to super, the screen closes only through the confirm
        // button of BackDialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BackDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    //展示选择图片类型dialog
    private void ShowPicDialog() {
        // Photos are cached under external storage, so nothing opens unless it is mounted. The
        // cache directory is created on first use.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, getString(R.string.ExternalStorageMsg), Toast.LENGTH_SHORT).show();
            return;
        } else {
            compressPath = FileCacheUtil.getPicCacheDir();
            File file = new File(compressPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        String[] selectPicTypeStr = {getString(R.string.Camera), getString(R.string.ChosePic)};
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Item 0 opens the camera and item 1 the gallery, matching the order of selectPicTypeStr.
        alertDialog.setItems(selectPicTypeStr, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: //拍照
                        openCarcme();
                        break;
                    case 1: //从相册选择
                        chosePic();
                        break;
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        }).show();
    }

    /**
     * 打开相机
     */
    private void openCarcme() {
        //相机意图
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A unique name per shot: with BillNo "OT01" and a time of 123456 ms, the file is
        // compressPath/OT01123456.jpg.
        imagePaths = compressPath + "/" + BillNo + System.currentTimeMillis() + ".jpg";
        File outFile = new File(imagePaths);
        // A missing file gets its parent directory created; an existing one is deleted. Either
        // way, a file present after the camera returns must be a new photo.
        if (!outFile.exists()) {
            File outDir = outFile.getParentFile();      //取出文件的父目录
            outDir.mkdirs();      //创建该目录
        } else if (outFile.exists()) {
            outFile.delete();
        }
        // The camera writes the full image to this file; onActivityResult then checks that the
        // file exists.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
        startActivityForResult(intent, REQ_CAMERA);
    }

    /**
     * 选择图片
     */
    private void chosePic() {
        Intent innerIntent;
        // Below KitKat a content request filtered to any image type is used; from KitKat on, a
        // pick from the external image store is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            //接收任何格式的图像
            innerIntent.setType("image/*");
        } else {
            innerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        // Wrapped in a chooser with no title, so the user can pick which app supplies the image.
        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
        startActivityForResult(wrapperIntent, REQ_CHOOSE);
    }

    //相机之后的操作
    private void afterOpenCamera() {
        final File imageFile = new File(imagePaths);
        // Compression starts only if the camera produced the file.
        if (imageFile.exists()) {
            // Luban leaves files under 60 KB as they are and writes its output into compressPath.
            // The listener runs once the work is done.
            Luban.with(this)
                    .load(imageFile.getPath())
                    .ignoreBy(60)
                    .setTargetDir(compressPath)
                    .putGear(3)
                    .setCompressListener(new OnCompressListener() { //设置回调
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            // 压缩成功后调用，返回压缩后的图片文件
                            imagePaths = file.getAbsolutePath();
                            mPicturePath.add(imagePaths);
                            addItemView();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // 当压缩过程出现问题时调用
                            Toast.makeText(getBaseContext(), getString(R.string.PicCompressFail), Toast.LENGTH_SHORT).show();
                        }
                    }).launch();
        }
    }

    //从相册选择后的操作
    private Uri afterChosePic(Intent data) {
        // The content Uri is resolved to a file path again here; onActivityResult has already
        // checked that this gives a non-null path.
        String path = FileUtil.getPicPathByUri(this, data.getData());
        Luban.with(this)
                .load(path)
                .ignoreBy(60)
                .setTargetDir(compressPath)
                .putGear(3)
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        imagePaths = file.getAbsolutePath();
                        mPicturePath.add(imagePaths);
                        addItemView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        Toast.makeText(getBaseContext(), getString(R.string.PicCompressFail), Toast.LENGTH_SHORT).show();
                    }
                }).launch();
        return null;
    }

    //动态添加图片item
    private void addItemView() {
        // A full rebuild keeps the thumbnails in step with mPicturePath after each add or delete.
        pic_layout.removeAllViews();
        for (final String picurl : mPicturePath) {
            View mItemView = LayoutInflater.from(this).inflate(R.layout.item_picgridview, null, false);
            ImageView imageView = mItemView.findViewById(R.id.pic_img);
            // Paths whose file no longer exists get no thumbnail, but they stay in the list and
            // still count toward the limit below.
            if (new File(picurl).exists()) {
                imageView.setImageBitmap(BitmapFactory.decodeFile(picurl));
                // The image and delete views both route to click(); their tag is the path, which
                // the delete case uses to find the entry.
                imageView.setOnClickListener(this);
                imageView.setTag(picurl);

                ImageView deleteView = mItemView.findViewById(R.id.btn_delete);
                deleteView.setOnClickListener(this);
                deleteView.setTag(picurl);
                pic_layout.addView(mItemView);
            }
        }
        // Once three or more paths are stored, the add button is hidden, which caps photos at
        // three.
        if (mPicturePath.size() >= 3)
            btn_addpic.setVisibility(View.GONE);
        else
            btn_addpic.setVisibility(View.VISIBLE);
    }

    /**
     * 方法描述：返回弹框
     */
    private void BackDialog() {
        final UIAlertDialog alertDialog = new UIAlertDialog(this);
        alertDialog.setTitle(getString(R.string.IsCannelOutTreasury));
        alertDialog.setActionButton(getString(R.string.Confirm),
                new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // Confirming closes the screen without sending anything; the cancel button
                        // only closes the dialog.
                        finish();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
        alertDialog.setCancelButton(getString(R.string.cannel),
                new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
        alertDialog.show();
    }

    /**
     * 方法描述：确定上传弹框
     */
    private void OkDialog() {
        final UIAlertDialog alertDialog = new UIAlertDialog(this);
        alertDialog.setTitle(getString(R.string.IsUploadOutTreasury));
        alertDialog.setActionButton(getString(R.string.Confirm),
                new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // The dialog is dismissed before confirm starts its network work and
                        // progress dialog.
                        confirm();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
        alertDialog.setCancelButton(getString(R.string.cannel),
                new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
        alertDialog.show();
    }

    //检测提交的内容
    private boolean checkBill() {
        // Checks run in a fixed order and only the first failing rule shows its toast: bills, then
        // quantities, then date, then type.
        boolean isSuccess = false;
        if (detailBeanList.size() == 0) {
            showToast(getString(R.string.PleaseAddOutBill));
        } else if (TextUtils.isEmpty(getTextStr(edit_box)) && TextUtils.isEmpty(getTextStr(edit_package))
                && TextUtils.isEmpty(getTextStr(edit_kun)) && TextUtils.isEmpty(getTextStr(edit_qita))) {
            showToast(getString(R.string.PleaseIputOutNum));
        } else if (TextUtils.isEmpty(tv_time.getText().toString())) {
            showToast(getString(R.string.PleaseChooseOutDate));
        } else if (Outtype == -1) {
            showToast(getString(R.string.PleaseChooseMall));
        } else {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 方法描述：提交出库通知单数据
     */
    private void confirm() {
        try {
            // With no network nothing is sent and no progress dialog is shown.
            if (!NetUtil.isNetworkAvailable(this)) {
                showToast( getString(R.string.noNetwork_again));
                return;
            }
            startProgressDialog();
            // A stored flag picks the request path: the HttpEngine path when true, the
            // AsyncHttpUtil path otherwise (also the default).
            Boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
            if (isHttps) {
                confirmHttps();
            } else {
                confirmHttp();
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
            showToast( getString(R.string.SubDataFail));
        }
    }

    // 得到图片以String base64格式
    private List<String> getPicListBase64() {
        // One base64 string per stored path, in the same order as mPicturePath.
        List<String> picList = new ArrayList<>();
        for (String picPath : mPicturePath) {
            picList.add(FileUtil.imageToBase64(picPath));
        }
        return picList;
    }


    private void confirmHttp() {
        Gson gson = new Gson();
        RequestParams params = new RequestParams();
        params.put("billNo", BillNo);
        params.put("shopNo", PreferenceUtils.getPrefString(this, "shopNo", null));
        params.put("shopName", PreferenceUtils.getPrefString(this, "shopName", null));
        // Drops the trailing comma: "A1,B2," becomes "A1,B2". checkBill's non-empty bill list
        // means at least one entry was appended.
        params.put("refBillNo", detailBill.toString().substring(0, detailBill.toString().length() - 1));
        params.put("sendOutDate", tv_time.getText().toString());
        // The bill and goods counts are sent as the text shown on screen, as computed in
        // onActivityResult.
        params.put("billQty", tv_billsum.getText().toString());
        params.put("goodsQty", tv_goodsum.getText().toString());
        params.put("boxQty", edit_box.getText());
        params.put("packageQty", edit_package.getText());
        params.put("bundleQty", edit_kun.getText());
        params.put("otherQty", edit_qita.getText());
        params.put("telPhone", PreferenceUtils.getPrefString(this, "shopTel", ""));
        params.put("sendOutRemark", edit_remark.getText().toString().trim());
        params.put("shopOutStatus", Outtype);
        params.put("createUser", PreferenceUtils.getPrefString(this, "assistant_name", null));
        params.put("shardingFlag", PreferenceUtils.getPrefString(this, "shardingFlag", null));
        // The chosen detail beans are sent as a JSON array string; the photos are sent as a JSON
        // array of base64 strings under imageUrl.
        params.put("billTakeGoodsNtDtlDtoListStr", gson.toJson(detailBeanList).toString());
        params.put("imageUrl", gson.toJson(getPicListBase64()).toString());

        // The reply goes to JsonHttpHandler, which sends object replies to handleSuccess and
        // failures to handleFail.
        AsyncHttpUtil.post(UrlConstants.getUrl(this, "mobile_pos/bill_take_goods_nt/take_goods_confirm"), params, JsonHttpHandler);
    }

    /**
     * Sends the same keys and values as confirmHttp, but as a HashMap through HttpEngine, with
     * bill_Listener taking the reply.
     */
    private void confirmHttps() {
        Gson gson = new Gson();
        HashMap<String, Object> params = new HashMap<>();
        params.put("billNo", BillNo);
        params.put("shopNo", PreferenceUtils.getPrefString(this, "shopNo", null));
        params.put("shopName", PreferenceUtils.getPrefString(this, "shopName", null));
        params.put("refBillNo", detailBill.toString().substring(0, detailBill.toString().length() - 1));
        params.put("sendOutDate", tv_time.getText().toString());
        params.put("billQty", tv_billsum.getText().toString());
        params.put("goodsQty", tv_goodsum.getText().toString());
        params.put("boxQty", edit_box.getText());
        params.put("packageQty", edit_package.getText());
        params.put("bundleQty", edit_kun.getText());
        params.put("otherQty", edit_qita.getText());
        params.put("telPhone", PreferenceUtils.getPrefString(this, "shopTel", ""));
        params.put("sendOutRemark", edit_remark.getText().toString().trim());
        params.put("shopOutStatus", Outtype);
        params.put("createUser", PreferenceUtils.getPrefString(this, "assistant_name", null));
        params.put("shardingFlag", PreferenceUtils.getPrefString(this, "shardingFlag", null));
        params.put("billTakeGoodsNtDtlDtoListStr", gson.toJson(detailBeanList).toString());
        params.put("imageUrl", gson.toJson(getPicListBase64()).toString());
        HttpEngine.getInstance(this).outTakeGoodsConfirm(params, bill_Listener);
    }

    /**
     * Reply handler for the HttpEngine path; it forwards to the same success and failure handling
     * as the other path.
     */
    private HttpListener<JSONObject> bill_Listener = new HttpListener<JSONObject>() {
        @Override
        public void fail(String error) {
            handleFail(error);
        }

        @Override
        public void success(JSONObject response) {
            handleSuccess(response);
        }

    };

    /**
     * Reply handler for the AsyncHttpUtil path. A JSON array reply does nothing, so only object
     * replies finish the submission.
     */
    private AsyncHttpUtil.JsonHttpHandler JsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {

        @Override
        public void success(JSONArray response) {
        }

        @Override
        public void success(JSONObject response) {
            handleSuccess(response);
        }

        @Override
        public void fail(Throwable error) {
            // Only the throwable's message reaches the user.
            handleFail(error.getMessage());
        }

        @Override
        public void finish() {
        }

        @Override
        public void start() {
        }
    };

    /**
     * Also used by handleSuccess when the server answers but does not confirm. String.valueOf
     * makes a null message log as "null".
     */
    void handleFail(String error) {
        dismissProgressDialog();
        showToast(error);
        Log.e("handleFail", String.valueOf(error));
    }

    void handleSuccess(JSONObject response) {
        try {
            dismissProgressDialog();
            // The server's "data" field must be true for success; in that case the screen closes
            // after the toast.
            Boolean b = JsonUtil.getBoolean(response, "data");
            if (b) {
                ToastUtil.toasts(this, getString(R.string.SubmissionSuccess));
                finish();
            } else {
                // A false result shows the server's errorMessage through handleFail.
                handleFail(JsonUtil.getString(response, "errorMessage"));
            }
        } catch (Exception e) {
            ToastUtil.toasts(this, getString(R.string.ContentGetFail));
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks the result code, not the request code, so any result carrying code 11 reloads the
        // bill list from FlashIntentUtils.
        if (resultCode == 11) {
            detailBeanList = (List<OutTreasuryDetailBean>) FlashIntentUtils.getInstance().getExtra();
            int goodqty = 0;
            // Cleared first so repeated returns do not pile up old numbers. Beans with goods
            // quantities 3 and 5 and bills A and B give 2 bills, 8 goods and "A,B,".
            detailBill.setLength(0);
            for (OutTreasuryDetailBean bean : detailBeanList) {
                goodqty = goodqty + bean.getGoodsQty();
                detailBill.append(bean.getRefBillNo() + ",");
            }
            tv_billsum.setText(detailBeanList.size() + "");
            tv_goodsum.setText(goodqty + "");
        }
        // If the camera was cancelled there is no file, because openCarcme deleted any old one, so
        // nothing is added.
        if (requestCode == REQ_CAMERA) {
            //相机意图
          File imageFile = new File(imagePaths);
            if (imageFile.exists()) {
                //已拍照成功
                afterOpenCamera();
            }
            return;

        } else if (requestCode == REQ_CHOOSE && data != null) {
            // A Uri that cannot be resolved to a file path gives null and only a toast; nothing is
            // compressed.
            imagePaths = FileUtil.getPicPathByUri(this, data.getData());
            if (imagePaths != null) {
                afterChosePic(data);
            } else {
                showToast( getString(R.string.ReadPicturesFail));
            }
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The shared picture cache is cleared only if this screen stored at least one picture; as
        // a result, compressed files do not outlive the screen.
        if (mPicturePath.size() > 0) {
            FileCacheUtil.deletePicCache();
        }
    }

}
