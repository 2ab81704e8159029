package com.norvavik.blepb.common.util;

/**
 * One device of a device list: its address (sn), product type and software version.
 */
public class SnInfo {
    public String address;
    public String deviceversion;
    private String pbtype;

    public SnInfo(String address, String pbtype, String deviceversion) {
        this.address = address;
        this.pbtype = pbtype;
        this.deviceversion = deviceversion;
    }

    public String getpbtype() {
        return pbtype;
    }
}
