package org.cyridor.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.cyridor.library.gps.Gps;

import java.util.Map;

import backend.Backend;
import backend.DeviceCloudEndpoints;

import org.cyridor.hello.cloudcore.DCApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(BackendRunner.class)
public class DeviceCloudTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDevice() {
        Backend.start();
        // the device cloud an earlier test's app started; this app's start starts it again
        DCApplication.deInitDCloud();
        Gps.getInstance().stop();
        DeviceCloudEndpoints.clear();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        DCApplication.deInitDCloud();
    }

    private void fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The device at that place, reporting it as a phone's GPS does until the server has received
     * it (10 s at most): the fix the server holds, or null.
     */
    private Map<String, String> received(double lat, double lon) throws InterruptedException {
        return StartRun.await(() -> {
            fix(lat, lon);
            return DeviceCloudEndpoints.fixes().stream().filter(f -> String.valueOf(lat).equals(f.get("N"))).findFirst().orElse(null);
        });
    }

    @Test
    public void theDeviceCloudSendsAFixToTheServerUntilDeInit() throws Exception {
        Backend.start().addAccount("13800000151", "cloud123");
        StartRun.signedIn("13800000151", "cloud123");
        assertTrue(Gps.getInstance().isGpsRunning());
        String device = StartRun.await(() -> DeviceCloudEndpoints.connected().isEmpty() ? null : DeviceCloudEndpoints.connected().get(0));
        assertNotNull(device);

        Map<String, String> sent = received(29.563, 106.5516);
        assertNotNull(sent);
        assertEquals("106.5516", sent.get("E"));
        assertEquals(device, sent.get("mirrtalkID"));

        DCApplication.deInitDCloud();
        assertNotNull(StartRun.await(() -> DeviceCloudEndpoints.connected().isEmpty()));
    }

    @Test
    public void aLostConnectionIsMadeAgainWithATokenOfTheSignedInAccountButNotAfterDeInit() throws Exception {
        Backend.Account account = Backend.start().addAccount("13800000152", "cloud123");
        StartRun.signedIn("13800000152", "cloud123");
        String device = StartRun.await(() -> DeviceCloudEndpoints.connected().isEmpty() ? null : DeviceCloudEndpoints.connected().get(0));
        assertNotNull(device);
        // its first token, from the cloud login, is the device's alone
        assertEquals("", DeviceCloudEndpoints.tokenAccount(device));

        // the network changes: the app drops its connection and asks a token for the account
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNotNull(StartRun.await(() -> account.accountID.equals(DeviceCloudEndpoints.tokenAccount(device))
                && DeviceCloudEndpoints.connected().size() == 1 ? true : null));
        assertEquals(account.accountID, received(30.5728, 104.0668).get("accountID"));

        // the server ends the session: the app's heartbeat goes unanswered and it logs in anew
        DeviceCloudEndpoints.endSession(device);
        assertNotNull(StartRun.await(() -> account.accountID.equals(DeviceCloudEndpoints.tokenAccount(device))
                && DeviceCloudEndpoints.connected().size() == 1 ? true : null));

        // the network is lost; the cloud is stopped before it comes back, and stays stopped
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNotNull(StartRun.await(() -> DeviceCloudEndpoints.connected().isEmpty()));
        DCApplication.deInitDCloud();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // (a pending token request retries every 10 s)
        for (int i = 0; i < 120 && DeviceCloudEndpoints.connected().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(DeviceCloudEndpoints.connected().isEmpty());
    }
}
