/*
 * Reacts to a connectivity broadcast by restarting location updates in the running
 * BluetoothLeService, if there is one, and then copying the Wi-Fi and mobile connection states
 * into shared flags in Constant.
 */
package com.norvavik.blepb.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norvavik.blepb.common.BluetoothLeService;
import com.norvavik.blepb.common.Constant;

public class WifiReceiver extends BroadcastReceiver {  
    @Override  
    public void onReceive(Context context, Intent intent) {  
    	ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
    	
    	NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	
    	// The service is reached through its static accessor. Location is stopped before being
    	// started again with argument 2, and nothing is done when no instance exists.
    	if (BluetoothLeService.getInstance() != null) {
    		BluetoothLeService.getInstance().InitLocationstop();
    		BluetoothLeService.getInstance().InitLocation(2);
		}
        // getNetworkInfo returns null for a network type the device lacks; the matching flag then
        // keeps its previous value.
        if (wifiInfo != null) {
        	Constant.wifiisConnected = wifiInfo.isConnected();
		}
        if (mobileInfo != null) {
        	Constant.intisConnected = mobileInfo.isConnected();
		}
        

    }  
}
