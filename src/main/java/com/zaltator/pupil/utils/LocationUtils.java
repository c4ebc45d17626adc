/*
 * Finds the province and city of the device without asking for a fresh fix. Through
 * ThreadUtils.execute it takes the newest last-known fix among the enabled providers and
 * reverse-geocodes it, then stores the update time and the matching province and city ids in
 * SysSharePrefUtils when both names were found. A single shared instance does this work, and the
 * optional listener is handed the names through UIUtils.runUiThread. Every failure along the way
 * collapses to two empty strings rather than an error.
 */
package com.zaltator.pupil.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 定位到省和市: 用系统最近一次的定位结果和地理编码. 没有定位结果 (没有权限, 没有定位, 或编码不出地名) 时,
 * 报告空的省和市.
 */
public class LocationUtils {
    private static final String LOG_TAG = "LocationUtils";
    private static final String KEY_LOCATION_UPDATE_TIME = "key_location_update_time";
    private static final String KEY_LOCATION_PROVINCE_ID = "key_location_province_id";
    private static final String KEY_LOCATION_CITY_ID = "key_location_city_id";

    private static final LocationUtils INSTANCE = new LocationUtils();

    public interface OnAddressGeocodListener {
        /** 省和市的名称; 没有定位到时都为 "". 在主线程回调. */
        void onAddress(String provinceStr, String cityStr);
    }

    public static LocationUtils getInstance() {
        return INSTANCE;
    }

    /** 定位并记下所在的省市 id (启动时). */
    public void startLocation(Context context) {
        // Same as starLocation with no listener, so only the stored values change.
        starLocation(context, null);
    }

    /** 定位, 结果交给 listener (可为 null), 并记下所在的省市 id. */
    public void starLocation(final Context context, final OnAddressGeocodListener listener) {
        // The task keeps only the application context, not the possibly short-lived context passed
        // in.
        final Context appContext = context.getApplicationContext();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                String[] place = locate(appContext);
                final String province = place[0];
                final String city = place[1];
                FileLogUtils.i(LOG_TAG, "location province = " + province + " , city = " + city);
                // Partial results are not stored, so a previously saved location survives a failed
                // lookup.
                if (!StringUtils.strEmpty(province) && !StringUtils.strEmpty(city)) {
                    saveLocation(province, city);
                }
                // The listener hears every outcome, including two empty names.
                if (listener != null) {
                    UIUtils.runUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAddress(province, city);
                        }
                    });
                }
            }
        });
    }

    /** {省, 市}, 没有时为 {"", ""}. */
    private String[] locate(Context context) {
        String[] none = {"", ""};
        // Either coarse or fine permission is enough; with neither, no provider is asked.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return none;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return none;
        }
        Location best = null;
        try {
            // getProviders(true) lists only enabled providers; among their cached fixes the one
            // with the latest timestamp wins, however old it is.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            FileLogUtils.i(LOG_TAG, "locate " + e);
            return none;
        }
        // Without a geocoder backend on the device no names can be found.
        if (best == null || !Geocoder.isPresent()) {
            return none;
        }
        try {
            // Only one result is requested; the call is synchronous.
            List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return none;
            }
            Address address = addresses.get(0);
            String province = address.getAdminArea();
            String city = address.getLocality();
            // 直辖市没有单独的 locality
            if (StringUtils.strEmpty(city)) {
                // So a region with no locality reports the same name for province and city, and
                // both ids below are looked up by that one name.
                city = province;
            }
            return new String[]{province == null ? "" : province, city == null ? "" : city};
        } catch (IOException | IllegalArgumentException e) {
            FileLogUtils.i(LOG_TAG, "geocode " + e);
            return none;
        }
    }

    private void saveLocation(String province, String city) {
        // The time is stored as milliseconds since the epoch, written as a decimal string, whether
        // or not any id matches.
        SysSharePrefUtils.putStr(KEY_LOCATION_UPDATE_TIME, String.valueOf(System.currentTimeMillis()));
        // Province and city names are looked up in the same name-to-id map; a name missing from it
        // leaves any earlier stored id unchanged.
        Map<String, String> ids = EtsUtils.getLocalProvinceIdData();
        if (ids != null) {
            if (ids.containsKey(province)) {
                SysSharePrefUtils.putStr(KEY_LOCATION_PROVINCE_ID, ids.get(province));
            }
            if (ids.containsKey(city)) {
                SysSharePrefUtils.putStr(KEY_LOCATION_CITY_ID, ids.get(city));
            }
        }
    }
}
