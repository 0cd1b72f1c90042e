/*
 * Supplies the map info window for home-screen markers. One view is inflated once in the
 * constructor and reused for every marker: getInfoWindow fills it from the marker title and a JSON
 * snippet with Profile and Battery keys. Because getInfoWindow always returns a view,
 * getInfoContents is never needed and returns null.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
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

/**
 * 홈 InfoWindow 
 */
@SuppressLint("InflateParams")
public class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	Context context;
	View view;
	LayoutInflater inflater;
	
	TextView titleText, profileText, batteryText;
	ImageView batteryImage;

	public InfoWindowAdapter(Context context) {
		
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		view = inflater.inflate(R.layout.info_window_home, null);

		batteryImage = (ImageView) view.findViewById(R.id.image_battery);
		titleText = (TextView) view.findViewById(R.id.text_title);
		profileText = (TextView) view.findViewById(R.id.text_profile);
		batteryText = (TextView) view.findViewById(R.id.text_battery);
		
	}

	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		
		view.setEnabled(false);
		
		// An empty title hides the title line rather than leaving a blank row.
		if (marker.getTitle().equals("")) {
			titleText.setVisibility(View.GONE);
		} else {
			titleText.setVisibility(View.VISIBLE);
		}
		
		titleText.setText(marker.getTitle());
		
		try {
			
			// If the snippet is not JSON or lacks either key, the exception is caught and the
			// profile and battery views keep whatever the previous marker set, since the view is
			// shared.
			JSONObject content = new JSONObject(marker.getSnippet());
			String profile = content.getString("Profile");
			int battery = content.getInt("Battery");
			
			// 결과를 사용하지 않음
			profile.replaceAll("\\D","");
			
			if (!profile.equals("")) {
				profileText.setVisibility(View.VISIBLE);
				// The profile text is rendered as HTML.
				profileText.setText(Html.fromHtml(profile));
			} else {
				profileText.setVisibility(View.GONE);
			}
			
			// A battery of 0 or less hides both the percentage and the icon.
			if (battery > 0) {
				
				batteryText.setVisibility(View.VISIBLE);
				batteryImage.setVisibility(View.VISIBLE);
				
				batteryText.setText(battery + "%");
				
				// Icons step every 20 percent: for example 65 shows ico_battery03 and 19 shows
				// ico_battery00.
				if (battery >= 80) {
					batteryImage.setImageResource(R.drawable.ico_battery04);
				} else if (battery >= 60) {
					batteryImage.setImageResource(R.drawable.ico_battery03);
				} else if (battery >= 40) {
					batteryImage.setImageResource(R.drawable.ico_battery02);
				} else if (battery >= 20) {
					batteryImage.setImageResource(R.drawable.ico_battery01);
				} else {
					batteryImage.setImageResource(R.drawable.ico_battery00);
				}
				
				
			} else {
				batteryText.setVisibility(View.GONE);
				batteryImage.setVisibility(View.GONE);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return view;
	}
	
}
