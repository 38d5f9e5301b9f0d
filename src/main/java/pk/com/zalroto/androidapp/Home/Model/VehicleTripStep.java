/*
 * Holds one timestamped position sample for a unit, built from a JSON object with an index
 * supplied by the caller, or from a Parcel. Coordinates are kept as strings and are parsed only in
 * getLatLng. The record time is epoch milliseconds, with 0 meaning none, and is shown in a fixed
 * GMT+5 zone. The index can be set only through a constructor because its setter is private, and
 * writeToParcel and the Parcel constructor share one field order.
 */
package pk.com.zalroto.androidapp.Home.Model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleTripStep implements Parcelable {

    private String unitID;
    private long recordDateTime;
    private String latitude;                    // Default value: "0.0D"
    private String longitude;                   // Default value: "0.0D"
    private long speed;                         // Default value: 0
    private String landmark;
    private int index;
    private long direction;
    private String reason;

    /**
     * Double.valueOf accepts a trailing D, so getLatLng on a default step gives 0,0. The index
     * stays -1 here, since setIndex is private.
     */
    public VehicleTripStep() {
        unitID = "";
        recordDateTime = 0;
        latitude = "0.0D";
        longitude = "0.0D";
        speed = 0;
        landmark = "";
        index = -1;
        direction = 0;
        reason = "";
    }

    // using Parcelable:

    private VehicleTripStep(Parcel in) {
        // Reads fields in the same order and types that writeToParcel writes them.
        this.setUnitID(in.readString());
        this.setRecordDateTime(in.readLong());
        this.setLatitude(in.readString());
        this.setLongitude(in.readString());
        this.setSpeed(in.readLong());
        this.setLandmark(in.readString());
        this.setIndex(in.readInt());
        this.setDirection(in.readLong());
        this.setReason(in.readString());
    }

    public VehicleTripStep(String unitID, JSONObject json, int index) throws JSONException {
        this.setUnitID(unitID);
        // The fallback "0L" is not a plain long, so getTimeInMillis turns a missing RecordDateTime
        // into 0, and getRecordDateTimeString then returns empty text.
        this.setRecordDateTime(getTimeInMillis(json.optString("RecordDateTime", "0L")));
        this.setLatitude(json.optString("LAT", "0.0D"));
        this.setLongitude(json.optString("LON", "0.0D"));
        this.setSpeed(json.optLong("Speed", 0L));
        // Adds a space after each comma in the landmark, so "Street,City" becomes "Street, City".
        this.setLandmark(json.optString("LandMark", "").replaceAll(",", ", "));
        // The index comes from the caller, not from the JSON.
        this.setIndex(index);
        this.setDirection(json.optLong("Direction", 0L));
        this.setReason(json.optString("Reason", ""));
    }

    public String getRecordDateTimeString() {
        // Formats in GMT+5 with "MMM dd, HH:mm:ss", so 60000 ms gives "Jan 01, 05:01:00"; 0 gives
        // empty text.
        if (recordDateTime == 0)
            return "";
        else
            return getFormattedCalendarString(getCalendarObject(recordDateTime));
    }

    public Calendar getCalendarObject(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return cal;
    }

    @SuppressLint("SimpleDateFormat")
    private String getFormattedCalendarString(Calendar calendar) {
        String pattern = "MMM dd, HH:mm:ss";
        DateFormat formatter = new SimpleDateFormat(pattern);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+5"));
        return formatter.format(calendar.getTime());
    }

    private long getTimeInMillis(String jsonDate) {
        // For Format: /Date(0)/
        String raw = jsonDate.replace("/Date(", "").replace(")/", "").trim();
        try {
            return Long.parseLong(raw);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    public int getIndex() {
        return index;
    }

    private void setIndex(int index) {
        this.index = index;
    }

    public long getDirection() {
        return direction;
    }

    public void setDirection(long direction) {
        this.direction = direction;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getUnitID() {
        return unitID;
    }

    public void setUnitID(String unitID) {
        this.unitID = unitID;
    }

    public long getRecordDateTime() {
        return recordDateTime;
    }

    public void setRecordDateTime(long recordDateTime) {
        this.recordDateTime = recordDateTime;
    }

    public LatLng getLatLng() {
        // Double.valueOf throws NumberFormatException if either coordinate string is not a number.
        double latitude = Double.valueOf(this.getLatitude());
        double longitude = Double.valueOf(this.getLongitude());
        return new LatLng(latitude, longitude);
    }

    public String getLatitude() {
        return latitude;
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

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    // using Parcelable:
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order in the Parcel constructor field for field.
        dest.writeString(this.getUnitID());
        dest.writeLong(this.getRecordDateTime());
        dest.writeString(this.getLatitude());
        dest.writeString(this.getLongitude());
        dest.writeLong(this.getSpeed());
        dest.writeString(this.getLandmark());
        dest.writeInt(this.getIndex());
        dest.writeLong(this.getDirection());
        dest.writeString(this.getReason());
    }

    /**
     * Android uses this to rebuild steps from a Parcel through the private constructor and to
     * allocate typed arrays.
     */
    public static final Parcelable.Creator<VehicleTripStep> CREATOR = new Parcelable.Creator<VehicleTripStep>() {
        public VehicleTripStep createFromParcel(Parcel parcel) {
            return new VehicleTripStep(parcel);
        }

        public VehicleTripStep[] newArray(int size) {
            return new VehicleTripStep[size];
        }
    };
}
