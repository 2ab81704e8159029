package com.norvavik.blepb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.norvavik.blepb.activity.GPSLocationActivity;
import com.norvavik.blepb.activity.LocalActivity;
import com.norvavik.blepb.activity.MainActivity;
import com.norvavik.blepb.common.BluetoothLeService;
import com.norvavik.blepb.common.Constant;
import com.norvavik.blepb.db.DBManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 15 and 16: the anti-lost alarm, the place recorded while the bank is near, the last place on the map. */
@RunWith(RobolectricTestRunner.class)
public class AntiLostTest {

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
        Constant.address = "c80f10a1b2c3";
        Constant.Name = "北京市海淀区清河中街68号";
        Constant.Time = "2026-12-10 08:30:00";
        Constant.Latitude = 40.0375;
        Constant.Longitude = 116.3325;
        new DBManager(app).add();
        Constant.Name = "北京市东城区王府井大街1号";
        Constant.Time = "2026-12-10 09:00:00";
        Constant.Latitude = 39.9087;
        Constant.Longitude = 116.3975;
        Robolectric.buildActivity(MainActivity.class).setup();

        Constant.signal_style = Constant.SIGNAL_OFF;
        GPSLocationActivity map = Robolectric.buildActivity(GPSLocationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String[] shown = tapMarker((MapView) map.findViewById(R.id.bmapView));
        assertEquals("40.0375,116.3325", shown[0]);
        assertEquals("地点：北京市海淀区清河中街68号", shown[1]);
        assertEquals("时间：2026-12-10 08:30:00", shown[2]);

        Constant.signal_style = Constant.SIGNAL_GOOD;
        map = Robolectric.buildActivity(GPSLocationActivity.class).setup().get();
        shown = tapMarker((MapView) map.findViewById(R.id.bmapView));
        assertEquals("39.9087,116.3975", shown[0]);
        assertEquals("地点：北京市东城区王府井大街1号", shown[1]);
        assertEquals("时间：2026-12-10 09:00:00", shown[2]);
    }

    @Test
    public void noFixOrNoGoodSignalStoresNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(BluetoothLeService.class).create();
        Robolectric.buildActivity(MainActivity.class).setup();
        Constant.address = "c80f10a1b2c3";
        Constant.signal_style = Constant.SIGNAL_GOOD;
        Constant.islostaddlocation = true;
        Robolectric.buildActivity(LocalActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("no fix: TypeCriteriaException", Constant.havenolocationpower);
        assertTrue(Constant.islostaddlocation);
        assertEquals(0, new DBManager(app).query().size());

        Location place = new Location(LocationManager.NETWORK_PROVIDER);
        place.setLatitude(40.0375);
        place.setLongitude(116.3325);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, place);
        Constant.signal_style = Constant.SIGNAL_OFF;
        Robolectric.buildActivity(LocalActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a network fix", Constant.havenolocationpower);
        assertEquals(40.0375, Constant.Latitude, 0);
        assertEquals("the bank is not near: nothing stored", 0, new DBManager(app).query().size());
    }
}
