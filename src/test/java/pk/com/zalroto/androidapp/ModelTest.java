/*
 * Checks how VehicleTrip and Vehicle turn service JSON into display strings, including the empty
 * strings they give for zero or unreadable values.
 */
package pk.com.zalroto.androidapp;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pk.com.zalroto.androidapp.Home.Model.Vehicle;
import pk.com.zalroto.androidapp.Home.Model.VehicleTrip;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    /**
     * Only mileage and travel time vary; the start is a valid /Date(ms)/ value, the end cannot be
     * parsed, and both points are empty objects.
     */
    private static VehicleTrip trip(long mileage, long travelTime) throws Exception {
        return new VehicleTrip("LHR-101", new JSONObject()
                .put("StartDateTime", "/Date(1796094000000)/").put("EndDateTime", "not a date")
                .put("Mileage", mileage).put("TravelTime", travelTime)
                .put("StartPoint", new JSONObject()).put("EndPoint", new JSONObject()));
    }

    @Test
    public void tripMileageAndTravelTimeReadAsTheScreensShowThem() throws Exception {
        // Below 1000 mileage shows in metres, while 2000 becomes 2 km.
        assertEquals("999 m", trip(999, 0).getMileageString());
        assertEquals("2 km", trip(2000, 0).getMileageString());
        // 3725 seconds is 1 h, 2 min, 5 s, giving 01:02:05; zero travel time and an unreadable end
        // time both give empty strings.
        assertEquals("01:02:05", trip(0, 3725).getTravelTimeString());
        assertEquals("", trip(0, 0).getTravelTimeString());
        assertEquals("", trip(0, 0).getEndTimeString());
    }

    @Test
    public void vehicleReadsItsPositionOnlyWithASpeed() throws Exception {
        // With no Speed key the position is not read: latitude stays 0.0 and speed -1, even though
        // LAT is present.
        Vehicle parked = new Vehicle(new JSONObject().put("Alias", "LEC-9012").put("LAT", "31.48"));
        assertEquals("0.0", parked.getLatitude());
        assertEquals(-1, parked.getSpeed());

        Vehicle moving = new Vehicle(new JSONObject().put("LAT", "31.48").put("Speed", 40)
                .put("RecordDateTime", "/Date(bad)/"));
        assertEquals("31.48", moving.getLatitude());
        // A /Date(...)/ value that cannot be parsed gives an empty string rather than an
        // exception.
        assertEquals("", moving.getRecordDateTimeString());
    }
}
