package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Code values count from 1 in declaration order: their position is value - 1, 0 (no value)
 * matches no case, and values(n) lists an enum of n constants.
 */
public class EventCodeMapperTest {

    @Test
    public void positionsValuesAndComparisons() {
        // CameraSettings.getModelCategory: raw categories 1..4 sit at positions 0..3.
        assertEquals(0, EventCodeMapper.ordinal(1));
        assertEquals(3, EventCodeMapper.toIndex(4));
        // CCLiveStreamActivity: raw service 4 (Facebook) is service type 3.
        assertEquals(3, EventCodeMapper.toServiceType(4));
        assertEquals(-1, EventCodeMapper.ordinal(0));

        assertArrayEquals(new int[]{1, 2, 3}, EventCodeMapper.values(3));
        assertEquals(31, EventCodeMapper.codes(31).length);

        assertTrue(EventCodeMapper.matches(5, 5));
        assertFalse(EventCodeMapper.isSame(5, 4));
        assertEquals("a\n\nb", EventCodeMapper.concat("a", "\n\n").append("b").toString());
    }
}
