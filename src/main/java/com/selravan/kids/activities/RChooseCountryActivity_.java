/*
 * A region picker built by hand on BaseActivity. onCreate sets activity_choose_country2 and then
 * initViews gives each of the four region rows its own listener. Each listener builds a new result
 * intent with that row's label and prefix, sets the result and finishes.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;

/**
 * Returns the chosen region to the caller with result code 10001. The extras are "name" (display
 * label) and "number" (dialling prefix). Back sets no result, so the caller sees RESULT_CANCELED.
 */
public class RChooseCountryActivity_ extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_country2);
		// This must come after setContentView, because findViewById searches the layout that is
		// current; every id used below must exist in it, or setOnClickListener throws
		// NullPointerException.
		initViews();
	}

	private void initViews() {
		findViewById(R.id.title_bar_left_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.china_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The label comes from string resources and follows the app's locale, while the
				// prefix is a fixed literal, so only the label changes with the language.
				intent.putExtra("name",getString(R.string.regist_main_land));
				intent.putExtra("number","+86");
				// Callers must test for 10001, not RESULT_OK.
				setResult(10001,intent);
				// setResult runs before finish, so the result is set before the screen closes.
				finish();
			}
		});

		findViewById(R.id.hk_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("name",getString(R.string.regist_Hongkong));
				intent.putExtra("number","+852");
				setResult(10001,intent);
				finish();
			}
		});

		findViewById(R.id.am_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("name",getString(R.string.regist_Macao));
				intent.putExtra("number","+853");
				setResult(10001,intent);
				finish();
			}
		});

		findViewById(R.id.tw_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("name",getString(R.string.regist_Taiwan));
				intent.putExtra("number","+886");
				setResult(10001,intent);
				finish();
			}
		});
	}
}
