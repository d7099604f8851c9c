/*
 * A settings screen: initView looks up each row, registers this activity as its click listener and
 * restores stored values, and click() then sends each tap, by view id, to a dialog or another
 * screen. Most clearing actions follow one path: a confirmation AlertDialog, deletion on a
 * ThreadUtils worker, then back on the UI thread to dismiss commonProDialog, write preference
 * flags and call MyApplication.quitApp. The shop number read in onCreate and the progress dialog
 * built in initView are shared by these clearing methods. Other choices, such as retention days,
 * print layout, RFID parsing mode and transfer scope, are saved straight to PreferenceUtils.
 */
package com.mibedor.bellepos.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.FileCacheUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.MainActivity;
import com.mibedor.bellepos.MyApplication;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.DownloadTSApp;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncManager;
import com.mibedor.bellepos.util.synchttps.SyncHttpsManager;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.dialog.CommonProDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * "更多"页面
 */
public class MoreActivity extends BaseActivity {
    private TitleBarView titleBarView;

    private TextView aboutTv;
    private TextView clearTextView;
    private TextView changeUserView;
    private TextView clearaqlTextView;
    private TextView cleargoods;
    private TextView renewgoods;
    private RelativeLayout dayLayout;
    private Button quitLoginBtn;
    private TextView dayEditText;
    private TextView clearshop;
    private TextView transferScope_btn;
    private TextView setPrintIp;
    /**
     * Confirmation dialog for clearing the file cache, built on the first tap in clearData and
     * shown again on later taps.
     */
    private Dialog dialog;
    /**
     * Day-count dialog, kept in a field so the button listeners created inside click() can dismiss
     * it.
     */
    private Dialog Changedialog;
    /**
     * Shop number from preferences, empty if none is stored, passed to the per-shop deletions in
     * clearSqlData and clearShopData.
     */
    private String shopNo;
    private TextView shopData;
    private TextView brand_logo;
    /**
     * Progress dialog shown during the SQL, shop and goods deletions, created once in initView.
     */
    private CommonProDialog commonProDialog;
    private TextView downTsApp;
    private TextView stampPageChoice;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_more);
        // initView must run after setContentView, because it looks up views in the inflated
        // layout.
        this.initTitleView();
        this.initView();
        // shopNo is read after the views are set up, but before the user can tap anything, so the
        // delete handlers always see it.
        this.shopNo = PreferenceUtils.getPrefString(this, "shopNo", "");
    }

    @Override
    protected void click(View arg0) {
        // Dispatches on the id of the tapped view; ids reach here only for views whose listener
        // was set to this activity in initView or initTitleView.
        switch (arg0.getId()) {
        case R.id.quit:
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getString(R.string.remind));
            dialog.setMessage(getString(R.string.quitAgain_Login));
            dialog.setCancelable(true);
            dialog.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    quitLogin();
                }

            });
            // The empty negative listener still gives a Cancel button; AlertDialog closes itself
            // when any of its buttons is pressed.
            dialog.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.show();
            break;
        case R.id.change_user:
            startActivity(new Intent().setClass(MoreActivity.this, SelectUserActivity.class));
            // Finishes this screen after starting user selection, so the settings screen is not
            // left on the back stack.
            finish();
            break;
        case R.id.clear_data:// 可缓存的可清除数据
            clearData();
            break;
        case R.id.clear_sqldata:// 清楚sql
            clearSqlData();
            break;
        case R.id.daylayout:// 自定义 时间
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater lif = LayoutInflater.from(getBaseContext());
            View cview = lif.inflate(R.layout.inventory_reality_dialog_view, null);
            final EditText et = (EditText) cview.findViewById(R.id.et);
            // Pre-fills the editor with the day count currently shown on the row.
            et.setText(dayEditText.getText());
            builder.setView(cview);
            builder.setTitle("修改天数");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MoreActivity.this.Changedialog.dismiss();
                }
            });
            // No positive listener is passed here, because a builder listener would close the
            // dialog even when the input is invalid; the real listener is attached after show().
            builder.setPositiveButton("确定", null);
            Changedialog = builder.create();
            // show() must come before getButton, because AlertDialog creates its buttons only when
            // the dialog is shown; without this the positive button would not be found.
            Changedialog.show();
            ((AlertDialog) Changedialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays open on rejected input; for example "3" shows the
                    // minimum-days toast, setdeleteday returns false and the user can edit again.
                    if (setdeleteday(et.getText().toString().trim())) {// 如果 輸出是正確的
                        MoreActivity.this.Changedialog.dismiss();
                    }
                }
            });
            break;
        case R.id.clear_shopdata:// 清除店铺
            clearShopData();
            break;
        case R.id.clear_goodsdata:// 清除货品
            clearGoodsData();
            break;
        case R.id.renew_goodsdata:// 更新商品信息
            renewGoodsData();
            break;
        case R.id.aboutTv:
            startActivity(new Intent(this, AboutActivity.class));
            break;
        case R.id.title_btn_left:
            finish();
            break;
        case R.id.setSyncGoods:
            startActivity(new Intent(this, SetSyncGoodsActivity.class));
            break;
        case R.id.shopdata:
            startActivity(new Intent(this, ShopDataActivity.class));
            break;
        case R.id.brand_logo:
            startActivity(new Intent(this, BrandLogoActivity.class));
            break;
        case R.id.downTsApp:// 检测是否更新了
            // Builds the version-check address from the "mobile_pos/checkVersion" path and hands
            // it to DownloadTSApp.
            new DownloadTSApp(this).checkUpdate(UrlConstants.getUrl(this, "mobile_pos/checkVersion"));
            break;
        case R.id.transferScope_btn:
            showScopeDialog();
            break;
        case R.id.stamppage_choice:// 设置盘点单密集度
            showStampPageChoiceDialog();
            break;
        case R.id.rfid_rl:
            showChooseRFIDTypeDialog();
            break;
        case R.id.setPrintIp:
            startActivity(new Intent(this, SetPrintIpActivity.class));
            break;
        default:
            break;
        }
    }

    /**
     * Logs out by starting the login screen with is_logout set, stopping goods sync, then
     * finishing the main screen and this one.
     */
    private void quitLogin() {
        Intent intent = new Intent();
        intent.putExtra("is_logout", true);
        intent.setClass(MoreActivity.this, LoginActivity.class);
        startActivity(intent);

        // The "isHttpsss" flag picks which sync manager is running; when the key is unset the
        // default false selects SyncManager.
        boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
        if (isHttps) {
            SyncHttpsManager.getInstance(getBaseContext()).StopsyncGoodsData();
        } else {
            SyncManager.getInstance(getBaseContext()).StopsyncGoodsData();
        }

        // MainActivity.getInstance() is null once the main screen has been destroyed.
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().finish();
        }
        finish();
    }

    /**
     * Clears external cached files only; unlike the other clearing actions it writes no flags and
     * does not quit the app.
     */
    private void clearData() {
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.remind));
            builder.setMessage(getString(R.string.clear_data_remind));
            builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The progress dialog is shown before the worker starts, so it is visible for
                    // the whole deletion.
                    startProgressDialog();
                    // The file deletion runs off the UI thread, so a large cache does not freeze
                    // the screen.
                    ThreadUtils.getInstance().excuteSingleThread(new Runnable() {

                        @Override
                        public void run() {
                            FileCacheUtil.deleteExternalAllCache(MoreActivity.this);
                            // Dismissing the dialog and showing the toast touch views, so they are
                            // posted back to the UI thread.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    ToastUtil.toasts(getApplicationContext(), getString(R.string.clear_Complete));
                                }
                            });
                        }
                    });
                }
            });
            dialog = builder.create();
        }
        dialog.show();
    }

    /**
     * Deletes the database data for the current shopNo, records the time and flag 1, then quits
     * the app.
     */
    private void clearSqlData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remind));
        builder.setMessage(getString(R.string.clear_sqldata_remind));
        builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        commonProDialog.show();
                    }
                });
                ThreadUtils.getInstance().excute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the worker thread; only the UI work that follows is posted back
                        // with runOnUiThread.
                        DbManager.getInstance(getBaseContext()).deleteData(shopNo);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                commonProDialog.dismiss();
                                ToastUtil.toasts(getApplicationContext(), getString(R.string.clear_Complete));
                                // Both preferences are written before quitApp, so they are saved
                                // before the app exits.
                                PreferenceUtils.setSettingLong(getApplicationContext(), "assistant_time", System.currentTimeMillis());
                                // The flag value tells which clear ran last: 1 here, 2 in
                                // clearShopData, 3 in clearGoodsData.
                                PreferenceUtils.setPrefInt(getApplicationContext(), "is_delete_sql_new", 1);
                                MyApplication.getInstance().quitApp();// 操作完 退出应用
                            }
                        });
                    }
                });

            }
        });
        builder.show();
    }

    /**
     * Same flow as clearSqlData, but calls deleteShop for the current shopNo and stores flag 2.
     */
    private void clearShopData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remind));
        builder.setMessage(getString(R.string.clear_shopdata_remind));
        builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        commonProDialog.show();
                    }
                });
                ThreadUtils.getInstance().excute(new Runnable() {
                    @Override
                    public void run() {
                        DbManager.getInstance(getBaseContext()).deleteShop(shopNo);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                commonProDialog.dismiss();
                                ToastUtil.toasts(getApplicationContext(), getString(R.string.clear_Complete));
                                // Flag and timestamp are written before quitApp for the same
                                // reason as in clearSqlData.
                                PreferenceUtils.setPrefInt(getApplicationContext(), "is_delete_sql_new", 2);
                                PreferenceUtils.setSettingLong(getApplicationContext(), "assistant_time", System.currentTimeMillis());
                                MyApplication.getInstance().quitApp();// 操作完 退出应用
                            }
                        });
                    }
                });
            }
        });
        builder.show();

    }

    /**
     * Deletes every record through DbMainManager, then clears the saved username, password and
     * brand array, and stores flag 3 before quitting; no assistant_time is written here.
     */
    private void clearGoodsData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remind));
        builder.setMessage(getString(R.string.clear_goodsdata_remind));
        builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        commonProDialog.show();
                    }
                });
                ThreadUtils.getInstance().excute(new Runnable() {
                    @Override
                    public void run() {
                        DbMainManager.getInstance(getApplicationContext()).deleteAllData();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                commonProDialog.dismiss();
                                ToastUtil.toasts(getApplicationContext(), getString(R.string.clear_Complete));
                                // Stored login values are reset to empty strings rather than
                                // removed.
                                PreferenceUtils.setPrefString(getApplicationContext(), "username", "");
                                PreferenceUtils.setPrefString(getApplicationContext(), "password", "");
                                PreferenceUtils.setPrefInt(getApplicationContext(), "is_delete_sql_new", 3);
                                PreferenceUtils.setPrefString(getBaseContext(), "SAVE_BRAND_ARRAY", "");
                                MyApplication.getInstance().quitApp();// 操作完 退出应用
                            }
                        });
                    }
                });
            }
        });
        builder.show();

    }

    /**
     * 清除 更新标签 以及 商品
     */
    private void renewGoodsData() {
        // Does no database work itself: on confirmation it only sets a boolean preference and
        // quits the app.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remind));
        builder.setMessage(getString(R.string.renew_goodsdata_remind));
        builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceUtils.setPrefBoolean(getApplicationContext(), "IS_NEED_DELETE_DB_FILE_1.0.6", true);
                MyApplication.getInstance().quitApp();// 操作完 退出应用
            }
        });
        builder.show();

    }

    /**
     * 选择盘点单打印时纸张排版
     */
    private void showStampPageChoiceDialog() {
        // The checked item is the stored "Stamp_Page_Choice" index, 0 when unset, and it indexes
        // the R.array.stamppagechoice entries.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.stamppage_choice_remind));
        builder.setSingleChoiceItems(R.array.stamppagechoice,
                PreferenceUtils.getPrefInt(this, "Stamp_Page_Choice", 0),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each tap saves the index at once and leaves the dialog open; it closes
                        // only by back or outside touch.
                        PreferenceUtils.setPrefInt(MoreActivity.this, "Stamp_Page_Choice", which);
                    }
                });
        builder.show();
    }

    @Override
    protected void initTitleView() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        // The left button is wired to this activity, and its R.id.title_btn_left tap finishes the
        // screen in click().
        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
        titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setTitleText(getString(R.string.Setting));
        titleBarView.setBtnLeftOnclickListener(this);
    }

    @Override
    protected void initView() {
        clearTextView = (TextView) findViewById(R.id.clear_data);
        changeUserView = (TextView) findViewById(R.id.change_user);
        clearaqlTextView = (TextView) findViewById(R.id.clear_sqldata);
        dayLayout = (RelativeLayout) findViewById(R.id.daylayout);
        quitLoginBtn = (Button) findViewById(R.id.quit);
        dayEditText = (TextView) findViewById(R.id.dayeditText);
        clearshop = (TextView) findViewById(R.id.clear_shopdata);
        cleargoods = (TextView) findViewById(R.id.clear_goodsdata);
        renewgoods = (TextView) findViewById(R.id.renew_goodsdata);
        // Shows the stored retention days, 30 when never set, as text on the row.
        dayEditText.setText(PreferenceUtils.getPrefInt(getApplicationContext(), "delete_data_day", 30) + "");

        clearTextView.setOnClickListener(this);
        changeUserView.setOnClickListener(this);
        clearaqlTextView.setOnClickListener(this);
        quitLoginBtn.setOnClickListener(this);
        dayLayout.setOnClickListener(this);
        clearshop.setOnClickListener(this);
        cleargoods.setOnClickListener(this);
        renewgoods.setOnClickListener(this);
        aboutTv = (TextView) findViewById(R.id.aboutTv);
        aboutTv.setOnClickListener(this);
        TextView goodsSync = (TextView) findViewById(R.id.setSyncGoods);
        goodsSync.setOnClickListener(this);

        transferScope_btn = (TextView) findViewById(R.id.transferScope_btn);
        transferScope_btn.setOnClickListener(this);

        stampPageChoice = (TextView) findViewById(R.id.stamppage_choice);
        stampPageChoice.setOnClickListener(this);

        setPrintIp = (TextView) findViewById(R.id.setPrintIp);
        setPrintIp.setOnClickListener(this);

        // One progress dialog is built here and reused by all three database-clearing actions.
        commonProDialog = new CommonProDialog(this, "正在清除···");

        shopData = (TextView) findViewById(R.id.shopdata);
        shopData.setOnClickListener(this);

        // 品牌logo设置
        brand_logo = (TextView) findViewById(R.id.brand_logo);
        brand_logo.setOnClickListener(this);

        downTsApp = (TextView) findViewById(R.id.downTsApp);
        downTsApp.setOnClickListener(this);
        // An empty default means neither organization-type check below matches, so both rows keep
        // their layout visibility.
        String organTypeNo = PreferenceUtils.getPrefString(getApplicationContext(), "organTypeNo", "");
        // The brand-logo row is made visible only for this exact organization type code.
        if (organTypeNo.equals("U010105")) {
            brand_logo.setVisibility(View.VISIBLE);
        }
        if(organTypeNo.equals("U010102")) {// 仅该机构类型显示TS应用下载
            downTsApp.setVisibility(View.VISIBLE);
        }
        rfid_rl = (RelativeLayout) findViewById(R.id.rfid_rl);
        rfid_rl.setOnClickListener(this);
        rfid_tv = (TextView) findViewById(R.id.rfid_tv);
        // The RFID row and its label appear only when "is_open_rfid" is 2; any other value,
        // including unset 0, hides the row.
        if (PreferenceUtils.getPrefInt(this, "is_open_rfid", 0) == 2) {
            rfid_rl.setVisibility(View.VISIBLE);
            setRfidParseTypeTv();
        } else {
            rfid_rl.setVisibility(View.GONE);
        }
    }

    /**
     * Assigned in initView and used by the RFID dialog and label methods below.
     */
    private RelativeLayout rfid_rl;
    private TextView rfid_tv;

    private void showChooseRFIDTypeDialog() {
        // The item index is what gets stored: 0 for online parsing, 1 for offline parsing.
        final String[] items = {"在线解析（需联网）", "离线解析（芯片本地）"};
        int type = PreferenceUtils.getPrefInt(this, "rfidPraseType", 0);
        // A stored value above 1 would be out of range for the two items, so it falls back to 0;
        // for example 5 becomes 0 and "online" is checked.
        if (type > 1) {
            type = 0;
        }
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("请选择RFID解析方式")
                .setSingleChoiceItems(items, type, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saving the choice, refreshing the row label and closing the dialog all
                        // happen in one tap.
                        PreferenceUtils.setPrefInt(MoreActivity.this, "rfidPraseType", which);
                        setRfidParseTypeTv();
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    private void setRfidParseTypeTv() {
        // Only 0 and 1 change the label; any other stored value leaves the previous text in place.
        int type = PreferenceUtils.getPrefInt(this, "rfidPraseType", 0);
        if (type == 0) {
            rfid_tv.setText("在线解析");
        } else if (type == 1) {
            rfid_tv.setText("离线解析");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*
     * 设置删除数据的天数
     */
    private boolean setdeleteday(String daystr) {
        // Returns true only when the dialog may close, that is for whole numbers 5 to 100
        // inclusive; it saves the value only when it differs from the stored one.
        boolean yon =false;
        if (daystr.isEmpty()) {
            showToast("请输入天数");
        } else {
            int minute;
            try {
                // Non-numeric text such as "abc", or a number out of int range, lands in the
                // catch, shows a toast and returns false.
                minute = Integer.parseInt(daystr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                ToastUtil.toastL(getBaseContext(),"请输入正确的天数");
                return yon;
            }

            // The timestamp is taken before the range checks but is stored only when a new day
            // count is saved.
            long timenow = System.currentTimeMillis();
            // Checks run in order: 0 to 4 is too small, above 100 is too large, and a negative
            // such as -2 falls through to the third branch.
            if (minute < 5 && minute >= 0) {
                showToast("不能小于5天");
            } else if (minute > 100 ) {
                showToast("不能大于100天");
            } else if (minute < 0) {
                showToast("输入天数不能小于0");
            } else {
                // The comparison uses default 0, so entering 30 when nothing is stored yet still
                // saves it, even though the row showed 30 by default.
                if (PreferenceUtils.getPrefInt(getApplicationContext(), "delete_data_day", 0) == minute) {
                    yon = true;
                } else {
                    dayEditText.setText(daystr);
                    // Text, day count and timestamp update together; for example 45 over a stored
                    // 30 updates all three and returns true.
                    PreferenceUtils.setPrefInt(getApplicationContext(), "delete_data_day", minute);
                    PreferenceUtils.setSettingLong(getApplicationContext(), "assistant_time", timenow);
                    yon = true;
                }

            }
        }
        return yon;
    }

    /**
     * 添加同品牌同结算公司，同品牌同货管单位选择弹框
     */
    private void showScopeDialog() {
        // List order fixes the indexes used below: 0 for the settlement-company scope, 1 for the
        // goods-management-unit scope.
        final List<String> Scope = new ArrayList<String>();
        Scope.add("同品牌同结算公司");
        Scope.add("同品牌同货管单位");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择范围");
        builder.setItems(Scope.toArray(new String[0]),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        transferScope_btn.setText(Scope.get(which));
                        // Stores which+1, so the first option saves 1 and the second saves 2; this
                        // method never writes 0.
                        PreferenceUtils.setPrefInt(getApplicationContext(), "TRANSFER_SCOPE_NEW", (which+1));
                    }
                });
        AlertDialog dlg = builder.create();
        dlg.show();
    }

}
