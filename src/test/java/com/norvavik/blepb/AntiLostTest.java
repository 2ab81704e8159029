package com.norvavik.blepb;

import static com.norvavik.blepb.Bank.ADDR;
import static com.norvavik.blepb.Bank.idle;
import static com.norvavik.blepb.Bank.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.norvavik.blepb.activity.GPSLocationActivity;
import com.norvavik.blepb.activity.InstructionActivity;
import com.norvavik.blepb.activity.LocalActivity;
import com.norvavik.blepb.activity.LostActivity;
import com.norvavik.blepb.activity.LostPromptActivity;
import com.norvavik.blepb.activity.MoreActivity;
import com.norvavik.blepb.application.BLEPBApplication;
import com.norvavik.blepb.common.BluetoothLeService;
import com.norvavik.blepb.common.Constant;
import com.norvavik.blepb.db.DBManager;
import com.norvavik.blepb.db.LocationInfo;
import com.norvavik.blepb.host.PowerBank;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The anti-lost alarm, the place recorded while the bank is near, the last place on the map. */
@RunWith(RobolectricTestRunner.class)
public class AntiLostTest {
    private static final String HOME = "北京市海淀区清河中街68号";

    /** The phone is at a place the platform knows (provider and address). */
    private static void placeAt(String provider, double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        Location place = new Location(provider);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(provider, true);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(provider, place);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, HOME);
        // Robolectric keeps geocoder answers per Geocoder: the location client's own one
        Geocoder geocoder = ReflectionHelpers.getField(((BLEPBApplication) app).mLocationClient, "mGeocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
    }

    private static List<LocationInfo> stored() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        List<LocationInfo> stored = db.query();
        db.closeDB();
        return stored;
    }

    private static <T extends Activity> T open(Class<T> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void alarmRecordsThePlaceThenPromptsWhenTheBankIsGone() {
        Application app = RuntimeEnvironment.getApplication();
        placeAt(LocationManager.GPS_PROVIDER, 40.0375, 116.3325);
        Bank.main();
        PowerBank bank = new PowerBank(ADDR);
        MoreActivity.getInstance().findViewById(R.id.local_layout).performClick();
        LostActivity lost = open(LostActivity.class);

        lost.findViewById(R.id.lost_checkbox).performClick();
        assertFalse(app.getSharedPreferences("ble", 0).getBoolean("lostboxring", true));
        assertFalse(Constant.lostboxring);
        lost.findViewById(R.id.lost_checkbox).performClick();
        assertTrue(app.getSharedPreferences("ble", 0).getBoolean("lostboxring", false));
        lost.findViewById(R.id.title_msg).performClick();
        InstructionActivity help = open(InstructionActivity.class);
        help.findViewById(R.id.back).performClick();
        assertTrue(help.isFinishing());
        LocalActivity local = Robolectric.buildActivity(LocalActivity.class).setup().get();

        for (int second = 0; second < 5; second++) {
            bank.advertise();
            idle(1000);
        }
        assertEquals(Constant.SIGNAL_GOOD, Constant.signal_style);
        assertEquals(getString(R.string.lostalarm_on), text(lost, R.id.lost_msg));
        List<LocationInfo> stored = stored();
        assertEquals(1, stored.size());
        assertEquals(HOME, stored.get(0).getmName());
        assertEquals(40.0375, stored.get(0).getmLatitude(), 1e-4);

        idle(16000);
        assertEquals(Constant.SIGNAL_OFF, Constant.signal_style);
        assertEquals(getString(R.string.lost_prompt_far), text(open(LostPromptActivity.class), R.id.lost_prompt_far));
        for (Activity screen : new Activity[] {lost, local}) {
            assertEquals(getString(R.string.lostalarm_lost_last), text(screen, R.id.lost_msg));
            assertEquals(getString(R.string.lostalarm_lost_local), text(screen, R.id.lost_msglocal));
            screen.findViewById(R.id.lost_msglocal).performClick();
            open(GPSLocationActivity.class);
        }

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle(10);
        LostPromptActivity prompt = open(LostPromptActivity.class);
        assertEquals(getString(R.string.lost_prompt_ble_off), text(prompt, R.id.lost_prompt_far));
        // the prompt's button stops the alarm for now; the alarm screen then shows the saved switch
        prompt.findViewById(R.id.lost_prompt_close).performClick();
        lost = Robolectric.buildActivity(LostActivity.class).setup().get();
        assertTrue(((CheckBox) lost.findViewById(R.id.lost_checkbox)).isChecked());
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void noFixOrNoBankNearStoresNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Bank.main();
        new PowerBank(ADDR).advertise();
        idle(4000);
        assertEquals(Constant.SIGNAL_GOOD, Constant.signal_style);
        assertFalse("no fix: TypeCriteriaException", Constant.havenolocationpower);
        assertTrue("the place is still wanted", Constant.islostaddlocation);
        assertEquals(0, stored().size());

        idle(12000);
        placeAt(LocationManager.NETWORK_PROVIDER, 40.0375, 116.3325);
        Robolectric.buildActivity(LocalActivity.class).setup();
        idle(10);
        assertTrue("a network fix", Constant.havenolocationpower);
        assertEquals(40.0375, Constant.Latitude, 0);
        assertEquals("the bank is not near: nothing stored", 0, stored().size());
    }

    /** Taps the map's only marker; gives its place (to 4 decimals: DBManager reads floats), name and time. */
    private static String[] tapMarker(MapView map) {
        List<Object> markers = ReflectionHelpers.getField(map.getMap(), "markers");
        assertEquals(1, markers.size());
        LatLng at = ReflectionHelpers.getField(markers.get(0), "position");
        map.performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return new String[] { String.format("%.4f,%.4f", at.latitude, at.longitude),
                ((TextView) popup.findViewById(R.id.tv_locationname)).getText().toString(),
                ((TextView) popup.findViewById(R.id.tv_locationtime)).getText().toString() };
    }

    @Test
    public void mapShowsStoredPlaceOrCurrentOne() {
        Application app = RuntimeEnvironment.getApplication();
        Constant.address = ADDR;
        Constant.Name = HOME;
        Constant.Time = "2026-12-10 08:30:00";
        Constant.Latitude = 40.0375;
        Constant.Longitude = 116.3325;
        DBManager db = new DBManager(app);
        db.add();
        db.closeDB();
        Constant.Name = "北京市东城区王府井大街1号";
        Constant.Time = "2026-12-10 09:00:00";
        Constant.Latitude = 39.9087;
        Constant.Longitude = 116.3975;

        Constant.signal_style = Constant.SIGNAL_OFF;
        GPSLocationActivity map = Robolectric.buildActivity(GPSLocationActivity.class).setup().get();
        idle(10);
        String[] shown = tapMarker((MapView) map.findViewById(R.id.bmapView));
        assertEquals("40.0375,116.3325", shown[0]);
        assertEquals("地点：" + HOME, shown[1]);
        assertEquals("时间：2026-12-10 08:30:00", shown[2]);

        Constant.signal_style = Constant.SIGNAL_GOOD;
        map = Robolectric.buildActivity(GPSLocationActivity.class).setup().get();
        shown = tapMarker((MapView) map.findViewById(R.id.bmapView));
        assertEquals("39.9087,116.3975", shown[0]);
        assertEquals("地点：北京市东城区王府井大街1号", shown[1]);
        assertEquals("时间：2026-12-10 09:00:00", shown[2]);

        // the alarm screen offers the stored place, with no Bluetooth service running
        ReflectionHelpers.setStaticField(BluetoothLeService.class, "mInstance", null);
        Constant.signal_style = Constant.SIGNAL_OFF;
        Robolectric.buildActivity(LostActivity.class).setup().get().findViewById(R.id.lost_msglocal).performClick();
        open(GPSLocationActivity.class);
    }
}
