/*
 * Shows one day's attendance log, with its times in text views and its logged location on a map.
 * onCreate parses the "logoftheday" intent extra into logValues and fills the text views. It sets
 * latitude and longitude only when positions 3 and 4 hold usable numbers. onMapReady then places a
 * marker titled with logValues[0] at those coordinates and zooms to level 15.
 */
package com.ixroria.esco.checkinout.LoggedInSuccess;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroria.esco.checkinout.R;
import com.ixroria.esco.checkinout.SessionManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class LogPerDayClicked extends AppCompatActivity implements OnMapReadyCallback {
    TextView timein,timeout,lunchin,lunchout;
    /**
     * These keep their default of 0 when the coordinates are missing or cannot be parsed, so the
     * marker then sits at 0,0.
     */
    double latitude=0,longitude=0;
    SessionManager session;
    String[] logValues;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logperdayclicked_layout);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        timein=(TextView)findViewById(R.id.txtTimeIn);
        timeout=(TextView)findViewById(R.id.txtTimeOut);
        lunchin=(TextView)findViewById(R.id.txtLunchTimeIn);
        lunchout=(TextView)findViewById(R.id.txtLunchTimeOut);

        Bundle bundle=getIntent().getExtras();
        Log.d("Logs",bundle.get("logoftheday")+"");
        // The extra's string form is trimmed, split on '=' and the fourth part holds the comma-separated log values
        String logOfTheDay=bundle.get("logoftheday")+"";
        // Drops the first seven and the last two characters of the extra's string form before
        // splitting.
        String eventText=logOfTheDay.substring(7,logOfTheDay.length()-2);
        String[] eventParts=eventText.split("=");
        Log.d("LOGDETAIL",eventParts[3]);
        // A limit of -1 keeps trailing empty strings, so positions stay fixed even when the last
        // values are blank.
        logValues=eventParts[3].split(",", -1);


        // Blank or zero coordinates count as no location; only the time-in and time-out are shown,
        // and the lunch fields stay unset.
        if(logValues[3].equals(null) || logValues[4].equals(null) || logValues[3].equals("") || logValues[4].equals("") ||logValues[3].equals("0.0")||logValues[4].equals("0.0")||logValues[3].equals("0")||logValues[4].equals("0"))
        {
            timein.setText(logValues[1]);
            timeout.setText(logValues[2]);
            Toast.makeText(LogPerDayClicked.this,"No Location Log/s",Toast.LENGTH_LONG).show();
        }
        else
        {
            try {
                latitude = Double.parseDouble(logValues[3]);
                longitude = Double.parseDouble(logValues[4]);
            }
            catch (Exception e){
                // Both values are reset, so a pair with only the latitude parsed is never used.
                latitude=0;
                longitude=0;
                Toast.makeText(LogPerDayClicked.this,"No Location Log/s",Toast.LENGTH_LONG).show();
            }

            timein.setText(logValues[1]);
            timeout.setText(logValues[2]);
            // Lunch-in is read from position 6 and lunch-out from position 5.
            lunchin.setText(logValues[6]);
            lunchout.setText(logValues[5]);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {


        LatLng logLocation = new LatLng(latitude, longitude);
        googleMap.addMarker(new MarkerOptions().position(logLocation).title("Date: "+ logValues[0]));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(logLocation, 15));
    }
}
