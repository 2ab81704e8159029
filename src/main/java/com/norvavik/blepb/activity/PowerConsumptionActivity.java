package com.norvavik.blepb.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavik.blepb.R;
import com.norvavik.blepb.common.XMActivity;
import com.norvavik.blepb.common.powerconsumption.BatteryInfo;
import com.norvavik.blepb.common.powerconsumption.BatterySipper;

import java.util.List;

public class PowerConsumptionActivity extends XMActivity {

	private List<BatterySipper> mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.powerconsumption_main);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PowerConsumptionActivity.this.finish();
			}
		});

		mList = new BatteryInfo(this).getBatteryStats();
		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(new PowerAdapter());
	}

	private class PowerAdapter extends BaseAdapter {
		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PowerConsumptionActivity.this).inflate(R.layout.listview_power, null);
			}
			BatterySipper sipper = mList.get(position);
			ImageView appIcon = (ImageView) convertView.findViewById(R.id.appIcon);
			TextView appName = (TextView) convertView.findViewById(R.id.appName);
			TextView percent = (TextView) convertView.findViewById(R.id.progress_percent);
			PackageManager pm = getPackageManager();
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(sipper.getPackageName(), 0);
				appIcon.setImageDrawable(appInfo.loadIcon(pm));
				appName.setText(appInfo.loadLabel(pm));
			} catch (PackageManager.NameNotFoundException e) {
				appIcon.setImageDrawable(pm.getDefaultActivityIcon());
				appName.setText(sipper.getPackageName());
			}
			percent.setText(Math.round(sipper.getPercentOfTotal()) + "%");
			return convertView;
		}
	}
}
