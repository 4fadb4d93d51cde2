// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location, not served): a device stand-in
// whose position is the setting baidu.location ("lat;lng"); without it the result is type 62 (no location).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final String LOCATION_PROPERTY = "baidu.location";

    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mDeliver = new Runnable() {
        @Override
        public void run() {
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    /** The position is reported as set, whatever coordinate type the option asks for. */
    public LocationClient(Context context, LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /** The result is delivered later, on the main thread, unless stop() comes first. */
    public void start() {
        // Each start gives one result only, never the repeated updates a real client with a scan
        // span sends; a second start before delivery replaces the first.
        mHandler.removeCallbacks(mDeliver);
        mHandler.post(mDeliver);
    }

    public void stop() {
        mHandler.removeCallbacks(mDeliver);
    }

    private static BDLocation locate() {
        String setting = System.getProperty(LOCATION_PROPERTY);
        if (setting != null) {
            String[] parts = setting.split(";");
            if (parts.length == 2) {
                try {
                    return new BDLocation(BDLocation.TYPE_NETWORK,
                            Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
                } catch (NumberFormatException e) {
                    // not a position: no location
                }
            }
        }
        return new BDLocation(BDLocation.TYPE_NONE, 0, 0);
    }
}
