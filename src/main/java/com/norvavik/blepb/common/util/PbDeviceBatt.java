package com.norvavik.blepb.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * One power bank: its id (address), software version and the input-current samples taken
 * while it charges.
 */
public class PbDeviceBatt {
    private static final int REPORT_SAMPLES = 10;

    private int softwareVersion;
    private String deviceSn;
    private List<Integer> currents = new ArrayList<Integer>();

    public PbDeviceBatt(int softwareVersion, String address) {
        this.softwareVersion = softwareVersion;
        this.deviceSn = address;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    /** Adds one input-current sample in mA; only the last 10 are kept. */
    public void addCurrent(int mA) {
        currents.add(mA);
        if (currents.size() > REPORT_SAMPLES) {
            currents.remove(0);
        }
    }

    /** The average (rounded, mA) of the last 10 samples once 10 are in, else 0. */
    public int getCurrentReport() {
        if (currents.size() < REPORT_SAMPLES) {
            return 0;
        }
        int sum = 0;
        for (int mA : currents) {
            sum += mA;
        }
        return Math.round(sum / (float) REPORT_SAMPLES);
    }

    public void CurrentCacheClear() {
        currents.clear();
    }
}
