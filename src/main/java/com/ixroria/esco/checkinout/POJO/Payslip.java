/*
 * Holds one pay period's start and end dates as unparsed strings.
 */
package com.ixroria.esco.checkinout.POJO;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Payslip {

    @SerializedName("From DATE")
    @Expose
    public String fromDATE;
    @SerializedName("To DATE")
    @Expose
    public String toDATE;

}
