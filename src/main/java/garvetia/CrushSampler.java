/*
 * Rebuilds the collision input for one CrushBody before each solver step, in coordinates relative
 * to the body's ox, oy and oz. gather() clears the body's movers and adds one mover for each
 * active press whose plate overlaps the body. It then fills body.world with boxes taken from block
 * shapes in a bounded region around the body. shouldWake() and hash() serve sleeping bodies:
 * hash() fingerprints the block states around the body, and a body wakes when a press is active
 * over it or that fingerprint no longer matches the one stored when it fell asleep.
 */
package garvetia;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3726;

import garvetia.sim.Mover;
import garvetia.sim.MpmSolver;
import garvetia.sim.StaticWorld;

/** Builds the static block colliders and press movers for one body's local region. */
final class CrushSampler {
    private CrushSampler() {}

    static void gather(class_3218 level, CrushBody body) {
        MpmSolver solver = body.solver;
        StaticWorld world = body.world;

        // Both lists are refilled from scratch on each call and grow together, because tickBody
        // pairs them by index.
        body.movers.clear();
        body.moverPresses.clear();

        // Local block range: body bounds plus a speed-dependent margin, widened to cover
        // any press plates near the body so they can shove it.
        float[] bb = solver.bounds();
        // Example: x bounds 0 to 2 with a reach of 1.0 give x0 = floor(-1) = -1 and x1 = floor(3)
        // = 3.
        float reach = solver.currentMaxSpeed() * MpmSolver.TICK + 2.5f * solver.dx + 0.75f;
        int x0 = (int) Math.floor(bb[0] - reach), y0 = (int) Math.floor(bb[1] - reach), z0 = (int) Math.floor(bb[2] - reach);
        int x1 = (int) Math.floor(bb[3] + reach), y1 = (int) Math.floor(bb[4] + reach), z1 = (int) Math.floor(bb[5] + reach);

        // The body's world-space box grown by half a block, used only to choose which presses to
        // include.
        class_238 worldBox = new class_238(body.ox + bb[0] - 0.5, body.oy + bb[1] - 0.5, body.oz + bb[2] - 0.5,
                body.ox + bb[3] + 0.5, body.oy + bb[4] + 0.5, body.oz + bb[5] + 0.5);
        for (PressBlockEntity press : CrushWorld.presses(level)) {
            // Removed, idle or non-overlapping presses add no mover.
            if (press.method_11015() || press.phase() == PressBlockEntity.Phase.IDLE || !press.plateBox().method_994(worldBox)) continue;
            class_2338 p = press.method_11016();
            // Plate footprint: 2x2 centred on the press column, in body-local coordinates.
            float lx0 = (float) (p.method_10263() - body.ox + 0.5 - PressBlockEntity.PLATE_HALF), lx1 = (float) (p.method_10263() - body.ox + 0.5 + PressBlockEntity.PLATE_HALF);
            float lz0 = (float) (p.method_10260() - body.oz + 0.5 - PressBlockEntity.PLATE_HALF), lz1 = (float) (p.method_10260() - body.oz + 0.5 + PressBlockEntity.PLATE_HALF);
            float ly0 = (float) (press.plateBottom0   - body.oy);
            // A slab PLATE_T thick over the plate footprint, moving with velocity (0, plateDy, 0).
            Mover mover = new Mover().set(lx0, ly0, lz0, lx1, ly0 + PressBlockEntity.PLATE_T, lz1, 0, press.plateDy, 0);
            mover.press = true;
            body.movers.add(mover);
            body.moverPresses.add(press);
            // The sampled region grows one block past the plate on x and z and to one block above
            // its top, so blocks around the plate get colliders too.
            x0 = Math.min(x0, (int) Math.floor(lx0) - 1); x1 = Math.max(x1, (int) Math.floor(lx1) + 1);
            z0 = Math.min(z0, (int) Math.floor(lz0) - 1); z1 = Math.max(z1, (int) Math.floor(lz1) + 1);
            y1 = Math.max(y1, (int) Math.floor(ly0 + PressBlockEntity.PLATE_T) + 1);
        }

        // Clamp the sampled region and build box colliders.
        x1 = Math.min(x1, x0 + 32); y1 = Math.min(y1, y0 + 24); z1 = Math.min(z1, z0 + 32);
        world.begin(x0, y0, z0, x1, y1, z1);
        int minY = level.method_31607();
        class_2338.class_2339 mp = new class_2338.class_2339();

        for (int cx = x0; cx <= x1; cx++) for (int cy = y0; cy <= y1; cy++) for (int cz = z0; cz <= z1; cz++) {
            int wy = body.oy + cy;
            // Cells below the level's minimum y become solid unit boxes, so the region has a floor
            // there.
            if (wy < minY) { world.addBox(cx, cy, cz, cx + 1, cy + 1, cz + 1, (byte) 0); continue; }
            mp.method_10103(body.ox + cx, wy, body.oz + cz);
            class_2680 state = level.method_8320(mp);
            // Air and one specific block are skipped without reading a shape.
            if (state.method_26215() || state.method_27852(class_2246.field_10008)) continue;
            class_265 shape = state.method_26194(level, mp, class_3726.method_16194());
            if (shape.method_1110()) continue;
            // Same two blocks that of() classifies as gel; STICKY marks their colliders.
            boolean gel = state.method_27852(class_2246.field_10030) || state.method_27852(class_2246.field_21211);
            byte flag = gel ? StaticWorld.STICKY : 0;
            // Each part of a composite shape becomes its own box, shifted by the cell offset.
            for (class_238 b : shape.method_1090())
                world.addBox((float) (cx + b.field_1323), (float) (cy + b.field_1322), (float) (cz + b.field_1321),
                             (float) (cx + b.field_1320), (float) (cy + b.field_1325), (float) (cz + b.field_1324), flag);
        }
        // Closes the begin() call above; every addBox call has to fall between the two.
        world.finish();
    }

    /** Asleep-tick check: an active press nearby, or the surrounding block states changed. */
    static boolean shouldWake(class_3218 level, CrushBody body) {
        // The 0.3 margin lets a plate that only reaches a slightly enlarged box still count as
        // nearby.
        class_238 box = body.fullBounds().method_1014(0.3);
        for (PressBlockEntity press : CrushWorld.presses(level))
            if (!press.method_11015() && press.phase() != PressBlockEntity.Phase.IDLE && press.plateBox().method_994(box))
                return true;
        // Without an active press, any change in the hashed block states wakes the body.
        return hash(level, body) != body.worldHash;
    }

    static long hash(class_3218 level, CrushBody body) {
        // Uses body.bounds, not solver.bounds, widened by one whole block on each side: x bounds
        // 0.2 to 1.8 scan cells -1 to 2.
        float[] bb = body.bounds;
        int x0 = (int) Math.floor(bb[0]) - 1, y0 = (int) Math.floor(bb[1]) - 1, z0 = (int) Math.floor(bb[2]) - 1;
        int x1 = (int) Math.floor(bb[3]) + 1, y1 = (int) Math.floor(bb[4]) + 1, z1 = (int) Math.floor(bb[5]) + 1;
        long h = 1125899906842597L;
        class_2338.class_2339 mp = new class_2338.class_2339();
        for (int cx = x0; cx <= x1; cx++) for (int cy = y0; cy <= y1; cy++) for (int cz = z0; cz <= z1; cz++) {
            mp.method_10103(body.ox + cx, body.oy + cy, body.oz + cz);
            // Folds the identity hash of each state object with the 31 multiplier in a fixed x, y,
            // z order, so the same state instances in the same cells give the same value.
            h = 31L * h + System.identityHashCode(level.method_8320(mp));
        }
        return h;
    }
}
