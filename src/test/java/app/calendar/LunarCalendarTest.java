/*
 * Checks the lunar calendar helpers in DateUtils and PickerLists, and the JSON date helpers in
 * DateUtils2, against fixed values. The checks cover solar-to-lunar conversion, the picker's month
 * and day name lists, leap months, and parsing names back to numbers.
 */
package app.calendar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LunarCalendarTest {

    @Test
    public void solarDatesConvertToLunarDates() {
        // Lunar dates come back as year-month-day with no zero padding; the lunar year can trail
        // the solar one, so solar 1901-1-1 is in lunar 1900.
        assertEquals("2023-1-1", DateUtils.toLunarDate(2023, 1, 22));
        assertEquals("2020-4-1", DateUtils.toLunarDate(2020, 5, 23)); // leap fourth month
        assertEquals("2023-12-30", DateUtils.toLunarDate(2024, 2, 9));
        assertEquals("1900-11-11", DateUtils.toLunarDate(1901, 1, 1));
        assertEquals("1999-11-25", DateUtils.toLunarDate(2000, 1, 1));
    }

    @Test
    public void dayListsFollowMonthLengthsAndLeapMonths() {
        // The day list holds one name per day of that lunar month, so its size is the month's
        // length.
        assertEquals(29, PickerLists.dayList(2023, "正月").size());
        assertEquals(30, PickerLists.dayList(2023, "腊月").size());
        assertEquals(29, PickerLists.dayList(2020, "闰四月").size());
        // Day names are indexed from zero, so index 9 is the tenth day.
        assertEquals("初十", PickerLists.dayList(2023, "正月").get(9));
        assertEquals("廿一", PickerLists.dayList(2023, "正月").get(20));
        assertEquals(4, DateUtils.leapMonth(2020));
        assertEquals(0, DateUtils.leapMonth(2021));
        // With 12 months and leap month 4, the leap fourth month comes right after the fourth
        // month, at index 4.
        assertEquals(4, PickerLists.monthList(12, 4, 0).indexOf("闰四月"));
    }

    @Test
    public void namesAndNumbersRoundTrip() {
        assertEquals(7, DateUtils.monthToNumber("七月"));
        assertEquals(7, DateUtils.monthToNumber("7"));
        // A leap-month name and an out-of-range number both map to 0.
        assertEquals(0, DateUtils.monthToNumber("闰四月"));
        assertEquals(0, DateUtils.monthToNumber("13"));
        assertEquals(21, DateUtils.dayToNumber(DateUtils.dayName(21)));
        // An unknown name and a day number of 32 both give -1.
        assertEquals(-1, DateUtils.dayToNumber("x"));
        assertEquals(-1, DateUtils.dayToNumber("32"));
        // In a year whose leap month is 5, the leap fifth month is the sixth entry.
        assertEquals(6, DateUtils.parseMonthIndex("闰五月", 5));
        // In a year with a leap fourth month each name finds its own place in the picker's list.
        java.util.ArrayList<String> months = PickerLists.monthList(12, 4, 0);
        for (int i = 0; i < months.size(); i++) {
            // The list index is zero-based and parseMonthIndex is one-based, so entry i maps to i
            // + 1.
            assertEquals(months.get(i), i + 1, DateUtils.parseMonthIndex(months.get(i), 4));
        }
    }

    @Test
    public void jsonDatesAreReadWhateverTheirOffset() {
        // The expected day is formatted from the millis alone, so neither an offset suffix nor its
        // absence may move the date.
        String day = DateUtils2.formatMillis(1700000000000L, "yyyy-MM-dd");
        assertEquals(day, DateUtils2.formatJsonDate("/Date(1700000000000+0800)/"));
        assertEquals(day, DateUtils2.formatJsonDate("/Date(1700000000000-0500)/"));
        assertEquals(day, DateUtils2.formatJsonDate("/Date(1700000000000)/"));
    }

    @Test
    public void clampedNowIsTodayWithinThePickersRange() {
        // The clamped value must equal the current time within 60000 ms, which holds only while
        // now lies inside the picker's range.
        assertEquals(System.currentTimeMillis(), DateUtils2.clampedNowMillis(), 60000);
    }
}
