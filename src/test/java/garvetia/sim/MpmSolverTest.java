package garvetia.sim;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

/** The solver's mover coupling, which the press reads its force from. */
class MpmSolverTest {
    @Test
    void aMoverTouchesNoMassWhereNoParticleIsLeft() {
        // two blocks on a floor; the one at x 0 is taken away after a step, and a mover that
        // stands where it was must find nothing there
        StaticWorld w = new StaticWorld();
        w.begin(-2, -2, -2, 7, 3, 3);
        w.addBox(-2, -1, -2, 8, 0, 4, (byte) 0);
        w.finish();
        MpmSolver s = new MpmSolver(new MpmMaterial(), 4, 2);
        s.fillBox(0, 0, 0, 1, 1, 1, 1);
        s.fillBox(4, 0, 0, 5, 1, 1, 2);
        s.step(w, List.of());
        boolean[] keep = new boolean[s.n];
        for (int p = 0; p < s.n; p++) keep[p] = s.x[p * 3] > 2f;
        s.compact(keep);
        Mover m = new Mover().set(0, 0, 0, 1, 1, 1, 0, 0, 0);
        s.step(w, List.of(m));
        assertEquals(0.0, m.touchedMass);
        assertEquals(0.0, m.impulseY);
    }
}
