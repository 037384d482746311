/*
 * Runs a press in the shared host world and checks what starts it: power arriving from a
 * neighbouring redstone block, or a player's use. Starts are counted from the MOTOR_START sounds
 * that the world records at the press's centre, so each test places its press at its own x to keep
 * the counts apart.
 */
package garvetia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.class_2338;
import net.minecraft.class_3222;

import host.Host;

/** Jobs 3 and 4: a rising redstone edge or a player's use starts the press. */
class StartTest {
    private static final Host HOST = Hosted.HOST;

    /**
     * Counts only the sounds centred on this press's x and z (block coordinate plus 0.5), since
     * the world's sound list holds the sounds of every test.
     */
    private long motorStarts(class_2338 pos) {
        return HOST.world.sounds.stream().filter(s -> s.sound() == GarvetiaMod.MOTOR_START
                && s.pos().field_1352 == pos.method_10263() + 0.5 && s.pos().field_1350 == pos.method_10260() + 0.5).count();
    }

    @Test
    void redstoneStartsOnTheRisingEdgeOnly() {
        class_2338 pos = new class_2338(300, 64, 0);
        PressBlockEntity press = Hosted.press(pos, null);
        Hosted.set(pos.offset(1, 0, 0), Host.block("redstone_block"));
        assertEquals(PressBlockEntity.Phase.DOWN, press.phase());
        assertEquals(1, motorStarts(pos));
        // Waits for the stroke to finish; a result under 400 means the press reached IDLE within
        // the limit.
        assertTrue(Hosted.untilIdle(press, 400) < 400);
        // Changing another neighbour while power stays on must not start a new stroke, since the
        // power has not risen again.
        Hosted.set(pos.offset(0, 0, 1), Host.block("stone"));
        HOST.tick(2);
        assertEquals(PressBlockEntity.Phase.IDLE, press.phase());
        assertEquals(1, motorStarts(pos));
        // Removing the power is a falling edge: POWERED clears, the press stays idle and the start
        // count stays at one.
        Hosted.set(pos.offset(1, 0, 0), Host.block("air"));
        assertFalse(HOST.block(pos).method_11654(PressBlock.POWERED));
        assertEquals(PressBlockEntity.Phase.IDLE, press.phase());
        assertEquals(1, motorStarts(pos));
    }

    @Test
    void useStartsThePressUnlessDisabled() {
        class_2338 pos = new class_2338(330, 64, 0);
        PressBlockEntity press = Hosted.press(pos, null);
        class_3222 player = HOST.addPlayer(331.5, 64, 0.5);
        // The finally block restores the shared flag even if use throws, so later tests see the
        // press enabled.
        GarvetiaConfig.enabled = false;
        try {
            HOST.use(player, pos);
        } finally {
            GarvetiaConfig.enabled = true;
        }
        assertEquals(PressBlockEntity.Phase.IDLE, press.phase());
        // The refusal arrives as the garvetia.disabled key, shown as an overlay message, and the
        // press does not leave IDLE.
        assertEquals("garvetia.disabled", Hosted.keys(player).get(Hosted.keys(player).size() - 1));
        assertTrue(player.messages.get(player.messages.size() - 1).overlay());
        HOST.use(player, pos);
        assertEquals(PressBlockEntity.Phase.DOWN, press.phase());
        Hosted.untilIdle(press, 400);
    }
}
