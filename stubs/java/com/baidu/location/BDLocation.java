// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location, not served): one location result.
package com.baidu.location;

public class BDLocation {
    /** A position from the network. */
    static final int TYPE_NETWORK = 161;
    /** No basis for a position. */
    static final int TYPE_NONE = 62;

    private final int mLocType;
    private final double mLatitude;
    private final double mLongitude;

    BDLocation(int locType, double latitude, double longitude) {
        mLocType = locType;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public int getLocType() {
        return mLocType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
