/*
 * Shows a single marker on a Google map at coordinates passed in the launching intent. onCreate
 * reads the locationAddress extra and asks the map fragment for the map asynchronously. onMapReady
 * then parses the coordinates, places an untitled marker and zooms to it.
 */
package com.fensavik.app.modules.property;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fensavik.app.R;

public class MapActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    String locationAddress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_property);

        Intent intent = getIntent();
        locationAddress = intent.getStringExtra("locationAddress");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // locationAddress holds latitude and longitude on separate lines
        String latlng[]  = locationAddress.split("\\r?\\n");
        Double lat = Double.parseDouble(latlng[0]);
        Double lng = Double.parseDouble(latlng[1]);

        LatLng location = new LatLng(lat, lng);
        mMap.addMarker(new MarkerOptions().position(location).title(""));
        // The camera first jumps to the marker, then animates to zoom level 14 at the same spot.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(location));
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location , 14.0f) );
    }
}
