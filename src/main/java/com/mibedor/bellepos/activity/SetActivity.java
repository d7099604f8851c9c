/*
 * Edits the server address and protocol stored in preferences under server_ip and isHttpsss.
 * initView loads the saved protocol into the radio buttons and keeps isHttps in step with them.
 * setHintIP prefills the address, falling back to UrlConstants.DEFAULT_SERVER_IP, and offers the
 * server_domain entries as suggestions, and setListener routes both buttons to click. Confirming
 * strips any scheme from the typed address and saves it, asking first when it replaces a different
 * saved address.
 */
package com.mibedor.bellepos.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.http.HttpEngine;

/**
 * @ClassName: SetActivity.java
 * @Description: 设置服务IP地址
 */

public class SetActivity extends BaseActivity {

	private Button cannel_btn;
	private Button sure_btn;
	private AutoCompleteTextView ipEdit;
	String serverIP;
	private boolean isHttps;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		initView();
		// setHintIP writes into ipEdit, so it must run after initView has looked the field up.
		setHintIP();
		setListener();
	}

	@Override
	protected void click(View view) {
		switch (view.getId()) {
		case R.id.cannel_btn:
			finish();
			break;
		case R.id.sure_btn:
			serverIP = ipEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(serverIP)) {
				if (serverIP.startsWith("http://")) {
					serverIP = serverIP.substring(7, serverIP.length());
				} else if (serverIP.startsWith("https://")) {
					serverIP = serverIP.substring(8, serverIP.length());
				}
				String LastIP = PreferenceUtils.getPrefString(
						this.getApplicationContext(), "server_ip", null);
				// The confirmation appears only when an address was saved before and the new one
				// differs. A first save, or the same address with only the protocol changed, is
				// stored at once.
				if (LastIP != null && !serverIP.equals(LastIP)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SetActivity.this);
					builder.setTitle("操作提示");
					builder.setMessage("是否要切换环境？切换环境后会删除业务数据并且首次登录需要重新下载商品主数据文件，如果本地已缓存过此文件，则不需要重新下载!");
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								@SensorsDataInstrumented
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancelling closes the screen without saving the address or
									// the protocol choice.
									finish();
									SensorsDataAutoTrackHelper.trackDialog(dialog, which);
								}
							});
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								@SensorsDataInstrumented
								public void onClick(DialogInterface dialog,
										int which) {
									PreferenceUtils
											.setPrefString(
													SetActivity.this
															.getApplicationContext(),
													"server_ip", serverIP);
									PreferenceUtils.setPrefBoolean(SetActivity.this, "isHttpsss", isHttps);
									HttpEngine.mHttpEngine = null;
									finish();
									SensorsDataAutoTrackHelper.trackDialog(dialog, which);
								}
							});
					builder.create().show();
				} else {
					PreferenceUtils.setPrefString(
							this.getApplicationContext(), "server_ip",
							serverIP);
					PreferenceUtils.setPrefBoolean(SetActivity.this, "isHttpsss", isHttps);
					HttpEngine.mHttpEngine = null;
					finish();
				}
			} else {
				// The text is trimmed first, so an all-blank entry also shows this toast and keeps
				// the screen open.
				ToastUtil.toasts(this.getApplicationContext(), "服务器地址不能为空");
			}
			// The protocol choice and the cleared HttpEngine.mHttpEngine apply only when the
			// address is saved.
			break;
		default:
			break;
		}
	}

	@Override
	protected void initTitleView() {

	}

	@Override
	protected void initView() {
		cannel_btn = (Button) findViewById(R.id.cannel_btn);
		sure_btn = (Button) findViewById(R.id.sure_btn);
		ipEdit = (AutoCompleteTextView) findViewById(R.id.server_ip);
		RadioButton http_rb = (RadioButton) findViewById(R.id.http_rb);
		RadioButton https_rb = (RadioButton) findViewById(R.id.https_rb);
		// The flag defaults to false, so HTTP is selected when nothing has been stored.
		isHttps = PreferenceUtils.getPrefBoolean(SetActivity.this, "isHttpsss", false);

		if(isHttps){
			https_rb.setChecked(true);
		}else{
			http_rb.setChecked(true);
		}
		RadioGroup protocol_rg = (RadioGroup) findViewById(R.id.protocol_rg);
		// The listener is attached after the initial setChecked, so restoring the saved choice
		// does not pass through it. Later taps update isHttps, which is read only when an address
		// is saved.
		protocol_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.http_rb:
					isHttps = false;
					break;
				case R.id.https_rb:
					isHttps = true;
					break;
				default:
					break;
				}
				SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
			}
		});
	}

	private void setListener() {
		sure_btn.setOnClickListener(this);
		cannel_btn.setOnClickListener(this);
	}

	private void setHintIP() {
		String ip = PreferenceUtils.getPrefString(
				SetActivity.this.getApplicationContext(), "server_ip",
				UrlConstants.DEFAULT_SERVER_IP);
		ipEdit.setText(ip);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.layout_set_act_tiem, getResources().getStringArray(R.array.server_domain));
		ipEdit.setAdapter(arrayAdapter);

	}
}
