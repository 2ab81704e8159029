/*
 * Displays a one-week power report: the date range, a power figure, the charge count and charge
 * hours, plus icons of up to five apps. The report values live in static fields, so every instance
 * shares them and they persist after the activity closes. onCreate fills them only when one of
 * them is missing. onResume posts a task that rebuilds them whenever RemainingTimeService2 reports
 * a new-report flag, and then redraws through updatelayout. The share button saves a JPEG
 * screenshot of the report layout under BLEPBApplication.FULL_ROOT and offers it through an
 * ACTION_SEND chooser.
 */
package com.norvavik.blepb.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavik.blepb.R;
import com.norvavik.blepb.application.BLEPBApplication;
import com.norvavik.blepb.common.XMActivity;
import com.norvavik.blepb.common.powerconsumption.RemainingTimeService2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PhoneReportActivity extends XMActivity {
	ImageView img1, img2, img3, img4, img5;
	TextView txt1, txt2, txt3, txt4, txt5, week_text, used_cpi_num, charge_num,
			charge_time;
	private static String TAG = "PhoneReportActivity";
	/**
	 * An empty string means "not yet computed"; the check in onCreate depends on that.
	 */
	private static String m1weektimes = "";
	private static String mSortbyServer = "";
	private static String mCount1Week = "";
	private static String mHours1Week = "";
	/**
	 * Only each entry's key is read, as a package name used to load the app icon.
	 */
	private static List<Map.Entry<String, String>> mTop5Apps = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		setContentView(R.layout.phone_report);

		// return for back btn
		View returnBtn = findViewById(R.id.module_a_3_return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		week_text = (TextView) findViewById(R.id.week_text);
		used_cpi_num = (TextView) findViewById(R.id.used_cpi_num);
		charge_num = (TextView) findViewById(R.id.charge_num);
		charge_time = (TextView) findViewById(R.id.charge_time);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "kaiu.otf");
		used_cpi_num.setTypeface(typeface);
		charge_num.setTypeface(typeface);
		charge_time.setTypeface(typeface);
		
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		img4 = (ImageView) findViewById(R.id.img4);
		img5 = (ImageView) findViewById(R.id.img5);

		txt1 = (TextView) findViewById(R.id.txt1);
		txt2 = (TextView) findViewById(R.id.txt2);
		txt3 = (TextView) findViewById(R.id.txt3);
		txt4 = (TextView) findViewById(R.id.txt4);
		txt5 = (TextView) findViewById(R.id.txt5);
		
		View share = findViewById(R.id.share_layout);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View aView) {
				String filePath = BLEPBApplication.FULL_ROOT
						+ "/bleReport.jpg";
				Bitmap screenShot = takeScreenShot();
				// When the screenshot cannot be written, nothing is shared.
				if (!savePic(screenShot, filePath)) {
					return;
				}

				Uri uriToImage = Uri.fromFile(new File(filePath));
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
				shareIntent.setType("image/jpeg");
				startActivity(Intent.createChooser(shareIntent, getResources()
						.getText(R.string.send_to)));
			}
		});

		// Computed at most once per process unless onResume finds the new-report flag, so
		// reopening the screen reuses the cached values.
		if (m1weektimes.isEmpty() || mSortbyServer.isEmpty()
				|| mCount1Week.isEmpty() || mHours1Week.isEmpty()
				|| (mTop5Apps == null)) {
			// Get 1 week times
			long currenttime = System.currentTimeMillis();
			SimpleDateFormat formatter = new SimpleDateFormat("MM.dd");
			String currenttimes = formatter.format(new Date(currenttime));
			// The start of the range is exactly ONE_WEEK_TIME_MS before now, and both ends use the
			// "MM.dd" month.day format.
			String beforetimes = formatter.format(new Date(currenttime
					- RemainingTimeService2.ONE_WEEK_TIME_MS));
			m1weektimes = beforetimes + " - " + currenttimes;
			// Stores the current record before querying, so the totals below include it.
			RemainingTimeService2.addCurrentRecord2DB(this);

			mSortbyServer = RemainingTimeService2.getPowerSortbyServer();
			mCount1Week = RemainingTimeService2.getChargeCount1week();
			mHours1Week = RemainingTimeService2.getChargeHours1week();
			mTop5Apps = RemainingTimeService2.getAppsTop5();
		}

	}

	private void updatelayout() {
		ImageView[] imgs = { img1, img2, img3, img4, img5 };
		TextView[] txts = { txt1, txt2, txt3, txt4, txt5 };
		for (int i = 0; i < imgs.length; i++) {
			// Every slot is hidden first, so slots that this pass does not fill stay hidden.
			imgs[i].setVisibility(View.INVISIBLE);
			txts[i].setVisibility(View.INVISIBLE);
		}
		week_text.setText(m1weektimes);
		used_cpi_num.setText(mSortbyServer);
		charge_num.setText(mCount1Week);
		charge_time.setText(mHours1Week);
		PackageManager packageManager = getPackageManager();
		int iAppsNumber = (mTop5Apps == null) ? 0 : mTop5Apps.size();
		if (iAppsNumber > 0) {
			Drawable[] mIcons = new Drawable[] { null, null, null, null, null };
			// i walks the app list while k counts filled slots. An app whose icon cannot be loaded
			// is skipped without using a slot: with seven apps where app 1 fails, slots 1 to 5
			// show apps 0, 2, 3, 4 and 5. The loop stops after five slots or at the end of the
			// list.
			for (int i = 0, k = 0; (k < mIcons.length) && (i < iAppsNumber); i++) {
				try {
					mIcons[k] = packageManager.getApplicationInfo(
							mTop5Apps.get(i).getKey(), 0).loadIcon(
							packageManager);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// After a lookup failure mIcons[k] is still null, because k only advances once an
				// icon was stored.
				if (mIcons[k] == null)
					continue;
				imgs[k].setImageDrawable(mIcons[k]);
				imgs[k].setVisibility(View.VISIBLE);
				txts[k].setVisibility(View.VISIBLE);
				k++;
			}
		} else {
			// With no app data, slot 1 shows the icon of the "android" package, falling back to
			// the default activity icon.
			Drawable icon = null;
			try {
				icon = packageManager.getApplicationInfo("android", 0).loadIcon(packageManager);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (icon == null) {
				icon = packageManager.getDefaultActivityIcon();
			}
			img1.setImageDrawable(icon);
			img1.setVisibility(View.VISIBLE);
			txt1.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity.getInstance().appForeGround();
		// Posting defers the work until after onResume has returned, on this thread's message
		// queue.
		new Handler().post(new Runnable() {
			public void run() {
				// When the flag is set, records older than a week are cleared and every cached
				// value is rebuilt. The flag is then reset, so later resumes reuse the cache.
				if (RemainingTimeService2
						.exsitNewPhoneReportFlag2(PhoneReportActivity.this)) {
					RemainingTimeService2.databaseClearbefore1Week();
					// Get 1 week times
					long currenttime = System.currentTimeMillis();
					SimpleDateFormat formatter = new SimpleDateFormat("MM.dd");
					String currenttimes = formatter.format(new Date(
							currenttime));
					String beforetimes = formatter
							.format(new Date(
									currenttime
											- RemainingTimeService2.ONE_WEEK_TIME_MS));
					m1weektimes = beforetimes + " - " + currenttimes;
					RemainingTimeService2
							.addCurrentRecord2DB(PhoneReportActivity.this);
					mSortbyServer = RemainingTimeService2
							.getPowerSortbyServer();
					mCount1Week = RemainingTimeService2.getChargeCount1week();
					mHours1Week = RemainingTimeService2.getChargeHours1week();
					mTop5Apps = RemainingTimeService2.getAppsTop5();
					RemainingTimeService2
							.resetNewPhoneReportFlag2(PhoneReportActivity.this);
				}
				// Runs whether or not the data was rebuilt, so the cached values are always drawn.
				updatelayout();
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	private Bitmap takeScreenShot() {
		// Captures only the main_report layout, not the whole window.
		LinearLayout view = (LinearLayout) findViewById(R.id.main_report);
		// 设置是否可以进行绘图缓存
		view.setDrawingCacheEnabled(true);
		// 如果绘图缓存无法，强制构建绘图缓存
		view.buildDrawingCache();
		// 返回这个缓存视图
		Bitmap b1 = view.getDrawingCache();
		int width = view.getWidth();
		int height = view.getHeight();
		// The copy is cut to the view's width and height, starting at its top-left corner.
		Bitmap b = Bitmap.createBitmap(b1, 0, 0, width, height);
		view.destroyDrawingCache();
		return b;
	}

	/**
	 * Removes an existing regular file at the path, then writes the bitmap as JPEG at quality 90.
	 * Returns true once the write completes and false when opening or writing throws.
	 */
	private static boolean savePic(Bitmap b, String strFileName) {
		File newFile = new File(strFileName);
		if (newFile.exists()) {
			if (newFile.isFile()) {
				newFile.delete();
			}
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(strFileName);
			if (null != fos) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
				fos.close();
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with appForeGround in onResume.
		MainActivity.getInstance().appBackGround();
	}
}
