/*
 * Builds a vehicle record from a JSON object or an Android Parcel, and exposes its fields plus
 * several text forms of its record time. The JSON constructor starts from the no-argument defaults
 * and then overwrites them from named keys, so absent keys leave the sentinels: -1, empty strings
 * and "0.0". Every time formatter reads recordDateTime and treats 0 as no time, which is the value
 * getTimeInMillis returns for an unreadable date. writeToParcel and the Parcel constructor must
 * keep the same field order and types, because a Parcel is read back in sequence.
 */
package pk.com.zalroto.androidapp.Home.Model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Vehicle implements Parcelable {

    private long unitMasterID;
    private String unitID;
    private long parentID;
    private String alias;
    private String reason;
    private String landMark;
    private String latitude;
    private String longitude;
    private long direction;
    private long speed;
    private long recordDateTime;

    /**
     * Sets sentinel values: -1 for the numeric fields and the record time, empty text, and "0.0"
     * coordinates, so getLatLng still parses to 0,0.
     */
    public Vehicle() {
        unitMasterID = -1;
        unitID = "";
        parentID = -1;
        alias = "";
        reason = "";
        landMark = "";
        latitude = "0.0";
        longitude = "0.0";
        direction = -1;
        speed = -1;
        recordDateTime = -1;
    }

    // using Parcelable:

    private Vehicle(Parcel in) {
        // Reads values in exactly the order writeToParcel writes them; reordering either side
        // shifts every field that follows. This constructor is reached only through CREATOR.
        this.setUnitMasterID(in.readLong());
        this.setUnitID(in.readString());
        this.setParentID(in.readLong());
        this.setAlias(in.readString());
        this.setReason(in.readString());
        this.setLandMark(in.readString());
        this.setLatitude(in.readString());
        this.setLongitude(in.readString());
        this.setDirection(in.readLong());
        this.setSpeed(in.readLong());
        this.setRecordDateTime(in.readLong());
    }

    public Vehicle(JSONObject json) throws JSONException {
        // Applies the defaults first, so keys missing from the JSON keep their sentinel values,
        // and so does the whole position block when Speed is missing.
        this();
        this.setUnitMasterID(json.optLong("UnitMasterID", -1));
        this.setUnitID(json.optString("UnitID", ""));
        this.setParentID(json.optLong("ParentID", -1));
        this.setAlias(json.optString("Alias", ""));
        this.setReason(json.optString("Reason", ""));
        // Adds a space after each comma in the landmark, so "Street,City" becomes "Street, City".
        this.setLandMark(json.optString("LandMark", "").replaceAll(",", ", "));

        // Without a Speed entry, the coordinates stay "0.0", direction and speed stay -1, and
        // recordDateTime stays -1 rather than 0.
        if (json.optString("Speed", null) != null) {
            // Position fields are read only when the object has a Speed value:
            this.setLatitude(json.optString("LAT", "0.0"));
            this.setLongitude(json.optString("LON", "0.0"));
            this.setDirection(json.optLong("Direction", -1));
            this.setSpeed(json.optLong("Speed", -1));
            this.setRecordDateTime(getTimeInMillis(json.optString("RecordDateTime", "")));
        }
    }

    /**
     * Strips the "/Date(" and ")/" wrapper and parses the rest as epoch milliseconds, so
     * "/Date(1000)/" gives 1000. Leftover text that is not a plain long, such as the offset in
     * "/Date(1000+0500)/" or an empty string, throws NumberFormatException, and the method returns
     * 0 instead of throwing.
     */
    private long getTimeInMillis(String jsonDate) {
        String raw = jsonDate.replace("/Date(", "").replace(")/", "").trim();
        try {
            return Long.parseLong(raw);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Uses the device's default time zone and locale, which the date and time getters below rely
     * on.
     */
    public Calendar getCalendarObject(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return cal;
    }

    /**
     * Returns empty text only for 0; any other value is formatted in the fixed GMT+5 zone,
     * whatever the device zone is.
     */
    public String getRecordDateTimeString() {
        if (recordDateTime == 0)
            return "";
        else
            return getFormattedCalendarString(getCalendarObject(recordDateTime));
    }

    @SuppressLint("SimpleDateFormat")
    private String getFormattedCalendarString(Calendar calendar) {
        // Example: 0 ms formats as "01 Jan 1970, 05:00:00", with month names taken from the
        // default locale.
        String pattern = "dd MMM yyyy, HH:mm:ss";
        DateFormat formatter = new SimpleDateFormat(pattern);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+5"));
        return formatter.format(calendar.getTime());
    }

    /**
     * Builds year-month-day in the default zone with no zero padding; Calendar.MONTH counts from
     * 0, hence the +1. With a UTC default zone, 86400000 ms gives "1970-1-2".
     */
    public String getDateFromCalendar() {
        if (recordDateTime == 0) {
            return "";
        } else {
            Calendar calendar = getCalendarObject(recordDateTime);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            String s = year + "-" + month + "-" + day;
            return s;
        }
    }

    /**
     * Gives hours on a 24-hour clock, then minutes and seconds, in the default zone and unpadded,
     * so 3661000 ms in a UTC zone gives "1:1:1".
     */
    public String getTimeFromCalendar() {
        if (recordDateTime == 0) {
            return "";
        } else {
            Calendar calendar = getCalendarObject(recordDateTime);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            String s = hour + ":" + minute + ":" + second;
            return s;
        }
    }

    public Date getDateObject(long time) {
        return new Date(time);
    }

    /**
     * Gives the same result as getDateFromCalendar through Date's deprecated getters: getYear
     * counts from 1900 and getMonth from 0, hence the two offsets.
     */
    public String getDateFromDate() {
        if (recordDateTime == 0) {
            return "";
        } else {
            Date date = getDateObject(recordDateTime);
            int year = date.getYear();
            int month = date.getMonth() + 1;
            int day = date.getDate();
            String s = (year + 1900) + "-" + month + "-" + day;
            return s;
        }
    }

    /**
     * Gives the same output as getTimeFromCalendar through Date's deprecated getters, also in the
     * default zone.
     */
    public String getTimeFromDate() {
        if (recordDateTime == 0) {
            return "";
        } else {
            Date date = getDateObject(recordDateTime);
            int hour = date.getHours();
            int minute = date.getMinutes();
            int second = date.getSeconds();
            String s = hour + ":" + minute + ":" + second;
            return s;
        }
    }

    /**
     * Unlike getTimeInMillis, this does not trim or catch errors. Any remaining non-numeric text
     * makes Long.valueOf throw NumberFormatException, and a null argument throws
     * NullPointerException. The resulting Calendar uses the default zone.
     */
    public static Calendar jsonDateToDate(String jsonDate) {
        // For Format: /Date(0)/
        String timeInMilliseconds = jsonDate.replace("/Date(", "").replace(")/", "");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.valueOf(timeInMilliseconds));
        return calendar;
    }

    public long getUnitMasterID() {
        return unitMasterID;
    }

    public void setUnitMasterID(long unitMasterID) {
        this.unitMasterID = unitMasterID;
    }

    public String getUnitID() {
        return unitID;
    }

    public void setUnitID(String unitID) {
        this.unitID = unitID;
    }

    public long getParentID() {
        return parentID;
    }

    public void setParentID(long parentID) {
        this.parentID = parentID;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getLandMark() {
        return landMark;
    }

    public void setLandMark(String landMark) {
        this.landMark = landMark;
    }

    public String getLatitude() {
        return latitude;
    }

    /**
     * Parses both coordinate strings with Double.valueOf, so text that is not a number throws
     * NumberFormatException; the defaults give 0,0.
     */
    public LatLng getLatLng() {
        return new LatLng(Double.valueOf(this.getLatitude()), Double.valueOf(this.getLongitude()));
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public long getDirection() {
        return direction;
    }

    public void setDirection(long direction) {
        this.direction = direction;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public long getRecordDateTime() {
        return recordDateTime;
    }

    public void setRecordDateTime(long recordDateTime) {
        this.recordDateTime = recordDateTime;
    }

    // using Parcelable:
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order mirrors the Parcel constructor field for field; a new field must go into
        // both at the same position.
        dest.writeLong(this.getUnitMasterID());
        dest.writeString(this.getUnitID());
        dest.writeLong(this.getParentID());
        dest.writeString(this.getAlias());
        dest.writeString(this.getReason());
        dest.writeString(this.getLandMark());
        dest.writeString(this.getLatitude());
        dest.writeString(this.getLongitude());
        dest.writeLong(this.getDirection());
        dest.writeLong(this.getSpeed());
        dest.writeLong(this.getRecordDateTime());
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the private constructor and to
     * allocate typed arrays.
     */
    public static final Parcelable.Creator<Vehicle> CREATOR = new Parcelable.Creator<Vehicle>() {

        public Vehicle createFromParcel(Parcel in) {
            return new Vehicle(in);
        }

        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };
}
