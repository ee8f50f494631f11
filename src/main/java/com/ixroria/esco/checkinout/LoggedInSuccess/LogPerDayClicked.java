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
    double latitude=0,longitude=0;
    SessionManager session;
    String[] finalArr;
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
        String newOne=bundle.get("logoftheday")+"";
        String newTwo=newOne.substring(7,newOne.length()-2);
        String[] newArr=newTwo.split("=");
        Log.d("LOGDETAIL",newArr[3]);
        finalArr=newArr[3].split(",", -1);


        if(finalArr[3].equals(null) || finalArr[4].equals(null) || finalArr[3].equals("") || finalArr[4].equals("") ||finalArr[3].equals("0.0")||finalArr[4].equals("0.0")||finalArr[3].equals("0")||finalArr[4].equals("0"))
        {
            timein.setText(finalArr[1]);
            timeout.setText(finalArr[2]);
            Toast.makeText(LogPerDayClicked.this,"No Location Log/s",Toast.LENGTH_LONG).show();
        }
        else
        {
            try {
                latitude = Double.parseDouble(finalArr[3]);
                longitude = Double.parseDouble(finalArr[4]);
            }
            catch (Exception e){
                latitude=0;
                longitude=0;
                Toast.makeText(LogPerDayClicked.this,"No Location Log/s",Toast.LENGTH_LONG).show();
            }

            timein.setText(finalArr[1]);
            timeout.setText(finalArr[2]);
            lunchin.setText(finalArr[6]);
            lunchout.setText(finalArr[5]);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {


        LatLng sydney = new LatLng(latitude, longitude);
        googleMap.addMarker(new MarkerOptions().position(sydney).title("Date: "+ finalArr[0]));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(sydney, 15));
    }
}
