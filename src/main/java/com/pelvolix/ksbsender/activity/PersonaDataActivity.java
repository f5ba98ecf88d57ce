/*
 * Shows the courier's profile as cached in preferences by the login flow: name, phone, ID card,
 * office, site and bank details. The values are read once in onCreate into fields, and initView
 * then copies them into text views. For bank and ID fields, the text "null" becomes the "未填"
 * placeholder. The only interaction is the back row, which closes the screen.
 */
package com.pelvolix.ksbsender.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvolix.ksbsender.R;
import com.pelvolix.ksbsender.utils.SharePrefUtil;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

public class PersonaDataActivity extends Activity implements View.OnClickListener {


	private TextView textView_name;
	private TextView textView_phone;
	private TextView textView_identy;
	private TextView textView_office;
	private TextView textView_site;
	private RelativeLayout relativeLayout_back;
	private TextView textView_bank_name;
	private TextView textView_banK_no;
	private TextView textView_banK_person;

	private static final String TAG = "---------->TAG";
	private String c_name;
	private String c_phone;
	private String identity_card_id;
	private String office_name;
	private String site_name;
	private String bank_card_no;
	private String bank_name;
	/**
	 * Read from the "bank_person" preference key; the login code shown does not write that key, so
	 * it is often the empty default.
	 */
	private String bank_person;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data);
		// Read before initView so the fields are ready when the views are filled. Each key
		// defaults to an empty string when it is missing.
		c_name = SharePrefUtil.getString(this, "c_name", "");
		c_phone = SharePrefUtil.getString(this, "c_phone", "");
		identity_card_id = SharePrefUtil.getString(this, "identity_card_id", "");
		office_name = SharePrefUtil.getString(this,"office_name","");
		site_name = SharePrefUtil.getString(this,"site_name","");
		bank_card_no = SharePrefUtil.getString(this,"bank_card_no","");
		bank_name = SharePrefUtil.getString(this,"bank_name","");
		bank_person = SharePrefUtil.getString(this,"bank_person","");
        /*****************************捕捉异常******************************/
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
            //友盟异常捕捉
            MobclickAgent.reportError(getApplicationContext(), e);
            //testin云测
            TestinAgent.uploadException(this, e.toString(), e);
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


		/**
		 * Fails with an exception if a view id is missing from the layout. onCreate catches that
		 * and reports it, leaving the screen partly filled.
		 */
		public void initView() {
			relativeLayout_back = (RelativeLayout) findViewById(R.id.relativeLayout_back);
			textView_name = (TextView) findViewById(R.id.textView_name);
			textView_phone = (TextView) findViewById(R.id.textView_phone);
			textView_identy = (TextView) findViewById(R.id.textView_identy);
			textView_office = (TextView) findViewById(R.id.textView_office);
			textView_site = (TextView) findViewById(R.id.textView_site);
			textView_bank_name = (TextView) findViewById(R.id.textView_bank_name);
			textView_banK_no = (TextView) findViewById(R.id.textView_banK_no);
			textView_banK_person = (TextView) findViewById(R.id.textView_banK_person);

			textView_name.setText(c_name);
			textView_phone.setText(c_phone);
			// The exact text "null" shows the placeholder, while an empty string is shown as is
			// (blank).
			if(identity_card_id.equals("null"))
			{
				textView_identy.setText("未填");
			}else{
				textView_identy.setText(identity_card_id);
			}
			textView_office.setText(office_name);
			textView_site.setText(site_name);
			if(bank_card_no.equals("null"))
			{
				textView_banK_no.setText("未填");
			}else{
				textView_banK_no.setText(bank_card_no);
			}
			if(bank_name.equals("null"))
			{
				textView_bank_name.setText("未填");
			}else{
				textView_bank_name.setText(bank_name);
			}
			// Only the bank holder also treats an empty string as not filled in, since its default
			// is empty when the key was never saved.
			if(bank_person.equals("null")||bank_person.equals(""))
			{
				textView_banK_person.setText("未填");
			}else{
				textView_banK_person.setText(bank_person);
			}
			// The back row is the only view given a listener.
			relativeLayout_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back simply finishes; nothing is saved from this screen.
		case R.id.relativeLayout_back:
			finish();
			break;

		default:
			break;
		}
		
	}
	
	
	

}
