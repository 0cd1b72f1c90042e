/*
 * Routes map operations to one of two back ends, MapHelper or DaumMapHelper, chosen by a mapSystem
 * string of "GOOGLE" or "DAUM"; for any other string the forwarding methods make no call. Besides
 * forwarding, it derives zoom levels from a spread of points or a distance and converts them to
 * the Daum scale. It keeps the last known coordinates in static fields and stores the user's map
 * choice in shared preferences. Reverse geocoding first reads a location table in the app
 * database, then asks a KOSTAT web service or the Android Geocoder, and writes the answer back. It
 * also fetches nearby places and place details from the Google Places web service and builds the
 * JSON text for marker info windows.
 */
package com.vellario.android.famy.international;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so its state is shared by every caller in the process. Every method
 * that branches on mapSystem calls equals on it, so mapSystem must not be null.
 */
public final class MapDispatcher {
    /**
     * Result of the last initMap call that matched a known map system; an unknown mapSystem leaves
     * it unchanged.
     */
    static boolean mapReady = false;
    /**
     * Last coordinates stored by setLastLocation and read back by getLastLocation; both stay 0.0
     * until setLastLocation is first called.
     */
    static double lastLatitude  = 0.0;
    static double lastLongitude = 0.0;

    /**
     * Returns mapReady rather than a local, so an unknown mapSystem returns whatever the previous
     * successful branch stored, or false if there was none.
     */
    public static boolean initMap(Context context, String mapSystem, MapHolder map, int mapType) {
        if(mapSystem.equals("GOOGLE"))
            mapReady = MapHelper.initGoogleMap(context, map.GOOGLE_MAP, mapType);
        else if(mapSystem.equals("DAUM"))
            mapReady = DaumMapHelper.initDaumMap(context, map.DAUM_MAP, mapType);
        return mapReady;
    }

    /**
     * For Google, the center and zoom are computed here by setScaledLocation and handed to
     * MapHelper as a zoom level. For Daum, the raw points go to DaumMapHelper, which does its own
     * fitting.
     */
    public static void setMapAutoScale(Context context, String mapSystem, MapHolder map, ArrayList<LatLng> mapPoint, LatLng pointMyPlace) {
        if(mapSystem.equals("GOOGLE")) {
            GeoPoint tempMapPoint = setScaledLocation(mapPoint, pointMyPlace);
            LatLng mapCenterPoint = new LatLng(tempMapPoint.latitude, tempMapPoint.longitude);
            MapHelper.animateCamera(map.GOOGLE_MAP, mapCenterPoint, tempMapPoint.accuracy);
        } else if(mapSystem.equals("DAUM"))
            DaumMapHelper.setMapAutoScale(context, map.DAUM_MAP, mapPoint, pointMyPlace);
    }

    // Returns the center of the given points and a zoom level that fits them
    public static GeoPoint setScaledLocation(ArrayList<LatLng> mapPoint, LatLng pointMyPlace) {
        // accuracy on the returned GeoPoint carries a zoom level from 1 to 17, not a distance in
        // metres.
        GeoPoint result = new GeoPoint();
        // Reused for every Location.distanceBetween call below; only index 0, the distance in
        // metres, is read.
        float[] distance = new float[2];
        // A missing or zero reference point is replaced by a fixed coordinate, so the 1000 km
        // filter below always has an origin.
        if(pointMyPlace == null || pointMyPlace.latitude == 0.0 || pointMyPlace.latitude == 0.0)
            pointMyPlace = new LatLng(37.3888606, 127.2355242);

        // The sentinels sit outside any valid latitude or longitude, so the first accepted point
        // sets all four bounds. If no point is accepted, the center below works out to (0, 0).
        double maxLatitude  = -1000.0;
        double minLongitude = 1000.0;
        double minLatitude  = 1000.0;
        double maxLongitude = -1000.0;
        for(int i = 0; i < mapPoint.size(); i++) {
            // Measures each point from the reference point, and only that distance decides whether
            // the point counts toward the bounds.
            Location.distanceBetween(pointMyPlace.latitude, pointMyPlace.longitude, mapPoint.get(i).latitude, mapPoint.get(i).longitude, distance);

            // points farther than 1000 km from the reference point are ignored
            if(distance[0] <= 1000000.0f) {
                if(mapPoint.get(i).latitude <= minLatitude)
                    minLatitude = mapPoint.get(i).latitude;
                if(mapPoint.get(i).latitude >= maxLatitude)
                    maxLatitude = mapPoint.get(i).latitude;
                if(mapPoint.get(i).longitude <= minLongitude)
                    minLongitude = mapPoint.get(i).longitude;
                if(mapPoint.get(i).longitude >= maxLongitude)
                    maxLongitude = mapPoint.get(i).longitude;
            }
        }

        // Midpoint of the accepted bounds. For example, latitudes 37.50 and 37.52 give 0.01 +
        // 37.50 = 37.51.
        result.latitude  = (maxLatitude - minLatitude) / 2.0 + minLatitude;
        result.longitude = (maxLongitude - minLongitude) / 2.0 + minLongitude;

        // North-south extent of the box, measured along the center longitude.
        Location.distanceBetween(minLatitude, result.longitude, maxLatitude, result.longitude, distance);
        float span = distance[0];
        float[] widthDistance = new float[2];
        // East-west extent of the box, measured along the center latitude. The larger of the two
        // becomes span, so the zoom fits the wider side.
        Location.distanceBetween(result.latitude, minLongitude, result.latitude, maxLongitude, widthDistance);
        if(span < widthDistance[0])
            span = widthDistance[0];

        // Picks the largest zoom whose threshold covers span. For example, points 0.02 degrees
        // apart in latitude (about 2.2 km) and 0.03 in longitude at latitude 37.5 (about 2.6 km)
        // give a span of about 2.6 km, which falls in the 5000 m band, so the zoom is 13. These
        // bands match getMapScale.
        if(span <= 300.0f)
            result.accuracy = 17;
        else if(span <= 500.0f)
            result.accuracy = 16;
        else if(span <= 1000.0f)
            result.accuracy = 15;
        else if(span <= 2500.0f)
            result.accuracy = 14;
        else if(span <= 5000.0f)
            result.accuracy = 13;
        else if(span <= 10000.0f)
            result.accuracy = 12;
        else if(span <= 20000.0f)
            result.accuracy = 11;
        else if(span <= 40000.0f)
            result.accuracy = 10;
        else if(span <= 85000.0f)
            result.accuracy = 9;
        else if(span <= 150000.0f)
            result.accuracy = 8;
        else if(span <= 350000.0f)
            result.accuracy = 7;
        else if(span <= 700000.0f)
            result.accuracy = 6;
        else if(span <= 1400000.0f)
            result.accuracy = 5;
        else if(span <= 5000000.0f)
            result.accuracy = 4;
        else if(span <= 6000000.0f)
            result.accuracy = 3;
        else if(span <= 13000000.0f)
            result.accuracy = 2;
        else
            result.accuracy = 1;

        return result;
    }

    /**
     * scaleLevel is taken as a Google-style zoom; a positive value is converted for the target
     * system first. A value of zero or below bypasses the conversion and reaches the helper as
     * given.
     */
    public static void animateCamera(String mapSystem, MapHolder map, LatLng point, float scaleLevel) {
        if(scaleLevel > 0.0f)
            scaleLevel = getConvertScale(mapSystem, scaleLevel);

        if(mapSystem.equals("GOOGLE"))
            MapHelper.animateCamera(map.GOOGLE_MAP, point, scaleLevel);
        else if(mapSystem.equals("DAUM"))
            DaumMapHelper.animateCamera(map.DAUM_MAP, point, scaleLevel);
    }

    /**
     * Same conversion rule as animateCamera, but forwards to each helper's moveCamera instead of
     * animateCamera.
     */
    public static void moveCamera(String mapSystem, MapHolder map, LatLng point, float scaleLevel) {
        if(scaleLevel > 0.0f)
            scaleLevel = getConvertScale(mapSystem, scaleLevel);

        if(mapSystem.equals("GOOGLE"))
            MapHelper.moveCamera(map.GOOGLE_MAP, point, scaleLevel);
        else if(mapSystem.equals("DAUM"))
            DaumMapHelper.moveCamera(map.DAUM_MAP, point, scaleLevel);
    }

    /**
     * Passes every argument through unchanged to the selected helper's moveThere; nothing is
     * converted here.
     */
    public static void moveThere(Context context, String mapSystem, MapHolder map, double latitude, double longitude, float distance,
                                 String iconType, String infoText, String subInfo, boolean showInfoText, boolean showSubInfo, boolean movePos, boolean setCircle, int circleColor, String callFrom) {
        if(mapSystem.equals("GOOGLE"))
            MapHelper.moveThere(context, map.GOOGLE_MAP, latitude, longitude, distance, iconType, infoText, subInfo, showInfoText, showSubInfo, movePos, setCircle, circleColor, callFrom);
        else if(mapSystem.equals("DAUM"))
            DaumMapHelper.moveThere(context, map.DAUM_MAP, latitude, longitude, distance, iconType, infoText, subInfo, showInfoText, showSubInfo, movePos, setCircle, circleColor, callFrom);
    }

    public static void addPolyline(String mapSystem, MapHolder map, ArrayList<LatLng> mapPoint) {
        if(mapSystem.equals("GOOGLE"))
            MapHelper.addPolyline(map.GOOGLE_MAP, mapPoint);
        else if(mapSystem.equals("DAUM"))
            DaumMapHelper.addPolyline(map.DAUM_MAP, mapPoint);
    }

    public static void addCircle(String mapSystem, MapHolder map, LatLng point, float distance) {
        if(mapSystem.equals("GOOGLE"))
            MapHelper.addCircle(map.GOOGLE_MAP, point, distance);
        else if(mapSystem.equals("DAUM"))
            DaumMapHelper.addCircle(map.DAUM_MAP, point, distance);
    }

    /**
     * This overload always passes false as the last MapHelper argument. Daum has no single-marker
     * call with this signature, so the values are wrapped in a one-item MarkerData list.
     */
    public static void addMarker(Context context, String mapSystem, MapHolder map, double latitude, double longitude, String iconType, String infoText, int imageResource) {
        if(mapSystem.equals("GOOGLE"))
            MapHelper.addMarker(context, map.GOOGLE_MAP, latitude, longitude, iconType, infoText, imageResource, false);
        else if(mapSystem.equals("DAUM")) {
            // Field mapping: iconType goes into title, infoText into address and imageResource
            // into status. addMarkerPoiArray reads the fields back in the same order for Google.
            MarkerData marker = new MarkerData();
            marker.latitude = latitude;
            marker.longitude = longitude;
            marker.title = iconType;
            marker.address = infoText;
            marker.status = imageResource;
            ArrayList<MarkerData> markerData = new ArrayList<MarkerData>();
            markerData.add(marker);
            DaumMapHelper.addMarkerArray(context, map.DAUM_MAP, markerData);
        }
    }

    public static void addMarker(Context context, String mapSystem, MapHolder map, double latitude, double longitude, String iconType, String infoText, String subInfo,
                                 boolean showInfoText, boolean showSubInfo, boolean showLine, boolean showPoint, int imageResource, String callFrom) {
        if(mapSystem.equals("GOOGLE"))
            MapHelper.addMarker(context, map.GOOGLE_MAP, latitude, longitude, iconType, infoText, subInfo, showInfoText, showSubInfo, showLine, showPoint, imageResource, callFrom);
        else if(mapSystem.equals("DAUM"))
            DaumMapHelper.addMarker(context, map.DAUM_MAP, latitude, longitude, iconType, infoText, subInfo, showInfoText, showSubInfo, showLine, showPoint, imageResource, callFrom);
    }

    public static void addMarkerPath(Context context, String mapSystem, MapHolder map, double latitude, double longitude, int status,
                                     String infoText, String subInfo, boolean showInfoText, boolean showSubInfo, boolean showLine, int imageResource) {
        if(mapSystem.equals("GOOGLE"))
            MapHelper.addMarkerPath(context, map.GOOGLE_MAP, latitude, longitude, status, infoText, subInfo, showInfoText, showSubInfo, showLine, imageResource);
        else if(mapSystem.equals("DAUM"))
            DaumMapHelper.addMarkerPath(context, map.DAUM_MAP, latitude, longitude, status, infoText, subInfo, showInfoText, showSubInfo, showLine, imageResource);
    }

    /**
     * On Google, each MarkerData is added one at a time through the single-marker overload, and a
     * null or empty list adds nothing. On Daum, the list goes through as it is, null included.
     */
    public static void addMarkerPoiArray(Context context, String mapSystem, MapHolder map, ArrayList<MarkerData> markerData) {
        if(mapSystem.equals("GOOGLE")) {
            if(markerData != null && markerData.size() > 0)
                for(int i = 0; i < markerData.size(); i++)
                    MapHelper.addMarker(context, map.GOOGLE_MAP, markerData.get(i).latitude, markerData.get(i).longitude, markerData.get(i).title, markerData.get(i).address, markerData.get(i).status, false);
        } else if(mapSystem.equals("DAUM"))
            DaumMapHelper.addMarkerArray(context, map.DAUM_MAP, markerData);
    }

    /**
     * The Daum call shifts the arguments: iconType is passed as infoText, infoText as subInfo, and
     * the icon type slot gets null. Only the info text is shown, and the image resource is 0.
     */
    public static void addMarkerDefault(Context context, String mapSystem, MapHolder map, double latitude, double longitude, String iconType, String infoText) {
        if(mapSystem.equals("GOOGLE"))
            MapHelper.addMarkerDefault(context, map.GOOGLE_MAP, latitude, longitude, iconType, infoText);
        else if(mapSystem.equals("DAUM"))
            DaumMapHelper.addMarker(context, map.DAUM_MAP, latitude, longitude, null, iconType, infoText, true, false, false, false, 0, null);
    }

    public static void addMarkerArray(Context context, String mapSystem, MapHolder map, ArrayList<MarkerData> markerData) {
        if(mapSystem.equals("GOOGLE"))
            MapHelper.addMarkerArray(context, map.GOOGLE_MAP, markerData);
        else if(mapSystem.equals("DAUM"))
            DaumMapHelper.addMarkerArray(context, map.DAUM_MAP, markerData);
    }

    /**
     * Both helpers receive the same array reference, so a later change to its elements is seen by
     * both.
     */
    public static void setDate(long[] dateTime) {
        DaumMapHelper.timestamps = dateTime;
        MapHelper.timestamps = dateTime;
    }

    public static void setMapType(Context context, String mapSystem, MapHolder map, int mapType) {
        if(mapSystem.equals("GOOGLE"))
            MapHelper.setMapType(context, map.GOOGLE_MAP, mapType);
        else if(mapSystem.equals("DAUM"))
            DaumMapHelper.setMapType(context, map.DAUM_MAP, mapType);
    }

    public static void setMapClear(Context context, String mapSystem, MapHolder map) {
        if(mapSystem.equals("GOOGLE"))
            MapHelper.setMapClear(context, map.GOOGLE_MAP);
        else if(mapSystem.equals("DAUM"))
            DaumMapHelper.setMapClear(context, map.DAUM_MAP);
    }

    /**
     * Coordinates come from the static fields, not from the map. For Google the zoom is the camera
     * zoom truncated to int, for example 14.7 gives 14. For Daum a fixed 11 is used. Any other
     * system leaves accuracy as the new GeoPoint holds it.
     */
    public static GeoPoint getLastLocation(String mapSystem, MapHolder map) {
        GeoPoint result = new GeoPoint();
        result.latitude  = lastLatitude;
        result.longitude = lastLongitude;

        if(mapSystem.equals("GOOGLE"))
            result.accuracy = (int)map.GOOGLE_MAP.getCameraPosition().zoom;
        else if(mapSystem.equals("DAUM"))
            result.accuracy = 11;

        return result;
    }

    /**
     * Only stores the values; no map is moved.
     */
    public static void setLastLocation(double latitude, double longitude) {
        lastLatitude  = latitude;
        lastLongitude = longitude;
    }

    /**
     * Looks up a cached address by exact latitude and longitude, asks a geocoder when the cache
     * has none, then writes the answer back. The limit parameter is not read.
     */
    public static String getGeoCodeAddress(Context context, double latitude, double longitude, boolean limit) {
        String result = "";
        // The same handle is used for the lookup below. The write path fetches a fresh handle
        // before each statement, because it closes the handle after executing.
        SQLiteDatabase db = FamilyDatabaseHelper.getInstance(context).getWritableDatabase();
        String columns = "address";
        String selection = "latitude = " + latitude + " AND longitude = " + longitude;

        int countNum = 0;
        try {
            Cursor cursor = db.rawQuery("SELECT " + columns + " FROM location WHERE " + selection, null);
            // The row count is kept so the write below can choose UPDATE for an existing row and
            // INSERT for a new one.
            countNum = cursor.getCount();
            int colIndexAddress = cursor.getColumnIndex("address");

            // When several rows match, the address from the last row is kept.
            while(cursor.moveToNext())
                result = cursor.getString(colIndexAddress);

            // A stored NULL address is turned into "", so it takes the refetch path the same way a
            // missing row does.
            if(result == null)
                result = "";
        } catch(Exception ignore) {}

        // An empty result triggers a fresh lookup. KOSTAT is tried only when the server setting
        // names it and the point lies inside the Korea rectangles; an empty KOSTAT answer falls
        // back to the Android Geocoder.
        if(result.equals("")) {
            if(AppConfig2.SERVER_SETTINGS.GEOCODE_ADDRESS.equals("KOSTAT") && isLocationKorea(context, latitude, longitude)) {
                result = getGeoCodeAddressKostat(context, latitude, longitude);

                if(result.equals(""))
                    result = getGeoCodeAddressAndroid(context, latitude, longitude);
            } else
                result = getGeoCodeAddressAndroid(context, latitude, longitude);

            // The address is written back even when every lookup returned "". Any database
            // exception is swallowed, and the address just fetched is still returned.
            try {
                String insertUpdateSQL;
                if(countNum > 0) {
                    insertUpdateSQL = "UPDATE location SET address = ? WHERE " + selection;
                    db = FamilyDatabaseHelper.getInstance(context).getWritableDatabase();
                    db.acquireReference();
                    db.execSQL(insertUpdateSQL, new Object[] { result });
                    db.close();
                } else {
                    insertUpdateSQL = "INSERT INTO location (_id, latitude, longitude, address) VALUES (null, " +
                                                        latitude + ", " + longitude + ", ?)";
                    db = FamilyDatabaseHelper.getInstance(context).getWritableDatabase();
                    db.acquireReference();
                    db.execSQL(insertUpdateSQL, new Object[] { result });
                    db.close();
                }
            } catch(Exception ignore) {}
        }

        return result;
    }

    /**
     * Asks the platform Geocoder for at most one result and returns "" when it fails or finds
     * nothing.
     */
    public static String getGeoCodeAddressAndroid(Context context, double latitude, double longitude) {
        String result = "";
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = null;

        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException ignore) {}

        if(addresses != null && addresses.size() > 0) {
            result = "";
            // Each pass overwrites result, so the method returns the last address line of the last
            // address rather than joining the lines.
            for(int i = 0; i < addresses.size(); i++) {
                Address address = addresses.get(i);
                for(int j = 0; j <= address.getMaxAddressLineIndex(); j++)
                    result = address.getAddressLine(j);
            }
        }

        return result;
    }

    /**
     * Calls the Google Geocoding web service and returns the formatted_address of the first
     * result. A parse failure, or no results, leaves "".
     */
    public static String getGeoCodeAddressGoogle(Context context, double latitude, double longitude) {
        String result     = "";
        String httpResult = ServerApi.GetTextFromURL(context, "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&sensor=false&language=" + FamyCommonUtil.getLocaleTag() + "&key=YOUR_GOOGLE_API_KEY");

        try {
            JSONObject jsonObject = new JSONObject(httpResult);
            result = jsonObject.getJSONArray("results").getJSONObject(0).getString("formatted_address");
        } catch(JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Makes three dependent requests: a coordinate conversion to get posX and posY, then two
     * reverse-geocode calls with type 2 and type 1. Any step that fails to parse returns "" at
     * once.
     */
    public static String getGeoCodeAddressKostat(Context context, double latitude, double longitude) {
        String result     = "";
        String httpResult = ServerApi.GetTextFromURL(context, "http://sgis.kostat.go.kr/OpenAPI2/coordConversion.do?apikey=YOUR_KOSTAT_API_KEY&fromSrs=LL_W&toSrs=TM_M&posX=" + longitude + "&posY=" + latitude + "&reqCnt=1");
        String posX = "";
        String posY = "";

        try {
            JSONObject jsonObject = new JSONObject(httpResult);
            // The converted coordinates are read as strings and put straight into the next two
            // requests.
            posX = jsonObject.getString("posX");
            posY = jsonObject.getString("posY");
        } catch(JSONException e) {
            e.printStackTrace();
            return result;
        }

        httpResult = ServerApi.GetTextFromURL(context, "http://sgis.kostat.go.kr/OpenAPI2/reversegeocoder.do?apikey=YOUR_KOSTAT_API_KEY&type=2&posX=" + posX + "&posY=" + posY + "&reqCnt=1");
        String districtAddress = "";

        try {
            JSONArray jsonArray = new JSONArray(httpResult);
            // Literal "null" substrings in the service's answer are removed before the words are
            // compared.
            districtAddress = jsonArray.getJSONObject(0).getString("address").replace("null", "");
        } catch(JSONException e) {
            e.printStackTrace();
            return result;
        }

        httpResult = ServerApi.GetTextFromURL(context, "http://sgis.kostat.go.kr/OpenAPI2/reversegeocoder.do?apikey=YOUR_KOSTAT_API_KEY&type=1&posX=" + posX + "&posY=" + posY + "&reqCnt=1");
        String addressArrayCurrent = "";

        try {
            JSONArray jsonArray = new JSONArray(httpResult);
            addressArrayCurrent = jsonArray.getJSONObject(0).getString("address").replace("null", "");
        } catch(JSONException e) {
            e.printStackTrace();
            return result;
        }

        // Compares the two addresses word by word, starting at index 2, and collects the type 1
        // words that differ from the type 2 words at the same position or have no counterpart
        // there. For example, "A B C D" against "A B E F" collects "E F", and the result is "A B C
        // D(E F)".
        String[] addressArrayOld     = districtAddress.trim().split(" ");
        String[] addressArrayCurrent2 = addressArrayCurrent.trim().split(" ");
        String appendAddress = "";
        if(addressArrayOld.length > 0 && addressArrayCurrent2.length > 0)
            for(int i = 2; i < addressArrayCurrent2.length; i++) {
                String addSeparator = (i == 2) ? "" : " ";

                if(addressArrayOld.length <= i)
                    appendAddress += addSeparator + addressArrayCurrent2[i];
                else if(addressArrayOld[i] != null && addressArrayCurrent2[i] != null && !addressArrayOld[i].equals(addressArrayCurrent2[i]))
                    appendAddress += addSeparator + addressArrayCurrent2[i];
            }

        // When no word differs, only the type 2 address is returned, with no parentheses.
        result = (!appendAddress.equals("")) ? districtAddress + "(" + appendAddress + ")" : districtAddress;

        return result;
    }

    /**
     * Scans the Google Geocoding results in order and returns the formatted_address of the first
     * one whose types list contains sublocality_level_2. If none does, or parsing fails, it
     * returns "".
     */
    public static String getGeoCodeAddressShort(Context context, double latitude, double longitude) {
        String result     = "";
        String httpResult = ServerApi.GetTextFromURL(context, "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&sensor=false&language=" + FamyCommonUtil.getLocaleTag() + "&key=YOUR_GOOGLE_API_KEY");

        try {
            JSONObject jsonObject = new JSONObject(httpResult);
            JSONArray jsonArray = jsonObject.getJSONArray("results");

            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject arrayObject = jsonArray.getJSONObject(i);
                JSONArray arrayJSON = arrayObject.getJSONArray("types");
                for(int k = 0; k < arrayJSON.length(); k++) {
                    String arrayLabel = arrayJSON.getString(k);
                    if(arrayLabel.equals("sublocality_level_2"))
                        return arrayObject.getString("formatted_address");
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Requests places within 1000 metres of the point. The map argument is not read. A URL or
     * network failure returns an empty list.
     */
    public static ArrayList<PlaceInfo> getGooglePlaceInfo(Context context, com.google.android.gms.maps.GoogleMap map, double latitude, double longitude) {
        ArrayList<PlaceInfo> placeInfo = new ArrayList<>();
        HttpURLConnection urlConn = null;
        StringBuilder result = new StringBuilder();

        try {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append("https://maps.googleapis.com/maps/api/place/search/json?sensor=false");
            urlBuilder.append("&key=YOUR_GOOGLE_API_KEY");
            urlBuilder.append("&location=" + latitude + "," + longitude);
            urlBuilder.append("&radius=1000");

            URL apiUrl = new URL(urlBuilder.toString());
            urlConn = (HttpURLConnection)apiUrl.openConnection();
            InputStreamReader in = new InputStreamReader(urlConn.getInputStream());

            // Reads the response in chunks of up to 1024 characters until end of stream, appending
            // only the count actually read each time.
            char[] buff = new char[1024];
            int read;
            while((read = in.read(buff)) != -1)
                result.append(buff, 0, read);
        } catch (MalformedURLException e) {
            if (urlConn != null)
                urlConn.disconnect();
            return placeInfo;

        } catch (IOException e) {
            if (urlConn != null)
                urlConn.disconnect();
            return placeInfo;

        } finally {
            if (urlConn != null)
                urlConn.disconnect();
        }

        try {
            JSONObject jsonObject = new JSONObject(result.toString());
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            // The list is replaced before the loop. A JSON error midway returns the places parsed
            // so far, and a response without results returns this empty list.
            placeInfo = new ArrayList<>(jsonArray.length());

            for(int i = 0; i < jsonArray.length(); i++) {
                // geometry and location are read as strings and parsed again into objects before
                // lat and lng are taken.
                JSONObject resObject   = new JSONObject(jsonArray.getJSONObject(i).getString("geometry"));
                JSONObject locationObj = new JSONObject(resObject.getString("location"));
                PlaceInfo placeInfoTemp = new PlaceInfo();
                placeInfoTemp.title     = jsonArray.getJSONObject(i).getString("name");
                placeInfoTemp.image     = jsonArray.getJSONObject(i).getString("icon");
                placeInfoTemp.latitude  = locationObj.getDouble("lat");
                placeInfoTemp.longitude = locationObj.getDouble("lng");
                placeInfo.add(placeInfoTemp);
            }
        } catch(JSONException ignore) {}

        return placeInfo;
    }

    /**
     * Fetches details for placeId, sent as the reference parameter, and on success clears the map
     * and moves it to the place. A network failure returns an empty PlaceInfo without touching the
     * map.
     */
    public static PlaceInfo getGooglePlaceDetail(Context context, com.google.android.gms.maps.GoogleMap map, String placeId) {
        PlaceInfo placeInfo = new PlaceInfo();
        HttpURLConnection urlConn = null;
        StringBuilder result = new StringBuilder();

        try {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append("https://maps.googleapis.com/maps/api/place/details/json?sensor=false");
            urlBuilder.append("&key=YOUR_GOOGLE_API_KEY");
            urlBuilder.append("&language=" + FamyCommonUtil.getLocaleTag());
            urlBuilder.append("&reference=" + placeId);

            URL apiUrl = new URL(urlBuilder.toString());
            urlConn = (HttpURLConnection) apiUrl.openConnection();
            InputStreamReader in = new InputStreamReader(urlConn.getInputStream());

            char[] buff = new char[1024];
            int read;
            while ((read = in.read(buff)) != -1)
                result.append(buff, 0, read);

        } catch (MalformedURLException e) {
            if (urlConn != null)
                urlConn.disconnect();
            return placeInfo;

        } catch (IOException e) {
            if (urlConn != null)
                urlConn.disconnect();
            return placeInfo;

        } finally {
            if (urlConn != null)
                urlConn.disconnect();
        }

        try {
            JSONObject jsonObject = new JSONObject(result.toString());
            // If any field lookup below fails, the method returns the PlaceInfo with only the
            // fields set before the failure, and the map is left uncleared.
            JSONObject resObject   = new JSONObject(jsonObject.getString("result"));
            JSONObject geoObject   = new JSONObject(resObject.getString("geometry"));
            JSONObject locationObj = new JSONObject(geoObject.getString("location"));
            placeInfo.title     = resObject.getString("name");
            placeInfo.image     = resObject.getString("icon");
            placeInfo.address   = resObject.getString("formatted_address");
            placeInfo.latitude  = locationObj.getDouble("lat");
            placeInfo.longitude = locationObj.getDouble("lng");

            // The map is cleared before the place marker is placed, so only this place remains
            // shown.
            map.clear();
            // markerType 5 produces a snippet whose text fields are blank and which keeps only the
            // address, and it is passed to moveThere as the sub info text.
            String infoText = MapDispatcher.getInfoWindowSnippet(context, 5, 0, 0, placeInfo.address, null, true, true, true, null, 0, placeInfo.latitude, placeInfo.longitude, "", 0);
            MapHelper.moveThere(context, map, placeInfo.latitude, placeInfo.longitude, 0.0f, "", placeInfo.title, infoText, true, true, true, false, 0, "NORMAL");
        } catch(JSONException ignore) {}

        return placeInfo;
    }

    /**
     * Maps a distance in metres to a Google-style zoom level from 17 down to 1, with the same
     * bands as setScaledLocation. For example, 1800 m falls in the 2500 m band and gives 14.
     */
    public static float getMapScale(float distance) {
        float scaleLevel;
        if(distance <= 300.0f)
            scaleLevel = 17.0f;
        else if(distance <= 500.0f)
            scaleLevel = 16.0f;
        else if(distance <= 1000.0f)
            scaleLevel = 15.0f;
        else if(distance <= 2500.0f)
            scaleLevel = 14.0f;
        else if(distance <= 5000.0f)
            scaleLevel = 13.0f;
        else if(distance <= 10000.0f)
            scaleLevel = 12.0f;
        else if(distance <= 20000.0f)
            scaleLevel = 11.0f;
        else if(distance <= 40000.0f)
            scaleLevel = 10.0f;
        else if(distance <= 85000.0f)
            scaleLevel = 9.0f;
        else if(distance <= 150000.0f)
            scaleLevel = 8.0f;
        else if(distance <= 350000.0f)
            scaleLevel = 7.0f;
        else if(distance <= 700000.0f)
            scaleLevel = 6.0f;
        else if(distance <= 1400000.0f)
            scaleLevel = 5.0f;
        else if(distance <= 5000000.0f)
            scaleLevel = 4.0f;
        else if(distance <= 6000000.0f)
            scaleLevel = 3.0f;
        else if(distance <= 13000000.0f)
            scaleLevel = 2.0f;
        else
            scaleLevel = 1.0f;
        return scaleLevel;
    }

    // Converts a Google zoom level into the Daum map's zoom level
    public static float getConvertScale(String mapSystem, float distance) {
        float scaleLevel = distance;
        if(mapSystem.equals("GOOGLE"))
            scaleLevel = distance;
        else if(mapSystem.equals("DAUM")) {
            if(distance >= 16.0f)
                scaleLevel = 0.2f;
            else if(distance >= 15.0f)
                scaleLevel = 0.5f;
            else if(distance >= 14.0f)
                scaleLevel = 1.0f;
            else if(distance >= 13.0f)
                scaleLevel = 2.0f;
            else if(distance >= 12.0f)
                scaleLevel = 5.0f;
            else if(distance >= 11.0f)
                scaleLevel = 6.0f;
            else if(distance >= 10.0f)
                scaleLevel = 7.0f;
            else if(distance >= 9.0f)
                scaleLevel = 8.0f;
            else if(distance >= 8.0f)
                scaleLevel = 9.0f;
            else if(distance >= 7.0f)
                scaleLevel = 10.0f;
            else if(distance >= 6.0f)
                scaleLevel = 11.0f;
            else if(distance >= 5.0f)
                scaleLevel = 12.0f;
            else if(distance >= 4.0f)
                scaleLevel = 13.0f;
            else if(distance >= 3.0f)
                scaleLevel = 14.0f;
            else
                scaleLevel = 15.0f;
        }

        return scaleLevel;
    }

    /**
     * commit writes synchronously, so a getMapSystem call made right after sees the new value.
     */
    public static void setMapSystem(Context context, String mapSystem) {
        SharedPreferences pref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("SETTING_MAP_SYSTEM", mapSystem);
        editor.commit();
    }

    /**
     * Without a saved choice, the locale-based default is returned but not stored, so it can
     * change if the locale changes.
     */
    public static String getMapSystem(Context context) {
        SharedPreferences pref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        String result = pref.getString("SETTING_MAP_SYSTEM", MapDispatcher.getDefaultMapSystem(context));
        return result;
    }

    /**
     * Only the exact locale tag "ko-KR" selects Daum; any other tag, including other Korean tags,
     * gives Google.
     */
    public static String getDefaultMapSystem(Context context) {
        String result = "GOOGLE";
        if(FamyCommonUtil.getLocaleTag().equals("ko-KR"))
            result = "DAUM";
        return result;
    }

    /**
     * True only when three things hold: the saved or default choice is not GOOGLE, the server
     * setting allows the Daum map, and the point lies inside the Korea rectangles.
     */
    public static boolean isDaumMapEnable(Context context, double latitude, double longitude) {
        boolean result;
        SharedPreferences pref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        String logicMapSystem = pref.getString("SETTING_MAP_SYSTEM", MapDispatcher.getDefaultMapSystem(context));
        if(logicMapSystem.equals("GOOGLE"))
            result = false;
        else if(!AppConfig2.SERVER_SETTINGS.DAUM_MAP_ENABLE)
            result = false;
        else
            result = true;

        boolean isKorea = isLocationKorea(context, latitude, longitude);
        if(isKorea)
            return result;
        else
            return false;
    }

    /**
     * Tests two latitude and longitude rectangles. They share the boundary latitude 34.851127, so
     * a point on that line matches both, and a point outside both gives false.
     */
    public static boolean isLocationKorea(Context context, double latitude, double longitude) {
        boolean mainland = false;
        boolean jeju     = false;
        if(latitude >= 34.851127 && latitude <= 38.643809 && longitude >= 124.247812 && longitude <= 131.301034)
            mainland = true;
        if(latitude >= 32.936209 && latitude <= 34.851127 && longitude >= 124.247812 && longitude <= 128.477548)
            jeju = true;
        return (mainland || jeju);
    }

    // Builds the JSON text shown in a marker's info window
    public static String getInfoWindowSnippet(Context context, int markerType, long startTime, long endTime, String address, String placeData, boolean inside, boolean store, boolean connect, String appVersion, float accuracy, double latitude, double longitude, String poiInfo, int batteryLevel) {
        String profile      = "";
        String pinCode      = "";
        String status       = "";
        String time         = "";
        String accuracyText = "";
        String version      = "";
        String poiInfoText  = "";

        if(markerType == 5) {
            profile      = "";
            pinCode      = "";
            status       = "";
            time         = "";
            accuracyText = "";
            version      = "";
            poiInfoText  = "";
        } else {
            // For other marker types the address moves into Profile in bold tags, and Address is
            // cleared at the end of this branch.
            if(address != null && !address.equals(""))
                profile = "<b>" + address + "</b>";

            // A version starting with "V" takes one label string and any other first character
            // takes the other.
            if(appVersion != null && !appVersion.equals(""))
                if(appVersion.substring(0, 1).equals("V"))
                    version = context.getString(R.string.famy_string_0196) + " : " + appVersion;
                else
                    version = context.getString(R.string.famy_string_0197) + " : " + appVersion;

            // Only types 1 and 2 get a status. The checks run in order, so being outside wins over
            // a lost connection, which wins over a store flag, and only the first failing
            // condition is shown.
            if(markerType == 1 || markerType == 2) {
                if(!inside)
                    status = context.getString(R.string.MainActivity_73);
                else if(!connect)
                    status = context.getString(R.string.famy_string_0131);
                else if(!store)
                    status = context.getString(R.string.MainActivity_74);
            }

            // Type 1 shows only the start time under its own label. Other types show the start
            // time alone when the two times are less than 15 minutes apart, for example 10:00 to
            // 10:10, and a start to end range otherwise, for example 10:00 to 10:20.
            if(markerType == 1) {
                String retDate = FamyCommonUtil.setDateToDisp(context, startTime, 17);
                time = context.getString(R.string.MainActivity_79) + "<br>" + retDate;
            } else {
                long timeValue = Math.abs(endTime - startTime);
                if(timeValue < 15 * 60 * 1000)
                    time = context.getString(R.string.famy_string_0185, FamyCommonUtil.setDateToDisp(context, startTime, 17));
                else
                    time = context.getString(R.string.famy_string_0185, FamyCommonUtil.setDateToDisp(context, startTime, 17) + " ~ " + FamyCommonUtil.setDateToDisp(context, endTime, 17));
            }

            // An accuracy above the server's minimum is shown in metres; anything at or below it
            // gets a fixed label instead.
            if(accuracy > AppConfig2.SERVER_SETTINGS.LOCATION_MIN_ACCURACY)
                accuracyText = context.getString(R.string.MainActivity_30) + " : " + accuracy + "m";
            else
                accuracyText = context.getString(R.string.MainActivity_31);

            if(poiInfo != null && !poiInfo.equals(""))
                poiInfoText = poiInfo;
            else
                poiInfoText = "";
            address = "";
        }

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("Profile", profile);
            jsonObj.put("PinCode", pinCode);
            jsonObj.put("Status", status);
            jsonObj.put("Time", time);
            jsonObj.put("Accuracy", accuracyText);
            jsonObj.put("Address", address);
            jsonObj.put("Version", version);
            jsonObj.put("POIInfo", poiInfoText);
            // Battery is stored as a number, not as text like the other keys.
            jsonObj.put("Battery", batteryLevel);

        } catch (JSONException ignore) {
            ignore.printStackTrace();
        }

        return jsonObj.toString();
    }
}
