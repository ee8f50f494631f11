/*
 * Maps one attendance entry from the server's JSON onto public fields, using @SerializedName for
 * keys that contain spaces; every value except the nested Location list is kept as raw text.
 */
package com.ixroria.esco.checkinout.POJO;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Attendance {

    @SerializedName("Attendance In")
    @Expose
    public String attendanceIn;
    @SerializedName("Attendance Out")
    @Expose
    public String attendanceOut;
    @SerializedName("Date")
    @Expose
    public String date;
    @SerializedName("Out for Lunch")
    @Expose
    public String outForLunch;
    @SerializedName("In from Lunch")
    @Expose
    public String inFromLunch;
    @SerializedName("Out for Meeting")
    @Expose
    public String outForMeeting;
    @SerializedName("In from Meeting")
    @Expose
    public String inFromMeeting;
    @SerializedName("Latitude")
    @Expose
    public String latitude;
    @SerializedName("Longitude")
    @Expose
    public String longitude;
    @SerializedName("destination")
    @Expose
    public String destination;
    /**
     * Stays null when the JSON has no Locations key, so check it before iterating.
     */
    @SerializedName("Locations")
    @Expose
    public List<Location> locations = null;
    /**
     * Held as a string, so it must be parsed before any arithmetic.
     */
    @SerializedName("Minutes Late")
    @Expose
    public String minutesLate;

}
