/*
 * Holds one scanned BLE device's address, signal strength, type and a checked flag that expires.
 * Each time the flag is set true its timestamp is renewed, and checkTickReflash clears it once ten
 * seconds pass without a renewal.
 */
package com.norvavik.blepb.common;

public class BleDeviceInfo {
    private int         mrssi ;
    private String      Address;
    private int         mtype ;
    private Boolean     misCheck ;
    private long        checktick ;

    /**
     * newIsCheck is unboxed by the if test, so passing null throws a NullPointerException here and
     * in updateMisCheck.
     */
    public BleDeviceInfo(String newaddress,int newrssi,int newtype,Boolean newIsCheck){
        Address = newaddress;
        misCheck = newIsCheck;
        mrssi = newrssi ;
        mtype = newtype ;
        if (newIsCheck){
            checktick = System.currentTimeMillis();
        }
    }

    public String getAddress() {
        return Address;
    }

    public Boolean getMisCheck() {
        return misCheck;
    }

    public int getMrssi() {
        return mrssi;
    }

    public int getMtype() {
        return mtype;
    }

    public void updatedata(int newRssi,Boolean newIsCheck){

        updateMisCheck(newIsCheck);
        mrssi = newRssi ;
    }

    public void updateMisCheck(Boolean newIsCheck){

        misCheck = newIsCheck;
        if (newIsCheck){
            checktick = System.currentTimeMillis();
        }
    }

    /**
     * Returns true and clears misCheck when more than 10000 ms have passed since the last true
     * check. A device never checked keeps a zero timestamp, so it expires on the first call.
     */
    public boolean checkTickReflash(){

        boolean result = false ;

        long newTick = System.currentTimeMillis() ;
        if (newTick - checktick > 10000){
            misCheck = false ;
            result = true ;
        }
        return result ;
    }
}
