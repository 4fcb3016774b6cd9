package common.utils;

import static org.junit.Assert.assertArrayEquals;

import java.util.Locale;

import org.junit.Test;

/** The track screen asks the server for a day by these bounds; the month it keeps is 1-based. */
public class TimeUtilTest {
    @Test
    public void dayBoundsAreTheWholeSelectedDayInPlainDigits() {
        Locale saved = Locale.getDefault();
        try {
            // A locale with its own digits must not change the strings sent to the server.
            Locale.setDefault(new Locale("ar", "EG"));
            assertArrayEquals(new String[]{"2024-03-01 00:00:00", "2024-03-01 23:59:59"},
                    TimeUtil.getDayStartAndEndTime(2024, 3, 1));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
