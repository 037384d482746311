/*
 * Runs full press strokes against different target blocks and checks what the stroke leaves: a
 * flattened CrushBody, a dried sponge, a ShardBurst with drops, primed TNT, an untouched refused
 * block, or a press that breaks or gives up. The cycle helper builds each scene at its own
 * coordinates, adds a player 3 blocks east and reads back the messages sent during the stroke as
 * translation keys. cellsPerBlock is 6 while this class runs and is set back to 8 afterwards. One
 * test switches GarvetiaConfig.pressBreaks off and turns it back on in a finally block, so a
 * failed assertion cannot leave it off for later tests.
 */
package garvetia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_1541;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

import host.Host;

/** Jobs 5 to 9: what the plate does to each kind of block under it. */
class CycleTest {
    private static final Host HOST = Hosted.HOST;

    @BeforeAll
    static void coarse() { GarvetiaConfig.cellsPerBlock = 6; }

    @AfterAll
    static void back() { GarvetiaConfig.cellsPerBlock = 8; }

    /** Runs one cycle on the target; returns the player 3 blocks away that saw it. */
    private static class_3222 cycle(class_2338 pos, class_2248 target, int max) {
        PressBlockEntity press = Hosted.press(pos, target);
        class_3222 player = HOST.addPlayer(pos.method_10263() + 3.5, pos.method_10264(), pos.method_10260() + 0.5);
        HOST.command("press start " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260());
        // untilIdle returns the number of ticks used, or max + 1 if the press never settles; a
        // press that needs exactly max ticks also returns max and fails this check.
        assertTrue(Hosted.untilIdle(press, max) < max, "press did not come back to idle");
        return player;
    }

    @Test
    void plasticFoamAndGelBlocksAreCrushedIntoBodies() {
        String[] targets = {"iron_block", "white_wool", "slime_block"};
        for (int i = 0; i < targets.length; i++) {
            // Each target gets its own press, 40 blocks apart along x; exactly one body must lie
            // within one block of the emptied target position, with method_17940 of its fullBounds
            // below 1.
            class_2338 pos = new class_2338(400 + 40 * i, 64, 0);
            class_3222 player = cycle(pos, Host.block(targets[i]), 600);
            List<CrushBody> bodies = Hosted.near(CrushBody.class, pos.method_10087(1), 1);
            assertEquals(1, bodies.size(), targets[i]);
            CrushBody body = bodies.get(0);
            assertSame(Host.block(targets[i]), body.source().method_26204());
            assertTrue(body.fullBounds().method_17940() < 1, targets[i] + " not flattened");
            assertTrue(HOST.block(pos.method_10087(1)).method_26215());
            List<String> keys = Hosted.keys(player);
            // The player must have received garvetia.gauge at some point and garvetia.peak as the
            // very last message.
            assertTrue(keys.contains("garvetia.gauge"), targets[i]);
            assertEquals("garvetia.peak", keys.get(keys.size() - 1), targets[i]);
        }
    }

    @Test
    void aSqueezedWetSpongeDries() {
        class_2338 pos = new class_2338(520, 64, 0);
        cycle(pos, Host.block("wet_sponge"), 600);
        // The body left by a wet sponge has sponge, not wet_sponge, as its source block.
        assertSame(Host.block("sponge"), Hosted.near(CrushBody.class, pos.method_10087(1), 1).get(0).source().method_26204());
    }

    @Test
    void aDiamondBlockShatters() {
        class_2338 pos = new class_2338(560, 64, 0);
        // Drops are counted first, so exactly one new drop must appear, a stack of 9 of
        // class_1802.field_8477, along with one ShardBurst near the emptied target.
        int drops = HOST.world.drops.size();
        class_3222 player = cycle(pos, Host.block("diamond_block"), 400);
        assertTrue(HOST.block(pos.method_10087(1)).method_26215());
        assertEquals(1, Hosted.near(ShardBurst.class, pos.method_10087(1), 0.5).size());
        List<class_1937.Drop> dropped = HOST.world.drops.subList(drops, HOST.world.drops.size());
        assertEquals(1, dropped.size());
        assertSame(class_1802.field_8477, dropped.get(0).stack().getItem());
        assertEquals(9, dropped.get(0).stack().getCount());
        assertTrue(Hosted.keys(player).contains("garvetia.burst"));
    }

    @Test
    void tntIsPrimedWithAThreeTickFuseAndExplodes() {
        class_2338 pos = new class_2338(600, 64, 0);
        Hosted.press(pos, Host.block("tnt"));
        int explosions = HOST.world.explosions.size();
        HOST.command("press start 600 64 0");
        HOST.tick(1);
        List<class_1541> tnt = Hosted.near(class_1541.class, pos.method_10087(1), 0.5);
        assertEquals(1, tnt.size());
        // Primed after the world's entities were ticked, it counts its fuse down from the next tick.
        HOST.tick(2);
        assertFalse(tnt.get(0).method_31481());
        assertEquals(explosions, HOST.world.explosions.size());
        // Primed at the end of the first tick, it lasts through the next two and is gone, with one
        // new explosion, on the third.
        HOST.tick(1);
        assertTrue(tnt.get(0).method_31481());
        assertEquals(explosions + 1, HOST.world.explosions.size());
    }

    @Test
    void aBlockEntityAFluidOrAPartBlockIsRefused() {
        class_2248[] targets = {GarvetiaMod.PRESS, Host.block("water"), Host.block("stone_slab")};
        for (int i = 0; i < targets.length; i++) {
            class_2338 pos = new class_2338(640 + 10 * i, 64, 30);
            PressBlockEntity press = Hosted.press(pos, targets[i]);
            class_3222 player = HOST.addPlayer(pos.method_10263() + 3.5, 64, 30.5);
            // Each of the three targets sits at z 30; the press must be in HOLD after one tick and
            // send garvetia.refused, be in UP after HOLD_TICKS more ticks, and leave the target
            // block unchanged.
            HOST.command("press start " + pos.method_10263() + " 64 30");
            HOST.tick(1);
            assertEquals(PressBlockEntity.Phase.HOLD, press.phase(), targets[i].toString());
            assertTrue(Hosted.keys(player).contains("garvetia.refused"), targets[i].toString());
            HOST.tick(PressBlockEntity.HOLD_TICKS);
            assertEquals(PressBlockEntity.Phase.UP, press.phase());
            Hosted.untilIdle(press, 100);
            assertSame(targets[i], HOST.block(pos.method_10087(1)).method_26204());
        }
    }

    @Test
    void aBlockTooStrongBreaksThePressOrMakesItGiveUp() {
        class_2338 pos = new class_2338(680, 64, 0);
        int drops = HOST.world.drops.size(), explosions = HOST.world.explosions.size();
        // With pressBreaks on, obsidian leaves the press position empty, two ShardBursts across
        // the press and target positions, one explosion, a first drop of class_1802.field_8620 and
        // a last drop of count 4.
        class_3222 player = cycle(pos, Host.block("obsidian"), 200);
        assertTrue(HOST.block(pos).method_26215());
        assertEquals(2, Hosted.near(ShardBurst.class, pos, 0.5).size() + Hosted.near(ShardBurst.class, pos.method_10087(1), 0.5).size());
        assertEquals(explosions + 1, HOST.world.explosions.size());
        assertEquals(4, HOST.world.drops.get(HOST.world.drops.size() - 1).stack().getCount());
        assertSame(class_1802.field_8620, HOST.world.drops.get(drops).stack().getItem());
        assertTrue(Hosted.keys(player).contains("garvetia.broke"));

        // With pressBreaks off, the same obsidian gets up to 400 ticks; the player receives
        // garvetia.gave_up and the obsidian is still in place.
        GarvetiaConfig.pressBreaks = false;
        try {
            class_2338 other = new class_2338(720, 64, 0);
            class_3222 watcher = cycle(other, Host.block("obsidian"), 400);
            assertTrue(Hosted.keys(watcher).contains("garvetia.gave_up"));
            assertSame(Host.block("obsidian"), HOST.block(other.method_10087(1)).method_26204());
        } finally {
            GarvetiaConfig.pressBreaks = true;
        }
    }
}
