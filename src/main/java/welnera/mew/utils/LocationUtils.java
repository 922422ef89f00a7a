/*
 * Tracks the device's GPS position through the platform LocationManager and sends positions to the
 * server. The shared instance from getInstance needs initLocationService called first. Until then,
 * and after removeLocation clears the manager, isGPSEnable returns false and requestLocation and
 * removeLocation do nothing. startGPSLocation stores the listener, then either subscribes it to
 * GPS updates or shows a dialog offering the location settings screen, reporting a refusal through
 * the listener's onCancel. postLocation and getUserAround each read the stored user token, send it
 * as a bearer header and queue a Volley request whose response or error is only logged.
 */
package welnera.mew.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.activity.BaseActivity;
import welnera.mew.fragment.BaseFragment;
import welnera.mew.fragment.PopupMessageDialogFragment;
import welnera.mew.fragment.callback.OnActionListener;
import welnera.mew.request.VolleyMultipartRequest;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;

public class LocationUtils {

    private OnActionListener onGPSListener = new OnActionListener() {
        @Override
        public void onClicked(int choose) {

        }
    };

    private LocationUtilsListener locationUtilsListener;
    private LocationManager locationManager;

    /**
     * Created on the first getInstance call and reused after that. newInstance bypasses it and
     * returns a separate object with its own manager and stored listener.
     */
    private static LocationUtils locationUtils;
    /**
     * getUserAround appends its query parameters straight after the trailing question mark.
     */
    public static final String LOCATION_URL = ApiConstant.SERVER_URL + "user/nearhere?";
    public static final String POST_LOCATION_URL = ApiConstant.SERVER_URL + "user/location";

    public static LocationUtils newInstance() {
        return new LocationUtils();
    }

    public static LocationUtils getInstance() {
        if(locationUtils == null) locationUtils = newInstance();
        return locationUtils;
    }

    /**
     * Must run before isGPSEnable, requestLocation or removeLocation do anything. Calling it again
     * after removeLocation restores the manager.
     */
    public void initLocationService() {
        locationManager = (LocationManager) Application.getInstance().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns false when the manager is unset, so startGPSLocation shows the popup even with GPS
     * on if initLocationService was skipped.
     */
    public boolean isGPSEnable() {
        if(locationManager == null) return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The two overloads differ only in the fragment manager. This one uses the fragment's child
     * manager, the other the activity's support manager, and both show the dialog with no tag.
     */
    public void showPopupEnableGPS(final BaseFragment fragment, final OnActionListener listener) {
        PopupMessageDialogFragment dialog = PopupMessageDialogFragment.newInstance(Application.getInstance().getString(R.string.enable_gps));
        dialog.setOnActionListener(listener);
        dialog.show(fragment.getChildFragmentManager(), null);
    }

    public void showPopupEnableGPS(final BaseActivity activity, final OnActionListener listener) {
        PopupMessageDialogFragment dialog = PopupMessageDialogFragment.newInstance(Application.getInstance().getString(R.string.enable_gps));
        dialog.setOnActionListener(listener);
        dialog.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * The listener is stored even when the popup path is taken, so a later removeLocation
     * unsubscribes this one.
     */
    public void startGPSLocation(final BaseActivity activity, final LocationUtilsListener onLocationListener) {
        locationUtilsListener = onLocationListener;

        if(isGPSEnable()) {
            requestLocation(onLocationListener);
        } else {
            showPopupEnableGPS(activity, new OnActionListener() {
                @Override
                public void onClicked(int choose) {
                    // 0: open the location settings, 1: cancel
                    switch (choose) {
                        // Only the settings screen is opened. Nothing here requests updates once
                        // the user returns.
                        case PopupMessageDialogFragment.OK:
                            startGPSSetting(activity);
                            break;
                        // Any other choice value falls through the switch and is ignored.
                        case PopupMessageDialogFragment.CANCEL:
                            onLocationListener.onCancel();
                            break;
                    }
                }
            });
        }
    }

    public void startGPSSetting(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * A listener passed here directly is not stored, so removeLocation unsubscribes only the one
     * saved by startGPSLocation.
     */
    public void requestLocation(LocationUtilsListener onLocationListener) {
        if(locationManager == null) return;
        // Updates arrive at most every 5000 ms and only after a move of at least 10 metres. The
        // platform throws SecurityException if location permission has not been granted.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, (long)5000, (float) 10.0, onLocationListener);
    }

    /**
     * Clearing the manager afterwards makes isGPSEnable return false until initLocationService
     * runs again.
     */
    public void removeLocation() {
        if(locationManager == null) return;
        locationManager.removeUpdates(locationUtilsListener);
        locationManager = null;
    }


    /**
     * Returns without sending when the stored token is empty or the location is null. The token is
     * checked first.
     */
    public void postLocation(final Location location) {
        final String token = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        if(token.equals("")) return;

        if(location == null) return;

        String urlLocation = POST_LOCATION_URL;

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, urlLocation,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse resultResponse) {
                        if(resultResponse == null) return;
                        AppLog.d("LocationRequest", resultResponse.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLog.d("LocationRequest", error.toString());
                    }
                }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("lat", "" + location.getLatitude());
                params.put("lng", "" + location.getLongitude());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }


        };

        Application.getInstance().addToRequestQueue(multipartRequest);
    }

    /**
     * The URL reads location before any check, so location must be non-null here, unlike in
     * postLocation. With distance 5, latitude 1.5 and longitude 2.0 the query is
     * lat=1.5&lng=2.0&distance=5. The returned array is only logged and nothing reaches the
     * caller.
     */
    public void getUserAround(final int distance, final Location location) {
        String url = LOCATION_URL + "lat=" + location.getLatitude() +
                "&lng=" + location.getLongitude() + "&distance=" + distance;

        final String token = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        if(token.equals("")) return;

        JsonArrayRequest jsArrRequest = new JsonArrayRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(final JSONArray response) {
                        if(response == null) return;
                        AppLog.d("LocationRequest", response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        AppLog.d("LocationRequest", error.toString());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };

        Application.getInstance().addToRequestQueue(jsArrRequest);
    }

    /**
     * Extends the platform LocationListener, so one object both receives GPS fixes and hears when
     * the user declines to enable GPS.
     */
    public interface LocationUtilsListener extends LocationListener {
        void onCancel();
    }
}
