/*
 * Renders one row per BleDeviceInfo from the list given at construction, showing its address and
 * styling the row by the device's check flag and the global Constant.debugbox. Tapping a row saves
 * that address to the "ble" preferences and to Constant.address, opens MainActivity and finishes
 * the BLEActivity instance, but only when the device is checked or debug mode is on.
 */
package com.norvavik.blepb.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavik.blepb.R;
import com.norvavik.blepb.activity.BLEActivity;
import com.norvavik.blepb.activity.MainActivity;
import com.norvavik.blepb.common.BleDeviceInfo;
import com.norvavik.blepb.common.Constant;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    public DeviceListAdapter(Context context, List<BleDeviceInfo> devices) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
        mInflater = LayoutInflater.from(context);
        mDevices = devices;
        mcontext = context;
    }


    @Override
    public int getCount() {
        return mDevices.size();
    }


    @Override
    public Object getItem(int position) {
        return mDevices.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids shift whenever the backing list is reordered
        // or changes size.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewGroup vg;
        if (convertView != null) {
            vg = (ViewGroup)convertView;
        } else {
            vg = (ViewGroup) mInflater.inflate(R.layout.element_device, null);
        }

        // Get view for address of current device.
        final BleDeviceInfo deviceInfo = mDevices.get(position);
        final String address = deviceInfo.getAddress();
        // The flag is unboxed both in the click listener and in the styling branch below, so it
        // must be non-null.
        final Boolean misCheck = deviceInfo.getMisCheck();
        TextView addresstv = (TextView)vg.findViewById(R.id.address);
        addresstv.setText("ZMI_"+address);

        //字体
        Typeface typeface = Typeface.createFromAsset(mcontext.getAssets(), "avenirltstd_light.otf");
        addresstv.setTypeface(typeface);

        TextView checkbtn = (TextView) vg.findViewById(R.id.checkbtn);
        RelativeLayout address_layout = (RelativeLayout)vg.findViewById(R.id.address_layout);
        // setOnClickListener below makes the layout clickable again, so the branches further down
        // set the final state; the checked branch leaves it clickable.
        address_layout.setClickable(false);
        address_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The condition is re-checked on each click because the listener captured
                // misCheck, but Constant.debugbox is read at click time.
                if (misCheck || Constant.debugbox) {

                    SharedPreferences bleInfo = mcontext.getSharedPreferences("ble", Context.MODE_PRIVATE);
                    // commit writes synchronously, so the address is stored before MainActivity
                    // starts and may read it.
                    bleInfo.edit().putString("address", address).commit();
                    Constant.address = address;

                    Intent intentsetting = new Intent(mcontext, MainActivity.class);
                    mcontext.startActivity(intentsetting);
                    Constant.signal_style = Constant.SIGNAL_ON;
                    BLEActivity.getInstance().finish();
                }
            }
        });

        // Three styles: a checked device gets yellow text and icon_logo_1; debug mode shows the
        // button with white text and icon_logo_2; otherwise the button is hidden and the row is
        // not clickable.
        if (misCheck) {
            checkbtn.setVisibility(View.VISIBLE);
            addresstv.setTextColor(Color.parseColor("#ffde00"));
            Drawable next = mcontext.getResources().getDrawable(R.drawable.icon_logo_1);
            // setCompoundDrawables draws with the drawable's own bounds, so without this the icon
            // would have zero size.
            next.setBounds(0,0,next.getMinimumWidth(),next.getMinimumHeight());
            addresstv.setCompoundDrawables(next, null, null, null);
        } else if (Constant.debugbox) {
            checkbtn.setVisibility(View.VISIBLE);
            address_layout.setClickable(true);
            addresstv.setTextColor(Color.parseColor("#ffffff"));
            Drawable next = mcontext.getResources().getDrawable(R.drawable.icon_logo_2);
            next.setBounds(0,0,next.getMinimumWidth(),next.getMinimumHeight());
            addresstv.setCompoundDrawables(next, null, null, null);
        } else {
            checkbtn.setVisibility(View.GONE);
            address_layout.setClickable(false);
            addresstv.setTextColor(Color.parseColor("#ffffff"));
            Drawable next = mcontext.getResources().getDrawable(R.drawable.icon_logo_2);
            next.setBounds(0,0,next.getMinimumWidth(),next.getMinimumHeight());
            addresstv.setCompoundDrawables(next, null, null, null);
        }

        return vg;
    }


    /**
     * The caller's list is held directly, so changes to it appear only after the adapter is told
     * its data changed.
     */
    List<BleDeviceInfo> mDevices;
    LayoutInflater mInflater;
    Context mcontext;
}
