package com.norvavik.blepb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavik.blepb.R;
import com.norvavik.blepb.common.XMActivity;

public class MallActivity extends XMActivity {

	TextView text_title;
	TextView text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		text_title = (TextView) findViewById(R.id.text_title);
		text = (TextView) findViewById(R.id.text);
		String type = getIntent().getStringExtra("type");
		if ("message".equals(type)) {
			text_title.setText(R.string.user_license_1);
			text.setText(R.string.user_license_2);
		} else if ("about".equals(type)) {
			text_title.setText(R.string.about_title);
			text.setText(R.string.about_msg);
		}
	}
}
