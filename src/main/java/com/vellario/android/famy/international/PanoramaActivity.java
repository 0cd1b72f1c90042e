/*
 * Shows a Street View panorama at the LATITUDE and LONGITUDE extras. The panorama is requested
 * asynchronously. When ready, it is positioned at those coordinates and watched for changes. If a
 * change reports no location or links, an alert appears whose OK button finishes the activity.
 * onResume repeats a similar check on later resumes, using justCreated to skip the first.
 */
package com.vellario.android.famy.international;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public class PanoramaActivity extends FragmentActivity implements OnStreetViewPanoramaReadyCallback {
	/**
	 * Both default to 0 when the extras are missing.
	 */
	double latitude, longitude;
	StreetViewPanorama panorama;
	
	/**
	 * Set true at the end of onCreate and cleared at the end of every onResume, so the onResume
	 * check runs only on later resumes.
	 */
	boolean justCreated = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.panorama);
        Intent i = getIntent();
        latitude = i.getDoubleExtra("LATITUDE", 0);
        longitude = i.getDoubleExtra("LONGITUDE", 0);
        
        StreetViewPanoramaFragment streetViewPanoramaFragment =
                (StreetViewPanoramaFragment) getFragmentManager()
                        .findFragmentById(R.id.street_panorama_view);
        
        streetViewPanoramaFragment.getStreetViewPanoramaAsync(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.move_up, R.anim.move_down);
        transaction.addToBackStack(null);
        transaction.commit();
        
        justCreated = true;
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// panorama stays null until onStreetViewPanoramaReady; a null getLocation brings up the
		// alert.
		if(!justCreated && panorama != null) {
			if(panorama.getLocation() == null) {
		        new AlertDialog.Builder(this)
				.setMessage(getString(R.string.famy_string_0498))
				.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
							PanoramaActivity.this.finish();
						}
				}).show();
			}
		}
		justCreated = false;
	}
	
	@Override
	public void onStreetViewPanoramaReady(StreetViewPanorama streetPanorama) {
		streetPanorama.setPosition(new LatLng(latitude, longitude));
		panorama = streetPanorama;
		
		panorama.setOnStreetViewPanoramaChangeListener(new StreetViewPanorama.OnStreetViewPanoramaChangeListener() {
			@Override
			public void onStreetViewPanoramaChange(StreetViewPanoramaLocation location) {
				// Either a null location or null links triggers the alert; its OK button finishes
				// the activity.
				if(location == null || location.links == null) {
			        new AlertDialog.Builder(PanoramaActivity.this)
					.setMessage(getString(R.string.famy_string_0498))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
			                	PanoramaActivity.this.finish();
			                }
			        }).show();
				}
			}
		});
	}
}
