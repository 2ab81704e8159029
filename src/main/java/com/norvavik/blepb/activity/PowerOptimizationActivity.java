package com.norvavik.blepb.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavik.blepb.R;
import com.norvavik.blepb.common.XMActivity;
import com.norvavik.blepb.common.powerconsumption.Utils;

import java.util.ArrayList;
import java.util.List;

public class PowerOptimizationActivity extends XMActivity {

	private List<ApplicationInfo> mApps = new ArrayList<ApplicationInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.power_optimize);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PowerOptimizationActivity.this.finish();
			}
		});

		// 正在运行的用户应用: 不含本应用和未更新过的系统应用
		PackageManager pm = getPackageManager();
		for (Object pkgName : Utils.getRunningApps(this)) {
			if (pkgName.equals(getPackageName())) {
				continue;
			}
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo((String) pkgName, 0);
				if (((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
						&& ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)) {
					continue;
				}
				mApps.add(appInfo);
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(new AppAdapter());

		Button process_button = (Button) findViewById(R.id.process_button);
		process_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				for (ApplicationInfo appInfo : mApps) {
					am.killBackgroundProcesses(appInfo.packageName);
				}
				startActivity(new Intent(PowerOptimizationActivity.this, PhoneOpimizationFinishActivity.class));
				PowerOptimizationActivity.this.finish();
			}
		});
	}

	private class AppAdapter extends BaseAdapter {
		public int getCount() {
			return mApps.size();
		}

		public Object getItem(int position) {
			return mApps.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PowerOptimizationActivity.this).inflate(R.layout.listview_power_optimize, null);
			}
			ApplicationInfo appInfo = mApps.get(position);
			PackageManager pm = getPackageManager();
			((ImageView) convertView.findViewById(R.id.appIcon)).setImageDrawable(appInfo.loadIcon(pm));
			((TextView) convertView.findViewById(R.id.appName)).setText(appInfo.loadLabel(pm));
			return convertView;
		}
	}
}
