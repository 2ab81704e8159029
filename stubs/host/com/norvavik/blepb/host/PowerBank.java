// Stands in for the power bank itself (shared/PROTOCOL.md): a device that is not rebuilt here. It sends its
// advertisement packets to the scan callbacks the app registered with Robolectric's Bluetooth shadows, and it
// reads the app's commands from the advertiser shadow. Its ADDR, firmware version and secret come from the
// device list in stubs/data (VendorServer.readData), which the vendor server stand-in shares.
package com.norvavik.blepb.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Random;

public class PowerBank {

    public String addr;
    public String version;
    public String secret;
    /** Battery level in %. */
    public int level = 80;
    /** State byte high nibble: 1 idle, 2 charging, 3 output, 4 charging and output. */
    public int state = 1;
    /** State byte low nibble: 0 charging, 1 full, 2 not charging. */
    public int chargeState = 2;
    public int inputMa = 0;
    public int outputMa = 0;
    public int cellMv = 3900;
    public int chargerType = 0;
    public int chargerCap = 0;
    /** Low nibble: last command done (8 = no app has control); bit 0x10: an app has control. */
    public int control = 8;
    /** What the device on the USB output draws when the output is switched on, in mA (0 = nothing plugged in). */
    public int load = 0;
    /** Signal strength the phone sees. */
    public int rssi = -60;
    /** Test firmware: sends only test-counter packets as 111111111111. */
    public boolean counterMode = false;
    public int counter = 0;

    private final Random random = new Random();

    /** The bank with this ADDR from stubs/data/devices.txt. */
    public PowerBank(String addr) {
        for (String[] device : VendorServer.readData("devices.txt")) {
            if (device[0].equals(addr)) {
                this.addr = addr;
                version = device[2];
                secret = device[3];
            }
        }
    }

    /** M of the status packet. */
    public String statusPacket() {
        return "0215975fb7e92181fe7b0000" + addr + "00" + version + "0000c5";
    }

    /** M of the data packet. */
    public String dataPacket() {
        return "0215975faa55" + hex(level, 2) + hex(state << 4 | chargeState, 2) + hex(inputMa, 4) + hex(outputMa, 4)
                + addr + hex(cellMv, 4) + hex(chargerType << 4 | chargerCap, 2) + hex(control, 2) + "c5";
    }

    /** Reads the app's command, then sends one status and one data packet (test firmware: one counter packet). */
    public void advertise() {
        readCommand();
        if (counterMode) {
            send("0215975fb7e91241fe7b0000111111111111" + hex(Integer.reverseBytes(counter), 8) + "c5", "111111111111");
            counter++;
        } else {
            send(statusPacket(), addr);
            send(dataPacket(), addr);
        }
    }

    /** The button: the four identity packets with a fresh nonce and the parts of the check code. */
    public void pressButton() {
        String nonce = hex(random.nextInt(256), 2);
        String code = VendorServer.checkCode(addr, nonce, secret);
        for (int n = 1; n <= 4; n++) {
            send("0215f29944a" + n + "cacd54bf00" + nonce + addr + code.substring(8 * (n - 1), 8 * n) + "c5", addr);
        }
    }

    /** Hears the app's last advertised command (if it is for this bank) and does it. */
    public void readCommand() {
        BluetoothLeAdvertiser advertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
        if (advertiser == null) {
            return;
        }
        AdvertiseData data = Shadows.shadowOf(advertiser).getLastAdvertisingData();
        if (data == null) {
            return;
        }
        String m = hex(data.getManufacturerSpecificData().get(0x004C));
        if (!m.startsWith("0215975fcc33") || !m.substring(24, 36).equals(addr)) {
            return;
        }
        int command = Integer.parseInt(m.substring(22, 24), 16);
        if (command == 1) {
            control = 0x10 | 1;
        } else if ((command == 2 || command == 3) && (control & 0x10) != 0) {
            control = 0x10 | command;
            outputMa = command == 3 ? load : 0;
            boolean charging = state == 2 || state == 4;
            if (outputMa > 0) {
                state = charging ? 4 : 3;
            } else {
                state = charging ? 2 : 1;
            }
        }
    }

    /** Delivers one packet (M) to the scanner's ScanCallbacks and, as a raw scan record (R), to the LeScanCallbacks. */
    private void send(String m, String from) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(from.toUpperCase().replaceAll("(..)(?!$)", "$1:"));
        byte[] record = bytes("0201041aff4c00" + m);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        for (ScanCallback callback : Shadows.shadowOf(scanner).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, SystemClock.elapsedRealtimeNanos()));
        }
        byte[] padded = new byte[62];
        System.arraycopy(record, 0, padded, 0, record.length);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(Shadows.shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, padded);
        }
    }

    private static String hex(int value, int digits) {
        return String.format("%0" + digits + "x", value);
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(hex(b & 0xff, 2));
        }
        return hex.toString();
    }

    private static byte[] bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
