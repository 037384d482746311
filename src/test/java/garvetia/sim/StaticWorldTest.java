package garvetia.sim;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The broadphase the solver collides particles with. */
class StaticWorldTest {
    private static StaticWorld world(float[]... boxes) {
        StaticWorld w = new StaticWorld();
        w.begin(-2, -2, -2, 3, 3, 3);
        for (float[] b : boxes) w.addBox(b[0], b[1], b[2], b[3], b[4], b[5], (byte) 0);
        w.finish();
        return w;
    }

    @Test
    void findIsStrictlyInsideAndPushOutTakesTheShallowestFreeFace() {
        StaticWorld w = world(new float[] {0, 0, 0, 1, 1, 1});
        assertEquals(0, w.find(0.5f, 0.5f, 0.5f));
        assertEquals(-1, w.find(0.5f, 1f, 0.5f));
        float[] p = {0.5f, 0.9f, 0.4f};
        assertEquals(3, w.pushOut(p, 0));
        assertEquals(1.001f, p[1], 1e-6f);
        assertEquals(-1, w.pushOut(new float[] {2.5f, 2.5f, 2.5f}, 0));
    }

    @Test
    void aShallowerFaceLeadingIntoAnotherBoxIsSkipped() {
        // just above the bottom of a wide slab that lies on another: the way down is shallower
        // but leads into the lower box, so the particle leaves through the top
        StaticWorld w = world(new float[] {-1, 0, -1, 2, 1, 2}, new float[] {-1, -1, -1, 2, 0, 2});
        float[] p = {0.5f, 0.1f, 0.5f};
        assertEquals(3, w.pushOut(p, 0));
        assertEquals(1.001f, p[1], 1e-6f);
    }

    @Test
    void aBoxBlockedOnEverySideIsLeftFromTheBoxAboveIt() {
        // the particle steps up into the box on top and leaves that box sideways at its height
        StaticWorld w = world(new float[] {0, 0, 0, 1, 1, 1}, new float[] {-1, 0, 0, 0, 1, 1},
                new float[] {1, 0, 0, 2, 1, 1}, new float[] {0, -1, 0, 1, 0, 1}, new float[] {0, 1, 0, 1, 2, 1},
                new float[] {0, 0, -1, 1, 1, 0}, new float[] {0, 0, 1, 1, 1, 2});
        float[] p = {0.3f, 0.5f, 0.5f};
        assertEquals(0, w.pushOut(p, 0));
        assertEquals(1.001f, p[1], 1e-6f);
        assertFalse(w.solid(p[0], p[1], p[2]));
    }
}
