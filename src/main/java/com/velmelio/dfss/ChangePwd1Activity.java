/*
 * First step of the password change flow: it collects a country code and a phone number and
 * forwards both to ChangePwd2Activity. The area code starts as "+86" when the local language is
 * "zh" and empty otherwise, and a result from SelectCountryActivity can replace it. The next
 * button stays disabled until the phone field has text. When pressed, it checks that an area is
 * set and that AppUtils.isPhoneNumber accepts the number, then opens the next step and finishes
 * this screen.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velmelio.dfss.utils.AppUtils;

public class ChangePwd1Activity extends Activity implements OnClickListener{
	private EditText edit_phone;
	private ImageView clear1;
	private Button btn_next1;
	private LinearLayout changepwd1_back;
	private TextView changepwd_textcountry;
	private RelativeLayout changepwd_country;
	/**
	 * Holds the dialing code sent on to the next step; an empty string means no country is chosen
	 * yet and stops the next button's action.
	 */
	private String area = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_pwd1);
		initView();
		// 设置选择国家显示的语言
		if (AppUtils.getLocalLanguage(this).equals("zh")) {
			// For "zh", "+86" is both shown and stored, so the user can go on without opening the
			// country list.
			changepwd_textcountry.setTextColor(Color.parseColor("#c8dadf"));
			changepwd_textcountry.setText("+86\t中国");
			area = "+86";
		} else {
			// Any other language shows the grey hint and leaves area empty, so a country has to be
			// picked before moving on.
			changepwd_textcountry.setTextColor(Color.parseColor("#717171"));
			changepwd_textcountry.setText("请选择国家/地区");
			area = "";
		}
		edit_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(edit_phone.getText().length()>0){
					btn_next1.setEnabled(true);
					btn_next1.setBackgroundResource(R.drawable.changepwd_selector);
				}else{
					btn_next1.setEnabled(false);
					btn_next1.setBackgroundResource(R.drawable.changepwd_noclick);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});
	}

	private void initView() {
		// find控件
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		clear1 = (ImageView) findViewById(R.id.clear1);
		btn_next1 = (Button) findViewById(R.id.btn_next1);
		changepwd1_back = (LinearLayout) findViewById(R.id.changepwd1_back);
		changepwd_country = (RelativeLayout) findViewById(R.id.changepwd_country);
		changepwd_textcountry = (TextView) findViewById(R.id.changepwd_textcountry);
		// 设置监听事件
		edit_phone.setOnClickListener(this);
		clear1.setOnClickListener(this);
		btn_next1.setOnClickListener(this);
		btn_next1.setEnabled(false);//设置按钮不可点击
		changepwd1_back.setOnClickListener(this);
		changepwd_country.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 接收intent传过来的值
		if (resultCode == RESULT_OK) {
			// Only a RESULT_OK reply is read, so backing out of the country list keeps the
			// previous area. The request code is not compared, so any such result is taken as a
			// country pick.
			Bundle bundle = data.getExtras();
			String countryName = bundle.getString("countryName");
			String countryNum = bundle.getString("countryNum");
			// The stored area is the countryNum extra as given; the label shows that code, two
			// spaces, then the country name.
			area = countryNum;
			changepwd_textcountry.setTextColor(Color.parseColor("#c8dadf"));
			changepwd_textcountry.setText(countryNum + "  " + countryName);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changepwd1_back:
			//返回上一页面
			finish();
			break;
		case R.id.changepwd_country:
			Intent intentCountry = new Intent();
			intentCountry.setClass(ChangePwd1Activity.this, SelectCountryActivity.class);
			// 切换页面
			startActivityForResult(intentCountry, 12);
			break;
		case R.id.clear1:
			edit_phone.getText().clear();
			break;
		// Area is checked before the phone format, so a user with no country gets the country
		// prompt first.
		case R.id.btn_next1:
			//判断是否选择了国家/地区
			if(area.equals("")){
				AppUtils.showDialog(ChangePwd1Activity.this, "请选择国家和地区");
				return;
			}
			//校验手机号
			if(!AppUtils.isPhoneNumber(edit_phone.getText().toString())){
				AppUtils.showDialog(ChangePwd1Activity.this, "请输入正确的手机号");
				return;
			}
			Intent intent = new Intent();
			intent.setClass(ChangePwd1Activity.this, ChangePwd2Activity.class);
			// 设置欲传值的键值对
			intent.putExtra("phone", edit_phone.getText().toString());
			intent.putExtra("area", area);
			// 切换页面
			startActivity(intent);
			// 关闭该页面
			finish();
			break;
		}
	}

	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
