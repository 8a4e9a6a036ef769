/*
 * A day's record (stored as JSON): its date (month 1-12), the hints used that day and the minutes
 * played.
 */
package prj.iyinghun.platform.sdk.realname.entity;

public class VerifyNameTimeEntity {
    public int year;
    public int month;
    public int day;
    public int v3_times;
    public int visitor_times;
    public int totalMinute;
}
