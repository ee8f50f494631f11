/*
 * Maps an employee's JSON record, including the nested Attendance and Payslip arrays, onto public
 * fields that Gson fills by the quoted key names.
 */
package com.ixroria.esco.checkinout.POJO;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EmployeeInfo {

    @SerializedName("Employee ID")
    @Expose
    public String employeeID;
    @SerializedName("Vacation Leave")
    @Expose
    public String vacationLeave;
    @SerializedName("Sick Leave")
    @Expose
    public String sickLeave;
    @SerializedName("Employee Name")
    @Expose
    public String employeeName;
    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("confirmed_date")
    @Expose
    public String confirmedDate;
    @SerializedName("User_type")
    @Expose
    public String userType;
    /**
     * Both lists default to null and stay null when their key is missing, so callers must
     * null-check them.
     */
    @SerializedName("Attendance")
    @Expose
    public List<Attendance> attendance = null;
    @SerializedName("Payslip")
    @Expose
    public List<Payslip> payslip = null;

}
