/*
 * Holds one latitude, longitude and destination entry from an Attendance's Locations array, all as
 * strings.
 */
package com.ixroria.esco.checkinout.POJO;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Location {

    @SerializedName("latitude")
    @Expose
    public String latitude;
    @SerializedName("longitude")
    @Expose
    public String longitude;
    @SerializedName("destination")
    @Expose
    public String destination;

}
