/*
 * Renders one info window view for markers whose snippet is a JSON object with the keys Profile,
 * PinCode, Status, Time, Accuracy, Address, Version and POIInfo. The layout is inflated once in
 * the constructor, and the same view is refilled and returned on every getInfoWindow call, so it
 * reflects whichever marker was asked for last. Each value is parsed as HTML, and a row is hidden
 * when its value is empty.
 */
package com.vellario.android.famy.international;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkerInfoWindow implements GoogleMap.InfoWindowAdapter {
	Context context;
	LayoutInflater inflater;
	View view;
	ImageView roadviewImage;
	TextView titleView;
	TextView profileView;
	TextView pinCodeView;
	TextView statusView;
	TextView timeView;
	TextView accuracyView;
	TextView addressView;
	TextView versionView;
	TextView poiInfoView;

	/**
	 * Looks up every child view once, so that getInfoWindow only sets text and visibility.
	 */
	public MarkerInfoWindow(Context context) {
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.marker_info_window, null);
		roadviewImage = (ImageView)view.findViewById(R.id.roadview_image);
		titleView = (TextView)view.findViewById(R.id.title);
		profileView = (TextView)view.findViewById(R.id.profile);
		pinCodeView = (TextView)view.findViewById(R.id.pincode);
		statusView = (TextView)view.findViewById(R.id.status);
		versionView = (TextView)view.findViewById(R.id.version);		
		timeView = (TextView)view.findViewById(R.id.time);
		accuracyView = (TextView)view.findViewById(R.id.accuracy);
		poiInfoView = (TextView)view.findViewById(R.id.poi_info);
		addressView = (TextView)view.findViewById(R.id.address);
	}

	/**
	 * Returning null here leaves the whole window to getInfoWindow; the map asks for contents only
	 * when getInfoWindow returns null.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// The road view image is hidden for every marker.
		roadviewImage.setVisibility(View.GONE);
		view.setEnabled(false);
		
		// An empty title hides the title row.
		if(marker.getTitle().equals("")) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
		}
		titleView.setText(marker.getTitle());
		
		// All eight values are read before any row is changed. A snippet that is not JSON or lacks
		// a key therefore throws before the updates, and the rows keep what the previous marker
		// left.
		try {
			JSONObject jsonObject = new JSONObject(marker.getSnippet());

			String profile = jsonObject.getString("Profile");
			String pinCode = jsonObject.getString("PinCode");
			String status = jsonObject.getString("Status");
			String time = jsonObject.getString("Time");
			String accuracy = jsonObject.getString("Accuracy");
			String address = jsonObject.getString("Address");
			String version = jsonObject.getString("Version");
			String poiInfo = jsonObject.getString("POIInfo");

			if(!profile.equals("")) {
				profileView.setVisibility(View.VISIBLE);
				profileView.setText(Html.fromHtml(profile));
			} else {
				profileView.setVisibility(View.GONE);
			}

			if(!pinCode.equals("")) {
				pinCodeView.setVisibility(View.VISIBLE);
				pinCodeView.setText(Html.fromHtml(pinCode));
			} else {
				pinCodeView.setVisibility(View.GONE);
			}
			if(!status.equals("")) {
				statusView.setVisibility(View.VISIBLE);
				statusView.setText(Html.fromHtml(status));
			} else {
				statusView.setVisibility(View.GONE);
			}

			if(!version.equals("")) {
				versionView.setVisibility(View.VISIBLE);
				versionView.setText(Html.fromHtml(version));
			} else {
				versionView.setVisibility(View.GONE);
			}
			
			if(!time.equals("")) {
				timeView.setVisibility(View.VISIBLE);
				timeView.setText(Html.fromHtml(time));
			} else {
				timeView.setVisibility(View.GONE);
			}

			if(!accuracy.equals("")) {
				accuracyView.setVisibility(View.VISIBLE);
				accuracyView.setText(Html.fromHtml(accuracy));
			} else {
				accuracyView.setVisibility(View.GONE);
			}

			if(!poiInfo.equals("")) {
				poiInfoView.setVisibility(View.VISIBLE);
				poiInfoView.setText(Html.fromHtml(poiInfo));
			} else {
				poiInfoView.setVisibility(View.GONE);
			}

			if(!address.equals("")) {
				addressView.setVisibility(View.VISIBLE);
				addressView.setText(Html.fromHtml(address));
			} else {
				addressView.setVisibility(View.GONE);
			}

		} catch(JSONException e) {
			e.printStackTrace();
		} 
		return view;
	}
}
