/*
 * Displays one property's details and contacts, and can open its address in an external maps view.
 * onCreate requests the full details for the propertyid extra, passing this activity as both the
 * JSON receiver and the list receiver. The JSON map arrives in onReceivedMap, which fills the text
 * fields on the UI thread and records a combined address string; the contact list arrives in
 * onReceivedArrayList. The map button geocodes that address string after a one-second delay, and
 * GeocoderHandler opens a maps view at the returned coordinates. addressString and locationAddress
 * carry state between these steps.
 */
package com.fensavik.app.modules.property;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fensavik.app.R;
import com.fensavik.app.library.adapters.PropertyDetailContactAdapter;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.models.ContactDetailItem;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;
import com.fensavik.app.library.interfaces.AsyncJsonReceiver;
import com.fensavik.app.library.utilities.GeocodingLocation;
import com.fensavik.app.modules.routing.BaseRoutingActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertyDetailActivity extends BaseRoutingActivity implements AsyncJsonReceiver, AsyncArrayListReceiver, OnMapReadyCallback {

    ListView listView;
    PropertyDetailContactAdapter adapter;
    String selectedProperty;
    String selectedPropertyId;
    ImageButton mapButton;
    Button headerReturn;

    TextView name;
    TextView paddress;
    TextView pcity;
    TextView pstate;
    TextView pzip;
    TextView pmname;
    TextView propertytype;


    ScrollView detailView;
    Fragment map;
    String gpsCoords;
    /**
     * Stays empty until the details arrive, and the map button checks it, so a tap before then
     * does nothing.
     */
    String addressString = "";
    /**
     * Holds geocoder output with latitude and longitude on separate lines. GeocoderHandler sets
     * it, and both onMapReady and the handler split it the same way.
     */
    String locationAddress = "";
    ArrayList<ContactDetailItem> contactItemList = new ArrayList<ContactDetailItem>();
    Boolean mapIsBig = false;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_detail);
        Intent intent = getIntent();
        selectedPropertyId = intent.getStringExtra("propertyid");
        // The request is sent before the views below are looked up. Both callbacks move to the UI
        // thread before touching views: onReceivedMap through runOnUiThread, and the contact list
        // through listView.post.
        CallExternalDataUrls.getPropertyFullDetails(this,this, selectedPropertyId,this);

        map = getFragmentManager().findFragmentById(R.id.map);

        detailView = (ScrollView) findViewById(R.id.detailView);


        headerReturn = (Button)findViewById(R.id.headerReturn);
        headerReturn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PropertyDetailActivity.this.finish();
            }
        });


        name = (TextView)findViewById(R.id.name);
        paddress = (TextView)findViewById(R.id.paddress);
        pcity = (TextView)findViewById(R.id.pcity);
        pstate = (TextView)findViewById(R.id.pstate);
        pzip = (TextView)findViewById(R.id.pzip);
        pmname = (TextView)findViewById(R.id.pmname);
        propertytype = (TextView)findViewById(R.id.propertytype);

        mapButton = (ImageButton)findViewById(R.id.mapButton);
        mapButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The click runs on the main thread, so this Handler binds to the main looper and
                // the delayed runnable also runs there.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Geocoding is skipped until setTextFields has built the address, so taps
                        // made before the details load are ignored.
                        if (!addressString.equals("")) {
                            GeocodingLocation geocodingLocation = new GeocodingLocation();
                            // The geocoded result comes back as a Message to GeocoderHandler, not
                            // as a return value.
                            geocodingLocation.getAddressFromLocation(addressString,
                                    getApplicationContext(), new GeocoderHandler());
                        }
                    }
                }, 1000);

            }
        });



    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Splits on \n or \r\n, so tokens[0] is the latitude and tokens[1] the longitude. For
        // example, "40.7\n-74.0" gives the point (40.7, -74.0).
        String[] tokens = locationAddress.split("\\r?\\n");
        Double latitude = Double.parseDouble(tokens[0]);
        Double longitude = Double.parseDouble(tokens[1]);
        LatLng gps = new LatLng(latitude, longitude);
        googleMap.addMarker(new MarkerOptions().position(gps).title("Marker in Sydney"));
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(gps));
        // The camera first jumps to the point, then animates to zoom level 14 centred on it.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(gps, 14));
    }



    @Override
    public void onReceivedMap(final Map<String, JSONObject> jsonMap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTextFields(jsonMap);
            }});
    }


    public void setTextFields(Map<String, JSONObject> jsonMap ) {

        // getString throws if a key is missing. If address, city, state or zip is missing,
        // addressString stays unchanged and no field is set. If name is missing, the address is
        // stored but no text is shown. If a later key is missing, the fields before it remain set.
        try {
            JSONObject item = jsonMap.get("details");
            // Joins address, city, state and zip with single spaces into one geocoder query; for
            // example, fields A, B, C and D give "A B C D".
            addressString = item.getString("address")+" "+item.getString("city")+" "+item.getString("state")+" "+item.getString("zip");
            name.setText(item.getString("name"));
            paddress.setText(item.getString("address"));
            pcity.setText(item.getString("city"));
            pstate.setText(item.getString("state"));
            pzip.setText(item.getString("zip"));
            pmname.setText(item.getString("property_mgmt"));
            propertytype.setText(item.getString("propertytype"));

        } catch (JSONException e) {

        }
    }



    @Override
    public void onReceivedArrayList(ArrayList arrayList) {
        contactItemList = arrayList;
        adapter = new PropertyDetailContactAdapter(this, this.getLayoutInflater(),
                contactItemList, "PropertyDetailActivity");
        listView = (ListView) findViewById(R.id.contact_list);
        // Posting keeps the adapter change on the UI thread, whichever thread delivers the
        // callback.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setAdapter(adapter);
            }
        });
    }




    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // A what value of 1 carries the geocoded text in the "address" bundle entry. Any other
            // value clears locationAddress and returns without launching anything.
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("address");
                    break;
                default:
                    locationAddress = null;
                    return;
            }

            // Uses the same two-line latitude and longitude layout as onMapReady. The parsed
            // doubles become the destination of an ACTION_VIEW maps URI, handed to whichever app
            // handles it.
            String[] tokens = locationAddress.split("\\r?\\n");
            Double latitude = Double.parseDouble(tokens[0]);
            Double longitude = Double.parseDouble(tokens[1]);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="+latitude+","+longitude));
            startActivity(intent);
        }
    }





}
