/*
 * Checks how LocationUtils names the compass direction from one point to another and the sector of
 * a heading. It also checks how it turns a place's direction into a side relative to the way the
 * user faces.
 */
package app.location;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LocationUtilsTest {

    /** As LocationHelper announces a place: latitude first, then relative to where the user faces. */
    @Test
    public void placeDirectionIsCompassSectorAndSideOfTheUser() {
        double lat = 39.98;
        double lon = 116.31;
        // Moves of 0.01 degree north, east, south, and south plus west give the four expected
        // sectors.
        assertEquals("正北", LocationUtils.getCompassDirectionBetween(lat, lon, lat + 0.01, lon));
        assertEquals("正东", LocationUtils.getCompassDirectionBetween(lat, lon, lat, lon + 0.01));
        assertEquals("正南", LocationUtils.getCompassDirectionBetween(lat, lon, lat - 0.01, lon));
        assertEquals("西南", LocationUtils.getCompassDirectionBetween(lat, lon, lat - 0.01, lon - 0.01));

        // A heading of 95 degrees falls in the east sector.
        String facing = LocationUtils.getCompassSector(95f);
        assertEquals("正东", facing);
        // Facing east, north is on the left and west is behind.
        assertEquals("左边", LocationUtils.getRelativeDirection(facing, "正北"));
        assertEquals("后方", LocationUtils.getRelativeDirection(facing, "正西"));
    }
}
