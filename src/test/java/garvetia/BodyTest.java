/*
 * Drives CrushBody through the shared Host: each test builds a body from a block on a stone floor
 * with Hosted.body, advances the world with HOST.tick, then checks the sleeping flag, the solver
 * arrays, drops, sounds or a save round trip. The class lowers GarvetiaConfig.cellsPerBlock to 6
 * before its first test and sets it back to 8 after its last, so that static setting is shared
 * with every other class run in the same host. Each test builds its scene at its own x coordinate
 * (800 to 980) so the 5x5 floors do not overlap.
 */
package garvetia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_3222;

import host.Host;

/** Jobs 10 to 12: a body's sleep, its interactions, and saving. */
class BodyTest {
    private static final Host HOST = Hosted.HOST;

    @BeforeAll
    static void coarse() { GarvetiaConfig.cellsPerBlock = 6; }

    @AfterAll
    static void back() { GarvetiaConfig.cellsPerBlock = 8; }

    /**
     * Ticks the whole world one tick at a time, for at most 200 ticks, and stops as soon as the
     * body's sleeping flag is set; if 200 ticks pass without it, the test fails with "body never
     * slept".
     */
    static void sleep(CrushBody b) {
        for (int t = 0; t < 200 && !b.sleeping; t++) HOST.tick(1);
        assertTrue(b.sleeping, "body never slept");
    }

    /**
     * True only when each of the first n*3 entries of solver.v is exactly zero; entries past that
     * index are not looked at.
     */
    static boolean still(CrushBody b) {
        for (int i = 0; i < b.solver.n * 3; i++) if (b.solver.v[i] != 0) return false;
        return true;
    }

    @Test
    void aBodySleepsWhenCalmAndWakesWhenItsBlocksChange() {
        CrushBody b = Hosted.body(new class_2338(800, 64, 0), "iron_block");
        sleep(b);
        assertTrue(still(b));
        // Stone placed at x 801 is in the block right beside the body at x 800, so one tick later
        // the body must no longer be sleeping.
        Hosted.set(new class_2338(801, 64, 0), Host.block("stone"));
        HOST.tick(1);
        assertFalse(b.sleeping);
    }

    @Test
    void particlesBelowTheFloorAreDroppedAndAnEmptyBodyDiscarded() {
        // Near the world floor (y -64): local y -20 lies below it.
        CrushBody b = Hosted.body(new class_2338(830, -60, 0), "iron_block");
        // One tick runs before saving, and the saved tag is then loaded twice below, each time
        // with different y values written into its X array.
        HOST.tick(1);
        class_2487 nbt = HOST.save(b);
        b.method_31472();
        // X holds three ints per particle, each the raw bits of a float, so n is the particle
        // count and index p*3+1 is the y entry written below.
        int[] xs = nbt.method_10561("X");
        int n = xs.length / 3;
        // The first n/2 particles, rounded down, are moved to y -20; with n = 9 that is 4 moved
        // and 5 kept, and 5 is the count asserted after loading.
        for (int p = 0; p < n / 2; p++) xs[p * 3 + 1] = Float.floatToRawIntBits(-20f);
        CrushBody half = (CrushBody) HOST.load(nbt, HOST.world);
        HOST.world.method_8649(half);
        HOST.tick(1);
        assertEquals(n - n / 2, half.particleCount());
        // Now every particle is moved below the floor, so the body loaded next has nothing left
        // and must meet the method_31481 check after one tick.
        for (int p = 0; p < n; p++) xs[p * 3 + 1] = Float.floatToRawIntBits(-20f);
        CrushBody none = (CrushBody) HOST.load(nbt, HOST.world);
        HOST.world.method_8649(none);
        HOST.tick(1);
        assertTrue(none.method_31481());
    }

    @Test
    void anAttackBreaksTheBodyWithDropsUnlessCreative() {
        CrushBody b = Hosted.body(new class_2338(860, 64, 0), "iron_block");
        HOST.tick(1);
        class_3222 player = HOST.addPlayer(862.5, 64, 0.5);
        // Drop and sound counts are noted first, so only what the attack adds is checked: exactly
        // one drop, the iron block's item, and a block.metal.break sound.
        int drops = HOST.world.drops.size(), sounds = HOST.world.sounds.size();
        HOST.attack(player, b);
        assertTrue(b.method_31481());
        assertEquals(drops + 1, HOST.world.drops.size());
        class_1799 stack = HOST.world.drops.get(drops).stack();
        assertSame(Host.block("iron_block").method_8389(), stack.getItem());
        assertTrue(HOST.world.sounds.subList(sounds, HOST.world.sounds.size()).stream()
                .anyMatch(s -> s.sound().id().method_12832().equals("block.metal.break")));
        CrushBody other = Hosted.body(new class_2338(860, 64, 4), "iron_block");
        HOST.tick(1);
        // With field_7477 set on the attacker, the second body is still removed, but no new drop
        // may appear, so the count stays at drops + 1.
        player.method_31549().field_7477 = true;
        HOST.attack(player, other);
        assertTrue(other.method_31481());
        assertEquals(drops + 1, HOST.world.drops.size());
    }

    @Test
    void anExplosionPushesAGelBodyOnly() {
        CrushBody gel = Hosted.body(new class_2338(900, 64, 0), "slime_block");
        CrushBody solid = Hosted.body(new class_2338(900, 64, 6), "iron_block");
        sleep(gel);
        sleep(solid);
        // The blast at z 3.5 lies between the gel body at z 0 and the iron body at z 6; afterwards
        // the gel body is awake with some nonzero solver.v entry, and the iron body is still
        // asleep with every entry zero.
        HOST.world.method_8437(null, 900.5, 64.5, 3.5, 4, class_1937.class_7867.TNT);
        assertFalse(gel.sleeping);
        assertFalse(still(gel));
        assertTrue(solid.sleeping);
        assertTrue(still(solid));
    }

    @Test
    void aBodySavesAndLoads() {
        CrushBody b = Hosted.body(new class_2338(940, 64, 0), "white_wool");
        sleep(b);
        // The body is saved only after it sleeps, so the copy must also load as sleeping, with the
        // same source, ox, oy and oz.
        CrushBody copy = (CrushBody) HOST.load(HOST.save(b), HOST.world);
        assertSame(b.source(), copy.source());
        assertEquals(b.ox, copy.ox);
        assertEquals(b.oy, copy.oy);
        assertEquals(b.oz, copy.oz);
        assertTrue(copy.sleeping);
        // Arrays.copyOf trims x and R to their first n*3 entries, so anything stored past that
        // length is not compared.
        assertArrayEquals(java.util.Arrays.copyOf(b.solver.x, b.solver.n * 3), java.util.Arrays.copyOf(copy.solver.x, copy.solver.n * 3));
        assertArrayEquals(java.util.Arrays.copyOf(b.solver.R, b.solver.n * 3), java.util.Arrays.copyOf(copy.solver.R, copy.solver.n * 3));
    }

    @Test
    void aRunningPressLoadsOnTheServerAsARetraction() {
        class_2338 pos = new class_2338(980, 64, 0);
        PressBlockEntity press = Hosted.press(pos, null);
        HOST.command("press start 980 64 0");
        HOST.tick(10);
        // The press is saved 10 ticks into a stroke started by the command, then its block is
        // replaced with air and a new press before the tag is loaded into it; the loaded press
        // must be in phase UP with the saved ext and stroke.
        class_2487 saved = HOST.save(press);
        Hosted.set(pos, Host.block("air"));
        Hosted.set(pos, GarvetiaMod.PRESS);
        PressBlockEntity loaded = (PressBlockEntity) HOST.loadBlockEntity(pos, saved);
        assertEquals(PressBlockEntity.Phase.UP, loaded.phase());
        assertEquals(press.ext(), loaded.ext());
        assertEquals(press.stroke, loaded.stroke);
    }
}
