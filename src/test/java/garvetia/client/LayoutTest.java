/*
 * Checks GarvetiaOptionsScreen.addToOptionsGrid on bare screens filled with a grid of 150 by 20
 * buttons. The columns start at width/2-155 and sit 160 apart, and the rows start at y 61 and sit
 * 24 apart. An added button starts a new row when the last row is full or the grid has one column.
 * A second addition shares that row, and the whole grid shifts up when a new row would cross the
 * footer.
 */
package garvetia.client;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.class_2561;
import net.minecraft.class_339;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import garvetia.Hosted;

/** The mod-button layout in a 150x20 grid: after the last row, or shifted up above the footer. */
class LayoutTest {
    static { Hosted.HOST.getClass(); }

    /**
     * For width 400 the left column sits at 400/2-155 = 45 and the right column at 205.
     */
    private static class_437 screen(int width, int height, int rows, boolean twoColumns) {
        class_437 s = new class_437(class_2561.method_43470("test")) {};
        s.field_22789 = width;
        s.field_22790 = height;
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < (twoColumns ? 2 : 1); c++)
                s.widgets().add(class_4185.of(width / 2 - 155 + c * 160, 61 + r * 24, 150, 20, class_2561.method_43470("b" + r + c), b -> {}));
        return s;
    }

    private static class_339 add(class_437 s, String label) {
        GarvetiaOptionsScreen.ModOptionsButton b = new GarvetiaOptionsScreen.ModOptionsButton(class_2561.method_43470(label), x -> {});
        GarvetiaOptionsScreen.addToOptionsGrid(s, b);
        return b;
    }

    @Test
    void aFullLastRowStartsANewRowAndOneColumnAlwaysDoes() {
        class_437 s = screen(400, 400, 2, true);
        class_339 b = add(s, "B");
        // Two full rows end at 85, so the new row is at 61 + 2 * 24 = 109, in the left column.
        assertEquals(61 + 2 * 24, b.method_46427());
        assertEquals(45, b.method_46426());
        // Adding A to the half-filled row puts A in the left cell at 45 and moves B to the right
        // cell at 205.
        class_339 a = add(s, "A");
        assertEquals(45, a.method_46426());
        assertEquals(205, b.method_46426());
        class_437 single = screen(400, 400, 2, false);
        // With a single column, even a new button starts its own row.
        assertEquals(61 + 2 * 24, add(single, "C").method_46427());
    }

    @Test
    void buttonsThatWouldReachTheFooterShiftTheGridUp() {
        class_437 s = screen(400, 160, 3, true);
        class_339 b = add(s, "B");
        // rows at 61, 85, 109: the new row at 133 would end at 157, past the footer at 127
        assertEquals(127 - 24, b.method_46427());
        // The shift is 133 - 103 = 30, and it moves the first row from 61 up to 31 as well.
        assertEquals(61 - 30, s.widgets().get(0).method_46427());
    }
}
