/*
 * Shows a sender's registration details, received as Intent extras, so the user can check them
 * before setting a password. onCreate copies the extras into fields and then calls initView, which
 * binds the views, fills them from those fields and wires the listeners, so the fields must be set
 * first. Both action buttons start unclickable, and the checkbox decides which of them accepts
 * clicks. Confirming passes only the phone number on to SetPassActivity.
 */
package com.pelvolix.ksbsender.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvolix.ksbsender.R;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

public class CheckInfoActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "---------->TAG";
	private String name;
	private String phone;
	private String identy_no;
	private String office_name;
	private String site_name;
	//银行
	private String bank_name;
	private String bank_card_no;
	
	private RelativeLayout relativeLayout_back;
	private Button button_confirm;
	private Button button_has_error;
	private CheckBox checkBox_is_error;
	private TextView textView_name;
	private TextView textView_phone;
	private TextView textView_identy_no;
	private TextView textView_office_name;
	private TextView textView_site_name;
	private TextView textView_bank_name;
	private TextView textView_bank_no;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkinfo);
		
		// Each key (c_name, c_phone, identity_card_id and so on) must match the one the launching
		// screen put in the bundle, or Bundle.getString leaves that field null.
		Bundle bundle = getIntent().getExtras();
		name = bundle.getString("c_name");
		phone = bundle.getString("c_phone");
		identy_no = bundle.getString("identity_card_id");
		office_name = bundle.getString("office_name");
		site_name = bundle.getString("site_name");
		
		bank_name = bundle.getString("bank_name");
		bank_card_no = bundle.getString("bank_card_no");
		
		// Any exception while building the screen is printed and reported to MobclickAgent and
		// TestinAgent instead of crashing the activity, so the screen may be left only partly
		// filled.
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
			TestinAgent.uploadException(this, e.toString(), e);
		}
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

	/**
	 * 初始化控件
	 */
	public void initView() {
		relativeLayout_back = (RelativeLayout) findViewById(R.id.relativeLayout_back);
		button_confirm = (Button) findViewById(R.id.button_confirm);
		button_has_error = (Button) findViewById(R.id.button_has_error);
		checkBox_is_error = (CheckBox) findViewById(R.id.checkBox_is_error);
		
		textView_name = (TextView) findViewById(R.id.textView_name);
		textView_phone = (TextView) findViewById(R.id.textView_phone);
		textView_identy_no = (TextView) findViewById(R.id.textView_identy_no);
		textView_office_name = (TextView) findViewById(R.id.textView_office_name);
		textView_site_name = (TextView) findViewById(R.id.textView_site_name);
		textView_bank_name = (TextView) findViewById(R.id.textView_bank_name);
		textView_bank_no = (TextView) findViewById(R.id.textView_bank_no);
		
		//页面填写数据
		if (bank_name.equals("null") || bank_name.equals("")) {
			textView_bank_name.setText("未填");
		} else {
			textView_bank_name.setText(bank_name);
		}
		if (bank_card_no.equals("null") || bank_card_no.equals("")) {
			textView_bank_no.setText("未填");
		} else {
			textView_bank_no.setText(bank_card_no);
		}
		// Name, phone, office and site are shown as given, with no placeholder check.
		textView_name.setText(name);
		textView_phone.setText(phone);
		textView_office_name.setText(office_name);
		textView_site_name.setText(site_name);
		if (identy_no.equals("") || identy_no.equals("null")) {
			textView_identy_no.setText("未填");
		} else {
			textView_identy_no.setText(identy_no);
		}
		

		// 设置点击监听事件
		checkBox_is_error.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					button_confirm.setClickable(true);
					button_has_error.setClickable(false);
				} else {
					button_confirm.setClickable(false);
					button_has_error.setClickable(true);
				}
			}
		});

		button_confirm.setOnClickListener(this);
		button_has_error.setOnClickListener(this);
		relativeLayout_back.setOnClickListener(this);
		
		// 默认是不点击状态
		button_confirm.setClickable(false);
		button_has_error.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativeLayout_back:
			finish();
			break;
		case R.id.button_confirm:
			// Only the phone number travels to the next screen, under the key phone.
			Intent intent = new Intent(this, SetPassActivity.class);
               Bundle bundle = new Bundle();
               bundle.putString("phone", phone);
               intent.putExtras(bundle);
               startActivity(intent);
			break;
		}
	}

}
