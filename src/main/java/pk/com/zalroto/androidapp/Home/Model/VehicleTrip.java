/*
 * Builds a trip record for one unit from a JSON object or a Parcel, and renders its times,
 * duration and distance as display text. The JSON constructor needs StartDateTime, EndDateTime,
 * StartPoint and EndPoint and throws JSONException if any is missing, while ID, TravelTime and
 * Mileage fall back to defaults. Start and end times are epoch milliseconds parsed from
 * "/Date(...)/" text, with 0 standing for an unreadable date. The start and end string getters
 * return empty text for 0 and otherwise format in a fixed GMT+5 zone. Writing to and reading from
 * a Parcel share one field order.
 */
package pk.com.zalroto.androidapp.Home.Model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleTrip implements Parcelable {

    private String unitID;
    /**
     * Both constructors set every field, so these initial values are always replaced.
     */
    private int id = -1;
    private long startDateTime = -1;
    private long endDateTime = -1;
    private long travelTime = -1;
    private long mileage = -1;
    private double startPointLatitude = 0.0;
    private double startPointLongitude = 0.0;
    private double endPointLatitude = 0.0;
    private double endPointLongitude = 0.0;

    // using Parcelable:

    private VehicleTrip(Parcel in) {
        // Reads fields in the same order and types that writeToParcel writes them.
        this.setUnitID(in.readString());
        this.setId(in.readInt());
        this.setStartDateTime(in.readLong());
        this.setEndDateTime(in.readLong());
        this.setTravelTime(in.readLong());
        this.setMileage(in.readLong());
        this.setStartPointLatitude(in.readDouble());
        this.setStartPointLongitude(in.readDouble());
        this.setEndPointLatitude(in.readDouble());
        this.setEndPointLongitude(in.readDouble());
    }

    public VehicleTrip(String unitID, JSONObject json) throws JSONException {
        // The unit ID comes from the caller; it is not read from the JSON.
        this.setUnitID(unitID);
        this.setId(json.optInt("ID", -1));
        // getString throws JSONException when the key is missing, unlike the opt calls around it.
        this.setStartDateTime(getTimeInMillis(json.getString("StartDateTime")));
        this.setEndDateTime(getTimeInMillis(json.getString("EndDateTime")));
        // A missing TravelTime or Mileage becomes 0, so getTravelTimeString returns empty text and
        // getMileageString returns "0 m".
        this.setTravelTime(json.optLong("TravelTime", 0));
        this.setMileage(json.optLong("Mileage", 0));

        // getJSONObject throws if StartPoint is absent or is not an object; a missing Latitude or
        // Longitude inside it becomes 0.0.
        JSONObject jsonStartPoint = json.getJSONObject("StartPoint");
        this.setStartPointLatitude(jsonStartPoint.optDouble("Latitude", 0.0));
        this.setStartPointLongitude(jsonStartPoint.optDouble("Longitude", 0.0));

        JSONObject jsonEndPoint = json.getJSONObject("EndPoint");
        this.setEndPointLatitude(jsonEndPoint.optDouble("Latitude", 0.0));
        this.setEndPointLongitude(jsonEndPoint.optDouble("Longitude", 0.0));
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

    public Calendar getCalendarObject(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return cal;
    }

    @SuppressLint("SimpleDateFormat")
    public String getFormattedDateTimeString(long millis, String pattern) {
        // Returns empty text only for the -1 sentinel or a null or empty pattern. 0 is still
        // formatted, as the epoch in GMT+5, so the pattern "HH:mm" gives "05:00".
        if (millis == -1 || pattern == null || pattern.length() == 0)
            return "";
        else {
            Calendar calendar = getCalendarObject(millis);
            DateFormat formatter = new SimpleDateFormat(pattern);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+5"));
            return formatter.format(calendar.getTime());
        }
    }

    public String getStartTimeString() {
        // Checks for 0, the value for an unreadable date, not for -1.
        if (startDateTime == 0)
            return "";
        else
            return getFormattedTimeString(getCalendarObject(startDateTime));
    }

    public String getEndTimeString() {
        if (endDateTime == 0)
            return "";
        else
            return getFormattedTimeString(getCalendarObject(endDateTime));
    }

    @SuppressLint("SimpleDateFormat")
    public String getTravelTimeString() {
        if (travelTime == 0)
            return "";
        else {
            // Treats travelTime as seconds and formats it as a time of day in UTC, so no zone
            // offset is added: 3725 gives "01:02:05". HH starts again after 24 hours, so 90000
            // gives "01:00:00".
            long millis = travelTime * 1000;
            TimeZone tz = TimeZone.getTimeZone("UTC");
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            sdf.setTimeZone(tz);
            return sdf.format(new Date(millis));
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String getFormattedTimeString(Calendar calendar) {
        // For example, 0 ms formats as "Jan 1, 05:00:00", with month names from the default
        // locale.
        String pattern = "MMM d, HH:mm:ss";
        DateFormat formatter = new SimpleDateFormat(pattern);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+5"));
        return formatter.format(calendar.getTime());
    }

    public String getStartDateString() {
        if (startDateTime == 0)
            return "";
        else
            return getFormattedCalendarString(getCalendarObject(startDateTime));
    }

    public String getEndDateString() {
        if (endDateTime == 0)
            return "";
        else
            return getFormattedCalendarString(getCalendarObject(endDateTime));
    }

    @SuppressLint("SimpleDateFormat")
    private String getFormattedCalendarString(Calendar calendar) {
        // A single y prints the full year, so 0 ms formats as "1970-01-01 05:00:00".
        String pattern = "y-MM-dd HH:mm:ss";
        DateFormat formatter = new SimpleDateFormat(pattern);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+5"));
        return formatter.format(calendar.getTime());
    }

    public String getMileageString() {
        // Treats mileage as metres, and negative values give empty text. Values under 1000 print
        // as metres, so 750 gives "750 m". Exact thousands use integer division, so 5000 gives "5
        // km". Anything else is rounded to one decimal, so 1250 gives "1.2 km" and 1750 gives "1.8
        // km".
        if (mileage < 0)
            return "";
        else {
            // The double is needed for the remainder test and for fractional division.
            double distanceMeterDouble = Double.parseDouble(String.valueOf(mileage));
            if (mileage < 1000)
                return mileage + " m";
            else {
                if (distanceMeterDouble % 1000 == 0)
                    return (mileage / 1000) + " km";
                else {
                    double km = round(distanceMeterDouble / 1000, 1, 6);
                    return km + " km";
                }
            }
        }
    }

    /**
     * A roundingMode of 6 is BigDecimal.ROUND_HALF_EVEN. new BigDecimal(double) takes the exact
     * binary value, so a quotient that has no exact binary form rounds by that value, not as a
     * true half.
     */
    private static double round(double value, int places, int roundingMode) {
        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(places, roundingMode);
        return bigDecimal.doubleValue();
    }

    public String getUnitID() {
        return unitID;
    }

    public void setUnitID(String unitID) {
        this.unitID = unitID;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(long startDateTime) {
        this.startDateTime = startDateTime;
    }

    public long getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(long endDateTime) {
        this.endDateTime = endDateTime;
    }

    public long getTravelTime() {
        return travelTime;
    }

    public void setTravelTime(long travelTime) {
        this.travelTime = travelTime;
    }

    public long getMileage() {
        return mileage;
    }

    public void setMileage(long mileage) {
        this.mileage = mileage;
    }

    public double getStartPointLatitude() {
        return startPointLatitude;
    }

    public void setStartPointLatitude(double startPointLatitude) {
        this.startPointLatitude = startPointLatitude;
    }

    public double getStartPointLongitude() {
        return startPointLongitude;
    }

    public void setStartPointLongitude(double startPointLongitude) {
        this.startPointLongitude = startPointLongitude;
    }

    public double getEndPointLatitude() {
        return endPointLatitude;
    }

    public void setEndPointLatitude(double endPointLatitude) {
        this.endPointLatitude = endPointLatitude;
    }

    public double getEndPointLongitude() {
        return endPointLongitude;
    }

    public void setEndPointLongitude(double endPointLongitude) {
        this.endPointLongitude = endPointLongitude;
    }

    // using Parcelable:
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order in the Parcel constructor field for field.
        dest.writeString(this.getUnitID());
        dest.writeInt(this.getId());
        dest.writeLong(this.getStartDateTime());
        dest.writeLong(this.getEndDateTime());
        dest.writeLong(this.getTravelTime());
        dest.writeLong(this.getMileage());
        dest.writeDouble(this.getStartPointLatitude());
        dest.writeDouble(this.getStartPointLongitude());
        dest.writeDouble(this.getEndPointLatitude());
        dest.writeDouble(this.getEndPointLongitude());
    }

    /**
     * Android uses this to rebuild trips from a Parcel through the private constructor and to
     * allocate typed arrays.
     */
    public static final Parcelable.Creator<VehicleTrip> CREATOR = new Parcelable.Creator<VehicleTrip>() {
        public VehicleTrip createFromParcel(Parcel parcel) {
            return new VehicleTrip(parcel);
        }

        public VehicleTrip[] newArray(int size) {
            return new VehicleTrip[size];
        }
    };
}
