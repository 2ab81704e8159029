package com.norvavik.blepb;

import static com.norvavik.blepb.Bank.ADDR;
import static com.norvavik.blepb.Bank.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.norvavik.blepb.activity.LostPromptActivity;
import com.norvavik.blepb.common.Constant;
import com.norvavik.blepb.common.BluetoothLeService;
import com.norvavik.blepb.common.MD5;
import com.norvavik.blepb.common.util.Utils;
import com.norvavik.blepb.host.PowerBank;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules BluetoothLeService keeps for the bound bank: packet fields, charge time, signal, identity. */
@RunWith(RobolectricTestRunner.class)
public class PowerBankServiceTest {
    private Application app;
    private PowerBank bank;

    @Before
    public void boundBankNearby() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearBroadcastIntents();
        app.getSharedPreferences("ble", 0).edit().putString("address", ADDR).commit();
        Constant.address = null;
        Constant.signal_style = Constant.SIGNAL_OFF;
        Constant.PbDeviceBattlist = null;
        Bank.startService();
        bank = new PowerBank(ADDR);
    }

    private int count(String action) {
        int n = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void eachDataPacketFieldLandsInItsConstant() {
        bank.level = 57;
        bank.state = 4;
        bank.chargeState = 0;
        bank.inputMa = 1500;
        bank.outputMa = 120;
        bank.cellMv = 4100;
        bank.chargerType = 3;
        bank.chargerCap = 2;
        bank.control = 0x13;
        bank.advertise();
        PowerBank other = new PowerBank("e2b1ac1fb8a7");
        other.level = 11;
        other.advertise();
        Object[][] fields = {
                {"progress", 57, Constant.progress},
                {"batterystate", 4, Constant.batterystate},
                {"batterychargestate", 0, Constant.batterychargestate},
                {"batteryinpower", 1500, Constant.batteryinpower},
                {"batteryoutpower", 120, Constant.batteryoutpower},
                {"batterymv", 4100f, Constant.batterymv},
                {"batterytype", 3, Constant.batterytype},
                {"batterycap", 2, Constant.batterycap},
                {"lampgettype", 3, Constant.lampgettype},
                {"lampgetcontrol", true, Constant.lampgetcontrol},
                {"pbversionnumber", bank.version, Constant.pbversionnumber},
                {"scanRecord", bank.dataPacket(), Constant.scanRecord},
                {"PbDeviceBattmsg", ADDR, Constant.PbDeviceBattmsg.getDeviceSn()},
        };
        for (Object[] field : fields) {
            assertEquals((String) field[0], field[1], field[2]);
        }
        idle(10);
        Intent msg = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.norvavik.blepb.common.BATTERY_MSG", msg.getAction());
        assertEquals("GET_NUM", msg.getStringExtra("com.norvavik.blepb.common.BATTERY_MSG"));
        assertEquals(1, count("com.norvavik.blepb.common.LAMP_GETCONTROL"));
        bank.advertise();
        assertEquals("same control byte: no news", 1, count("com.norvavik.blepb.common.LAMP_GETCONTROL"));
        assertEquals(2, count("com.norvavik.blepb.common.BATTERY_MSG"));
    }

    @Test
    public void chargeTimeFromTheAverageOfTenSamples() {
        bank.state = 2;
        bank.chargeState = 0;
        bank.level = 60;
        for (int i = 1; i <= 10; i++) {
            assertEquals(0, Constant.batteryintimess);
            bank.inputMa = i % 2 == 0 ? 1900 : 2100;
            bank.advertise();
        }
        // 10000 mAh x 40 % / 2000 mA = 2 h
        assertEquals(7200, Constant.batteryintimess);
        assertEquals(2f, Constant.batteryintime, 0f);
        bank.state = 1;
        bank.advertise();
        assertEquals(0, Constant.batteryintimess);
        assertEquals(0, Constant.PbDeviceBattmsg.getCurrentReport());
    }

    @Test
    public void threeMissedChecksMeanLostAndThePromptRings() {
        Constant.lostboxring = true;
        bank.advertise();
        idle(4000);
        assertEquals(Constant.SIGNAL_GOOD, Constant.signal_style);
        assertTrue("place recorded while near", Constant.islostaddlocation);
        idle(8000);
        assertEquals(Constant.SIGNAL_GOOD, Constant.signal_style);
        assertNull(shadowOf(app).getNextStartedActivity());
        idle(4000);
        assertEquals(Constant.SIGNAL_OFF, Constant.signal_style);
        assertTrue(Constant.islost);
        assertEquals(LostPromptActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(2, count("com.norvavik.blepb.common.SIGNAL_STYLE"));

        BluetoothAdapter.getDefaultAdapter().disable();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle(10);
        assertEquals(Constant.SIGNAL_BLE_OFF, Constant.signal_style);
        assertEquals("SIGNAL_BLE_OFF", shadowOf(app).getNextStartedActivity().getStringExtra("from"));
    }

    @Test
    public void identityPacketsFillTheCheckFields() {
        bank.pressButton();
        String nonce = Constant.randomNumber;
        assertEquals(2, nonce.length());
        for (String n : new String[] {Constant.randomNumber1, Constant.randomNumber2, Constant.randomNumber3, Constant.randomNumber4}) {
            assertEquals(nonce, n);
        }
        assertEquals(MD5.MD5_32(ADDR + nonce + bank.secret),
                Constant.appraisalstr1 + Constant.appraisalstr2 + Constant.appraisalstr3 + Constant.appraisalstr4);
        assertFalse(Constant.scanRecord.isEmpty());
    }

    @Test
    public void aFactoryStatusPacketCountsWhenTheAddressSumIsUnder0x10() {
        // 01 + 02 + 03 + 04 = 0x0a: the packet carries "0a"
        Constant.isSearchSignal = false;
        assertTrue(Utils.isSearch("0215975fb7e92181fe7b9ced84dd2010dc32" + "01" + "0605" + "0a" + "00", "010203040506", -60));
    }

    @Test
    public void aDestroyedServiceHearsNoMorePackets() {
        BluetoothLeService.getInstance().onDestroy();
        bank.advertise();
        assertEquals(0, count("com.norvavik.blepb.common.BATTERY_MSG"));
    }
}
