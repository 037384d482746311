/*
 * Checks the client side of a press. The plate mesh is drawn at the extension that PressRenderer
 * interpolates from synced state. A PressLoopSound plays while the press runs and stops once the
 * press is idle or removed. Each test starts the press with the press start command, ticks the
 * host, and inspects the press block entity's client copy.
 */
package garvetia.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.class_2338;

import garvetia.Hosted;
import garvetia.PressBlockEntity;
import host.Host;
import host.Recording;

/** Jobs 25 and 26: the plate drawn at the synced extension, and the pump loop. */
class PressClientTest {
    private static final Host HOST = Hosted.HOST;
    private static final String LAYER = "entity_cutout:minecraft:textures/atlas/blocks.png";

    /**
     * Lowest vertex y; it throws on an empty list.
     */
    private static double bottom(List<Recording.Vertex> vs) { return vs.stream().mapToDouble(v -> v.y).min().orElseThrow(); }

    @Test
    void thePlateIsDrawnAtTheInterpolatedExtension() {
        class_2338 pos = new class_2338(2500, 64, 0);
        Hosted.watch(2500, 64, 0);
        Hosted.press(pos, null);
        HOST.tick(1);
        PressBlockEntity copy = (PressBlockEntity) HOST.clientWorld.method_8321(pos);
        List<Recording.Vertex> idle = HOST.render(0.5f).drawnBy(LAYER, copy);
        // An idle press draws 24 vertices (six quads), the lowest 0.002 below the press's y of 64.
        // While running, it draws 48, and the bottom drops by the extension.
        assertEquals(24, idle.size());
        assertEquals(64 - 0.002, bottom(idle), 1e-4);
        HOST.command("press start 2500 64 0");
        HOST.tick(20);
        // The extension is read at the same partial tick of 0.5 used for rendering, so the drawn
        // bottom must match it to within 1e-4.
        float ext = PressRenderer.ext(copy, 0.5f);
        assertTrue(ext > 0.4f);
        List<Recording.Vertex> down = HOST.render(0.5f).drawnBy(LAYER, copy);
        assertEquals(48, down.size());
        assertEquals(64 - ext - 0.002, bottom(down), 1e-4);
        Hosted.untilIdle((PressBlockEntity) HOST.world.method_8321(pos), 400);
        HOST.tick(2);
        List<Recording.Vertex> rest = HOST.render(0.5f).drawnBy(LAYER, copy);
        // After the stroke and two more ticks, the plate returns to its idle height and vertex
        // count.
        assertEquals(bottom(idle), bottom(rest), 1e-6);
        assertEquals(24, rest.size());
    }

    /**
     * Collects every PressLoopSound the sound manager is playing, from any press.
     */
    private static List<PressLoopSound> loops() {
        return HOST.client.method_1483().playing().stream().filter(s -> s instanceof PressLoopSound).map(s -> (PressLoopSound) s).toList();
    }

    @Test
    void oneLoopPlaysWhileThePressRunsAndStopsAfter() {
        class_2338 pos = new class_2338(2540, 64, 0);
        Hosted.watch(2540, 64, 0);
        Hosted.press(pos, null);
        HOST.command("press start 2540 64 0");
        HOST.tick(1);
        PressBlockEntity copy = (PressBlockEntity) HOST.clientWorld.method_8321(pos);
        assertInstanceOf(PressLoopSound.class, copy.clientSound);
        PressLoopSound loop = (PressLoopSound) copy.clientSound;
        HOST.tick(20);
        // The press's current sound is playing, and it is the only loop playing at all.
        assertEquals(List.of(loop), loops().stream().filter(s -> s == copy.clientSound).toList());
        assertEquals(1, loops().size());
        assertTrue(loop.getVolume() > 0.4f);
        Hosted.untilIdle((PressBlockEntity) HOST.world.method_8321(pos), 400);
        // Thirteen ticks after idle, the loop reports method_4793 as true and no loop remains.
        HOST.tick(13);
        assertTrue(loop.method_4793());
        assertTrue(loops().isEmpty());

        HOST.command("press start 2540 64 0");
        HOST.tick(2);
        Object second = copy.clientSound;
        // A second start makes a new sound object rather than reusing the finished one.
        assertNotSame(loop, second);
        // Removing the press block ends that second sound too.
        Hosted.set(pos, Host.block("air"));
        HOST.tick(1);
        assertTrue(((PressLoopSound) second).method_4793());
    }
}
