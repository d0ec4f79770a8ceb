/*
 * Checks that PatternCodec.encode and decode are exact inverses on lists of PatternView cells,
 * including cells beyond a 3x3 grid, and that different cells get different encodings.
 */
package com.calvenix.applock.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class PatternCodecTest {

    @Test
    public void decodeGivesBackTheEncodedPattern() {
        List<PatternView.Cell> pattern = Arrays.asList(PatternView.Cell.of(0, 0), PatternView.Cell.of(1, 1),
                PatternView.Cell.of(2, 2), PatternView.Cell.of(2, 1));
        // Equality goes by list order, so decode must also keep the order in which the cells were
        // drawn.
        assertEquals(pattern, PatternCodec.decode(PatternCodec.encode(pattern)));

        // Larger grids (pattern size 4 and up) keep their cells apart.
        List<PatternView.Cell> wide = Arrays.asList(PatternView.Cell.of(0, 3), PatternView.Cell.of(5, 5));
        assertEquals(wide, PatternCodec.decode(PatternCodec.encode(wide)));
        // A codec that packed a cell as row*3+col would give 3 for both (0,3) and (1,0); this
        // check makes sure the two stay apart.
        assertNotEquals(PatternCodec.encode(Arrays.asList(PatternView.Cell.of(0, 3))),
                PatternCodec.encode(Arrays.asList(PatternView.Cell.of(1, 0))));
    }
}
