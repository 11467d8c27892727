/*
 * Registers GPS location and satellite-status listeners on an Android LocationManager and reports
 * satellite state to a shared a_2 object. a(long, float) adds the status listener and two GPS
 * update requests, and b() removes all three. A missing location permission is reported to the
 * handler as an AMapLocation carrying an exception. Status events reach the private a(int,
 * GpsStatus) through access$3500.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.amap.api.location.core.AMapLocException;

import java.util.Iterator;

public class d {

    a_2 e;
    public LocationManager a = null;
    LocationListener b = new e(this);
    LocationListener c = new f(this);
    private final GpsStatus.Listener g = new g(this);
    a_2.a_3 d;
    Context f;

    /**
     * Only stores its arguments; nothing is registered until a(long, float) is called.
     */
    d(Context context, LocationManager locationManager, a_2.a_3 handler, a_2 state) {
        this.f = context;
        this.a = locationManager;
        this.e = state;
        this.d = handler;
    }

    /**
     * Static bridge that lets code outside this class reach the private satellite-status handler.
     */
    static void access$3500(d provider, int event, GpsStatus status) {
        provider.a(event, status);
    }

    void a() {
    }

    void a(long minTime, float minDistance) {
        try {
            Looper mainLooper = this.f.getMainLooper();
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            this.a.addGpsStatusListener(this.g);
            this.a.requestLocationUpdates("gps", minTime, minDistance, this.c, mainLooper);
            // A second GPS request with a fixed 5000 ms interval and zero distance, independent of
            // the caller's minTime and minDistance.
            this.a.requestLocationUpdates("gps", 5000L, 0.0f, this.b, mainLooper);
        } catch (SecurityException ex) {
            Message message = Message.obtain();
            AMapLocation aMapLocation = new AMapLocation("");
            aMapLocation.setAMapException(new AMapLocException("获取基站/WiFi信息为空或失败"));
            aMapLocation.setProvider("gps");
            message.obj = aMapLocation;
            message.what = 100;
            if (this.d != null) {
                this.d.sendMessage(message);
            }
        } catch (Throwable throwable) {
            // Any other failure is only printed, so the caller gets no message and some or none of
            // the three registrations may remain.
            throwable.printStackTrace();
        }
    }

    void b() {
        if (this.c != null) {
            this.a.removeUpdates(this.c);
        }
        if (this.g != null) {
            this.a.removeGpsStatusListener(this.g);
        }
        if (this.b != null) {
            this.a.removeUpdates(this.b);
        }
    }

    private void a(int event, GpsStatus gpsStatus) {
        // 4: satellite status update; count the satellites used in the fix
        if (event == 4) {
            int maxSatellites = gpsStatus.getMaxSatellites();
            Iterator iterator = gpsStatus.getSatellites().iterator();
            int usedCount = 0;
            // Counting also stops once it exceeds getMaxSatellites(), so the result is capped at
            // maxSatellites + 1.
            while (iterator.hasNext() && usedCount <= maxSatellites) {
                if (((GpsSatellite) iterator.next()).usedInFix()) {
                    usedCount++;
                }
            }
            // Three or more used satellites count as a fix: 2 used leaves e.i unchanged, while 3
            // writes the current elapsedRealtime.
            if (usedCount >= 3) {
                this.e.i = SystemClock.elapsedRealtime();
            }
        } else if (event != 1 && event == 2) {
            // 2: GPS stopped
            this.e.b(false);
        }
    }
}
