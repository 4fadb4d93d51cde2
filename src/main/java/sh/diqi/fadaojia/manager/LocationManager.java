/*
 * Runs one Baidu location fix per start call and stores the resulting coordinate, then asks the
 * server, in one batch request, for the current city and the nearby campuses. State, message, city
 * and campus list live on the singleton. State changes are announced by posting an empty
 * LocationEvent on the default EventBus, and subscribers read the details back through the
 * getters. init must run before start, and server replies are handed back through a Handler to the
 * thread that called init.
 */
package sh.diqi.fadaojia.manager;

import android.content.Context;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.orhanobut.hawk.Hawk;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.data.location.Campus;
import sh.diqi.fadaojia.data.location.City;
import sh.diqi.fadaojia.util.ParseUtil;

public class LocationManager implements BDLocationListener {

    public static LocationManager instance() {
        if (sInstance == null) {
            sInstance = new LocationManager();
        }
        return sInstance;
    }
    private static LocationManager sInstance = null;

    /**
     * Values of locationState: LOCATING from start until a result arrives, SUCCESS once city and
     * campuses are parsed, and FAIL with message set.
     */
    public static final int STATE_LOCATING = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAIL = 2;

    private int locationState;
    private String message;
    private LocationClient mLocationClient;
    private City city;
    private List<Campus> campusList;
    /**
     * Last coordinate as "latitude;longitude", restored from Hawk in init so it is available
     * before a new fix.
     */
    private String coordinate;

    private LocationHandler mHandler;

    /**
     * The Handler is created here with no Looper argument, so it binds to this thread's Looper;
     * init must therefore run on a thread that has one, normally the main thread.
     */
    public void init(Context context) {
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("gcj02");
        mLocationClient = new LocationClient(context, option);
        mLocationClient.registerLocationListener(this);
        mHandler = new LocationHandler();
        coordinate = Hawk.get(kBaiduCoordinate);
    }

    /**
     * Posts an event right away so listeners can show the locating state.
     */
    public void start() {
        locationState = STATE_LOCATING;
        mLocationClient.start();
        EventBus.getDefault().post(new LocationEvent());
    }

    public int getLocationState() {
        return locationState;
    }

    public String getMessage() {
        return message;
    }

    public City getCity() {
        return city;
    }

    public List<Campus> getCampusList() {
        return campusList;
    }

    public String getCoordinate() {
        return coordinate;
    }

    private static final String kBaiduCoordinate = "kBaiduCoordinate";

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Baidu location result codes: 61/65/66/161 carry a usable position
        switch (bdLocation.getLocType()) {
            case 0:
                locationState = STATE_LOCATING;
                break;
            case 61:
            case 65:
            case 66:
            case 161:
                // State stays LOCATING here because the fix is only half the work; success is set
                // after the city and campuses arrive.
                locationState = STATE_LOCATING;
                // For example, latitude 31.23 and longitude 121.47 become "31.23;121.47", which is
                // saved so the next init restores it.
                String coord = bdLocation.getLatitude() + ";" +
                        bdLocation.getLongitude();
                Hawk.put(kBaiduCoordinate, coord);
                coordinate = coord;
                getPOI();
                break;
            case 62:
                locationState = STATE_FAIL;
                message = "无法获取有效定位依据";
                EventBus.getDefault().post(new LocationEvent());
                break;
            case 63:
                locationState = STATE_FAIL;
                message = "定位失败，请检查网络是否通畅";
                EventBus.getDefault().post(new LocationEvent());
                break;
            case 167:
                locationState = STATE_FAIL;
                message = "服务端网络定位失败";
                EventBus.getDefault().post(new LocationEvent());
                break;
            default:
                locationState = STATE_FAIL;
                message = "定位失败";
                EventBus.getDefault().post(new LocationEvent());
                break;
        }
        // The client is stopped after any result, so each start call yields a single fix.
        mLocationClient.stop();
    }

    /**
     * Builds a batch with the city request first and the campus request second; the reply is read
     * by those positions, index 0 and index 1, so the order here must stay in step with onSuccess.
     */
    private void getPOI() {
        Map cityRequest = new HashMap();
        cityRequest.put("method", "GET");
        cityRequest.put("path", Api.makeBatchPath("cities/current"));

        Map campusRequest = new HashMap();
        campusRequest.put("method", "GET");
        campusRequest.put("path", Api.makeBatchPath("campuses/near"));

        List<Map> requests = new ArrayList();
        requests.add(cityRequest);
        requests.add(campusRequest);
        Map<String, Object> body = new HashMap<>();
        body.put("requests", requests);

        Api.call(null, "POST", "batch", null, body, new Api.Callback<List<Map>>() {
            @Override
            public void onSuccess(final List<Map> result, String next) {
                // The network callback is moved onto the init thread before it touches shared
                // state and posts the event.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        locationState = STATE_SUCCESS;
                        Map cityResult = ParseUtil.parseMap(result.get(0), "body");
                        city = City.parse(cityResult);

                        List<Map> campusResult = ParseUtil.parseMapList(result.get(1), "body");
                        campusList = Campus.parse(campusResult);

                        EventBus.getDefault().post(new LocationEvent());
                    }
                });
            }

            @Override
            public void onFail(final String message) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        locationState = STATE_FAIL;
                        // The callback parameter hides the field of the same name, hence the
                        // qualified assignment.
                        LocationManager.this.message = message;
                        EventBus.getDefault().post(new LocationEvent());
                    }
                });
            }
        });
    }

    /**
     * Carries no data; receivers query the singleton for state, message, city and campuses.
     */
    public class LocationEvent {
    }

    /**
     * Adds nothing to Handler; it only serves to post runnables back to its Looper.
     */
    class LocationHandler extends Handler {
    }
}
