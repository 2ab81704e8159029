/*
 * Static helpers that read and write the shared state held in Constant fields. They cover
 * lowercase hex conversion, a three-part version comparison that sets Constant.havenewVersion, a
 * list of PbDeviceBatt records keyed by device address, a reset of scan and battery fields,
 * rounding seconds to half hours, and matching advertisement records against a device address.
 * isSearch uses HexStringToBytes to build its checksum, and each match adds to the rssinum and
 * rssitotle counters that setzero puts back to zero. setPbDeviceBattmsg picks the current record,
 * which setzero later clears and detaches.
 */
package com.norvavik.blepb.common.util;

import android.os.Build;

import com.norvavik.blepb.common.Constant;
import com.norvavik.blepb.common.log.MyLog;

import java.util.ArrayList;

public class Utils {

    /**
     * Prefix for every log line written here; it is joined to the message with no separator.
     */
    private static String TAG = "Utils";

    /** 字节数组转字符串 */
    public static String bytesToHexString(byte[] src) {
        // The output is lowercase with no separators, and an empty array gives an empty string.
        char[] res = new char[src.length * 2]; // 每个byte对应两个字符
        final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        for (int i = 0, j = 0; i < src.length; i++) {
            // The shift binds tighter than the mask. The byte is sign-extended to int first, so
            // the mask drops the sign bits: (byte)0xAB is 0xFFFFFFAB, shifts to 0x0FFFFFFA, masks
            // to 0xa, and with the low digit 'b' gives "ab".
            res[j++] = hexDigits[src[i] >>> 4 & 0x0f]; // 无符号右移
            res[j++] = hexDigits[src[i] & 0x0f]; // 与操作
        }
        return new String(res);
    }

    /** 字符串转字节数组 */
    public static byte[] HexStringToBytes(String hex) {
        // Each two characters make one byte, so an odd last character is ignored.
        byte[] bts = new byte[hex.length() / 2];

        for (int i = 0; i < bts.length; i++) {
            // Radix 16 parsing accepts either letter case. Values 0x80 to 0xff wrap to negative
            // bytes when cast, and a non-hex pair throws NumberFormatException.
            bts[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bts;
    }

    /** 比较版本 */
    public static void compare(String appVersion) {
        // Both strings must hold major.minor.patch integers split by the first and last dot;
        // otherwise Integer.valueOf or substring throws before the flag is set.
        int onea = Integer.valueOf(appVersion.substring(0, appVersion.indexOf(".")));
        int one = Integer.valueOf(Constant.versionnumber.substring(0, Constant.versionnumber.indexOf(".")));

        // The middle part is everything between the first and last dot, so it only parses when
        // there are exactly two dots.
        int twoa = Integer.valueOf(appVersion.substring(appVersion.indexOf(".") + 1, appVersion.lastIndexOf(".")));
        int two =
            Integer.valueOf(Constant.versionnumber.substring(Constant.versionnumber.indexOf(".") + 1, Constant.versionnumber.lastIndexOf(".")));

        int threea = Integer.valueOf(appVersion.substring(appVersion.lastIndexOf(".") + 1, appVersion.length()));
        int three = Integer.valueOf(Constant.versionnumber.substring(Constant.versionnumber.lastIndexOf(".") + 1, Constant.versionnumber
            .length()));
        // Parts are compared left to right and the first larger one decides. For example, "1.3.0"
        // against "1.2.9" sets true at the minor part, and "1.2.3" against "1.2.10" sets false,
        // because the parts are compared as numbers, not text.
        if (onea > one) {
            Constant.havenewVersion = true;
        } else if (onea == one) {
            if (twoa > two) {
                Constant.havenewVersion = true;
            } else if (twoa == two) {
                if (threea > three) {
                    Constant.havenewVersion = true;
                } else {
                    Constant.havenewVersion = false;
                }
            } else {
                Constant.havenewVersion = false;
            }
        } else {
            Constant.havenewVersion = false;
        }

    }
    
    
    /**
     * Returns the record for this address and makes it Constant.PbDeviceBattmsg. The list is
     * created lazily on first use, and an address already in the list is reused rather than added
     * twice.
     */
    public static PbDeviceBatt setPbDeviceBattmsg(String address,int softwareVersion){
    	if(Constant.PbDeviceBattlist == null){
    		Constant.PbDeviceBattlist = new ArrayList<PbDeviceBatt>();
    		Constant.PbDeviceBattmsg = new PbDeviceBatt(softwareVersion,address);
    		Constant.PbDeviceBattlist.add(Constant.PbDeviceBattmsg);
    		MyLog.warn(TAG +"Constant.PbDeviceBattmsg 1:" + Constant.PbDeviceBattmsg.getDeviceSn().toString());
    	}else{
    	    // Linear search comparing each record's getDeviceSn() with the address; a null address
    	    // would throw here.
    	    PbDeviceBatt found = null;
    	    for(int i = 0; i < Constant.PbDeviceBattlist.size(); i++){
		    	if(address.equals(Constant.PbDeviceBattlist.get(i).getDeviceSn())){
		    		found = Constant.PbDeviceBattlist.get(i);
		    		break;
		    	}
	    	 }
	    	 // An existing record is returned as it is, so the softwareVersion passed in is not
	    	 // applied to it.
	    	 if(found != null){
		    		Constant.PbDeviceBattmsg = found;
		    		MyLog.warn(TAG +"Constant.PbDeviceBattmsg 2:" + Constant.PbDeviceBattmsg.getDeviceSn().toString());
	    	 }else{
		    		// An unknown address gets a new record built with softwareVersion first and
		    		// address second, appended at the end of the list.
		    		Constant.PbDeviceBattmsg = new PbDeviceBatt(softwareVersion,address);
		    		Constant.PbDeviceBattlist.add(Constant.PbDeviceBattmsg);
		    		MyLog.warn(TAG +"Constant.PbDeviceBattmsg 3:" + Constant.PbDeviceBattmsg.getDeviceSn().toString());
	    	 }
    	}
	return Constant.PbDeviceBattmsg;
    }
    
    
    /**
     * Returns scan, battery, signal and version globals to their starting values and always
     * returns true.
     */
    public static boolean setzero(){
    	Constant.isscan = false;
    	Constant.isFirstSearch = true;
    	Constant.scan_result_true = 0;
        Constant.progress_low = false;
        Constant.progress = 0;
        Constant.batterycapmv = 0;
        Constant.lostboxring = false;
        Constant.batterymv = 0;
        Constant.batterymvcheck = 0;
        Constant.batteryinpower = 0;
        Constant.batteryoutpower = 0;
        Constant.isSearch = false;
        Constant.lampgetcontrol = false;
        Constant.islost = false;
        Constant.rssinum = 0;
        Constant.rssitotle = 0;
        Constant.pbversionnumber = "";
        // The current record's cache is cleared and the reference dropped, but the record stays in
        // PbDeviceBattlist, so the next setPbDeviceBattmsg for that address finds it again.
        if(Constant.PbDeviceBattmsg != null){
    		Constant.PbDeviceBattmsg.CurrentCacheClear();
    		Constant.PbDeviceBattmsg = null;
    	}
		return true;
    }

    /** 秒数转成小时 */
    public static float formatSeconds(int theTime) {
        // Inputs of zero or less return 0.
        float result = 0;
        if (theTime > 0) {
            // Up to 12600 seconds, times are rounded up to the next half hour: 1 to 1800 gives
            // 0.5, 1801 to 3600 gives 1, and so on up to 3.5.
            if (theTime < 1801) {
                result = 0.5f;
            } else if (theTime > 1800 && theTime < 3601) {
                result = 1;
            } else if (theTime > 3600 && theTime < 5401) {
                result = 1.5f;
            } else if (theTime > 5400 && theTime < 7201) {
                result = 2;
            } else if (theTime > 7200 && theTime < 9001) {
                result = 2.5f;
            } else if (theTime > 9000 && theTime < 10801) {
                result = 3;
            } else if (theTime > 10800 && theTime < 12601) {
                result = 3.5f;
            } else if (theTime > 12600) {
                // Above 12600 seconds the result is rounded to the nearest whole hour. For
                // example, 12601 / 3600 + 0.5 = 4.0003, which truncates to 4, and 14000 gives 3.89
                // + 0.5 = 4.39, which also truncates to 4.
                result = (int) ((float) theTime / 3600 + 0.5f);
            }
        }
        return result;
    }

    /** 判断是否在搜索 */
    public static Boolean isSearch(String scanRecord,String addressin,int rssi) {
        // Chooses the layout. Below LOLLIPOP with more than 44 characters, offsets count from the
        // start of the full record. Otherwise each offset is 14 characters smaller: 38 becomes 24
        // and 50 becomes 36.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && scanRecord.length() > 44) {
            // When the 12 hex characters here equal addressin exactly, matching uses the fixed
            // prefixes below. addressin must therefore be 12 hex characters with no colons.
            String address = scanRecord.substring(38, 50);
            if (address.equals(addressin)) {
                if("0201041aff4c000215975fb7e92181fe7b0000".equals(scanRecord.substring(0, 38))){
                	// Logs only the first match since isSearchSignal was last false, and only
                	// while Constant.inback is set.
                	if (!Constant.isSearchSignal && Constant.inback) {
                		MyLog.warn(TAG + "+++++++++3++++" + addressin + "+" + scanRecord);
            		}
            		// Every match adds one to the sample count and its rssi to the running total,
            		// so the caller can take their ratio as an average.
            		Constant.rssinum += 1;
                	Constant.rssitotle += rssi;
                	Constant.isSearchSignal = true;
                }else if("0201041aff4c000215975fb7e91241fe7b0000".equals(scanRecord.substring(0, 38))){
                	if (!Constant.isSearchSignal && Constant.inback) {
                		MyLog.warn(TAG + "+++++++++4++++" + addressin + "+" + scanRecord);
            		}
                	Constant.rssinum += 1;
                	Constant.rssitotle += rssi;
                	Constant.isSearchSignal = true;
                }else if("0201041aff4c000215975fb7e91241ce7c0000".equals(scanRecord.substring(0, 38))){
                	if (!Constant.isSearchSignal && Constant.inback) {
                		MyLog.warn(TAG + "+++++++++5++++" + addressin + "+" + scanRecord);
            		}
                	Constant.rssinum += 1;
                	Constant.rssitotle += rssi;
                	Constant.isSearchSignal = true;
                }else if("0201041aff4c000215f29944a1cacd54bf00".equals(scanRecord.substring(0, 36))){
                	if (!Constant.isSearchSignal && Constant.inback) {
                		MyLog.warn(TAG + "+++++++++6++++" + addressin + "+" + scanRecord);
            		}
                	Constant.rssinum += 1;
                	Constant.rssitotle += rssi;
                	Constant.isSearchSignal = true;
                }else if("0201041aff4c000215f29944a2cacd54bf00".equals(scanRecord.substring(0, 36))){
                	if (!Constant.isSearchSignal && Constant.inback) {
                		MyLog.warn(TAG + "+++++++++7++++" + addressin + "+" + scanRecord);
            		}
                	Constant.rssinum += 1;
                	Constant.rssitotle += rssi;
                	Constant.isSearchSignal = true;
                }else if("0201041aff4c000215f29944a3cacd54bf00".equals(scanRecord.substring(0, 36))){
                	if (!Constant.isSearchSignal && Constant.inback) {
                		MyLog.warn(TAG + "+++++++++8++++" + addressin + "+" + scanRecord);
            		}
                	Constant.rssinum += 1;
                	Constant.rssitotle += rssi;
                	Constant.isSearchSignal = true;
                }else if("0201041aff4c000215f29944a4cacd54bf00".equals(scanRecord.substring(0, 36))){
                	if (!Constant.isSearchSignal && Constant.inback) {
                		MyLog.warn(TAG + "+++++++++9++++" + addressin + "+" + scanRecord);
            		}
                	Constant.rssinum += 1;
                	Constant.rssitotle += rssi;
                	Constant.isSearchSignal = true;
                }else if("0201041aff4c000215975faa55".equals(scanRecord.substring(0, 26))){
                	if (!Constant.isSearchSignal && Constant.inback) {
                		MyLog.warn(TAG + "+++++++++10++++" + addressin + "+" + scanRecord);
            		}
                	Constant.rssinum += 1;
                	Constant.rssitotle += rssi;
                	Constant.isSearchSignal = true;
                }
            } else {
                // If the address does not appear directly, a checksum is derived from it instead.
                byte[] bts = HexStringToBytes(addressin.substring(0, 8));
                // The sum of the first four address bytes wraps to a byte. For example, "01020304"
                // gives 1+2+3+4 = 10, which formats as "0a", and "ffff0000" gives -1 + -1 = -2,
                // which formats as "fe".
                byte ss = (byte) (bts[0] + bts[1] + bts[2] + bts[3]);
                String hv = String.format("%02x", ss & 0xff);

                // After this fixed 50-character prefix, characters 50 to 52 are saved as
                // pbversion. This happens only if characters 52 to 58 hold the sixth and fifth
                // address bytes, in that order, followed by the checksum.
                if ("0201041aff4c000215975fb7e92181fe7b9ced84dd2010dc32".equals(scanRecord.substring(0, 50))) {
                    if (scanRecord.substring(52, 58).equals(addressin.substring(10, 12) + addressin.substring(8, 10) + hv)) {
                        Constant.pbversion = scanRecord.substring(50, 52);
                    	if (!Constant.isSearchSignal && Constant.inback) {
                    		MyLog.warn(TAG + "+++++++++1++++" + addressin + "+" + scanRecord);
                		}
                    	Constant.rssinum += 1;
                    	Constant.rssitotle += rssi;
                    	Constant.isSearchSignal = true;
                    }
                }
                else {
                	// The other accepted form is a fixed prefix, then the checksum, then address
                	// bytes in the order 5, 6, 4, 3, 2, 1 (bytes counted from 1), compared over
                	// the first 58 characters.
                	String factoryioscanRecord = "0201041aff4c000215975fb7e92181fe7b9ced84dd21"+hv+addressin.substring(8, 10)+addressin.substring(10, 12)+addressin.substring(6, 8)+addressin.substring(4, 6)+addressin.substring(2, 4)+addressin.substring(0, 2);
                	if (factoryioscanRecord.equals(scanRecord.substring(0, 58))) {
                		if (!Constant.isSearchSignal && Constant.inback) {
                    		MyLog.warn(TAG + "+++++++++2++++" + addressin + "+" + scanRecord);
                		}
                		Constant.rssinum += 1;
    		    		Constant.rssitotle += rssi;
    		    		Constant.isSearchSignal = true;
                    }
                }
            }
        } else {
        	// Same checks as above, with every offset 14 characters smaller. The record needs at
        	// least 36 characters to reach this point and 44 for the checksum comparisons.
        	String address = scanRecord.substring(24, 36);
            if (address.equals(addressin)) {
                // Prefix lengths differ between branches (24, 22 or 12 characters), and they are
                // tried in order with only the first match counted.
                if("0215975fb7e92181fe7b0000".equals(scanRecord.substring(0, 24))){
                	if (!Constant.isSearchSignal && Constant.inback) {
                		MyLog.warn(TAG + "+++++++++3++++" + addressin + "+" + scanRecord);
            		}
                	Constant.rssinum += 1;
                	Constant.rssitotle += rssi;
                	Constant.isSearchSignal = true;
                }else if("0215975fb7e91241fe7b0000".equals(scanRecord.substring(0, 24))){
                	if (!Constant.isSearchSignal && Constant.inback) {
                		MyLog.warn(TAG + "+++++++++4++++" + addressin + "+" + scanRecord);
            		}
                	Constant.rssinum += 1;
                	Constant.rssitotle += rssi;
                	Constant.isSearchSignal = true;
                }else if("0215975fb7e91241ce7c0000".equals(scanRecord.substring(0, 24))){
                	if (!Constant.isSearchSignal && Constant.inback) {
                		MyLog.warn(TAG + "+++++++++5++++" + addressin + "+" + scanRecord);
            		}
                	Constant.rssinum += 1;
                	Constant.rssitotle += rssi;
                	Constant.isSearchSignal = true;
                }else if("0215f29944a1cacd54bf00".equals(scanRecord.substring(0, 22))){
                	if (!Constant.isSearchSignal && Constant.inback) {
                		MyLog.warn(TAG + "+++++++++6++++" + addressin + "+" + scanRecord);
            		}
                	Constant.rssinum += 1;
                	Constant.rssitotle += rssi;
                	Constant.isSearchSignal = true;
                }else if("0215f29944a2cacd54bf00".equals(scanRecord.substring(0, 22))){
                	if (!Constant.isSearchSignal && Constant.inback) {
                		MyLog.warn(TAG + "+++++++++7++++" + addressin + "+" + scanRecord);
            		}
                	Constant.rssinum += 1;
                	Constant.rssitotle += rssi;
                	Constant.isSearchSignal = true;
                }else if("0215f29944a3cacd54bf00".equals(scanRecord.substring(0, 22))){
                	if (!Constant.isSearchSignal && Constant.inback) {
                		MyLog.warn(TAG + "+++++++++8++++" + addressin + "+" + scanRecord);
            		}
                	Constant.rssinum += 1;
                	Constant.rssitotle += rssi;
                	Constant.isSearchSignal = true;
                }else if("0215f29944a4cacd54bf00".equals(scanRecord.substring(0, 22))){
                	if (!Constant.isSearchSignal && Constant.inback) {
                		MyLog.warn(TAG + "+++++++++9++++" + addressin + "+" + scanRecord);
            		}
                	Constant.rssinum += 1;
                	Constant.rssitotle += rssi;
                	Constant.isSearchSignal = true;
                }else if("0215975faa55".equals(scanRecord.substring(0, 12))){
                	if (!Constant.isSearchSignal && Constant.inback) {
                		MyLog.warn(TAG + "+++++++++10++++" + addressin + "+" + scanRecord);
            		}
                	Constant.rssinum += 1;
                	Constant.rssitotle += rssi;
                	Constant.isSearchSignal = true;
                }
            } else {
                // Checksum derived as in the other layout: the first four address bytes summed and
                // wrapped to one byte.
                byte[] bts = HexStringToBytes(addressin.substring(0, 8));
                byte ss = (byte) (bts[0] + bts[1] + bts[2] + bts[3]);
                String hv = String.format("%02x", ss & 0xff);
                
                // Here pbversion comes from characters 36 to 38, and the address bytes and
                // checksum are checked at characters 38 to 44.
                if ("0215975fb7e92181fe7b9ced84dd2010dc32".equals(scanRecord.substring(0, 36))) {
                    if (scanRecord.substring(38, 44).equals(addressin.substring(10, 12) + addressin.substring(8, 10) + hv)) {
                        Constant.pbversion = scanRecord.substring(36, 38);
                    	if (!Constant.isSearchSignal && Constant.inback) {
                    		MyLog.warn(TAG + "+++++++++1++++" + addressin + "+" + scanRecord);
                		}
                    	Constant.rssinum += 1;
                    	Constant.rssitotle += rssi;
                    	Constant.isSearchSignal = true;
                    }
                }
                else {
                	// Same expected string as the other layout without its first 14 characters,
                	// compared over the first 44.
                	String factoryioscanRecord = "0215975fb7e92181fe7b9ced84dd21"+hv+addressin.substring(8, 10)+addressin.substring(10, 12)+addressin.substring(6, 8)+addressin.substring(4, 6)+addressin.substring(2, 4)+addressin.substring(0, 2);
                	if (factoryioscanRecord.equals(scanRecord.substring(0, 44))) {
                		if (!Constant.isSearchSignal && Constant.inback) {
                    		MyLog.warn(TAG + "+++++++++2++++" + addressin + "+" + scanRecord);
                		}
                		Constant.rssinum += 1;
    		    		Constant.rssitotle += rssi;
    		    		Constant.isSearchSignal = true;
                    }
                }
                
            }
        }
        // The flag is set here but never cleared, so it stays true after one match and later
        // non-matching records also return true.
        return Constant.isSearchSignal;
    }
}
