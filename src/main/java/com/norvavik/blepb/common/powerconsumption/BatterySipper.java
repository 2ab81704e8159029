package com.norvavik.blepb.common.powerconsumption;

import android.content.Context;

/**
 * One app's use: its package name, its use value (foreground time in ms), the pid it runs
 * under (0 when not known) and its share of all apps' use in percent.
 */
public class BatterySipper {
	private String name;
	private double value;
	private int pid;
	private double percentOfTotal;

	public BatterySipper(Context context, String name, double value, int pid) {
		this.name = name;
		this.value = value;
		this.pid = pid;
	}

	public String getPackageName() {
		return name;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public double getPercentOfTotal() {
		return percentOfTotal;
	}

	public void setPercentOfTotal(double percentOfTotal) {
		this.percentOfTotal = percentOfTotal;
	}
}
