/*
 * Checks that BodyStatePayload frames reach the players near a crush body, and that the payload
 * codec guards its array length. The helper decodes every raw payload a player received and keeps
 * those carrying the body's id, in the order they were sent. A frame flagged FLAG_FULL carries
 * rest positions for every particle. Later frames carry only current positions with an empty rest
 * array, until the particle count changes.
 */
package garvetia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_9129;

import host.Host;

/** Job 13: body state reaches the players tracking the body, through the payload codec. */
class SyncTest {
    private static final Host HOST = Hosted.HOST;

    /**
     * sentPayloads holds raw bytes; each one is decoded through CODEC and then filtered down to a
     * single body id.
     */
    private static List<BodyStatePayload> received(class_3222 player, int id) {
        return player.sentPayloads.stream().map(b -> BodyStatePayload.CODEC.decode(new class_9129(b)))
                .filter(p -> p.id() == id).toList();
    }

    @Test
    void trackersGetFramesAndALateTrackerAFullOne() {
        class_3222 near = HOST.addPlayer(1002.5, 64, 0.5);
        // This player starts far enough from the body that the test expects it to receive no
        // frames until it moves close.
        class_3222 late = HOST.addPlayer(1500, 64, 0.5);
        CrushBody body = Hosted.body(new class_2338(1000, 64, 0), "iron_block");
        HOST.tick(5);
        List<BodyStatePayload> frames = received(near, body.method_5628());
        assertTrue(frames.size() >= 4);
        assertEquals(BodyStatePayload.FLAG_FULL, frames.get(0).flags() & BodyStatePayload.FLAG_FULL);
        // A full frame carries x, y and z for each particle, hence three shorts per particle in
        // rest.
        assertEquals(body.particleCount() * 3, frames.get(0).rest().length);
        BodyStatePayload last = frames.get(frames.size() - 1);
        assertEquals(0, last.rest().length);
        // Solver particle 0's y is expected at slot sid[0] in the sent pos array, stored in
        // quantized form.
        assertEquals(BodyStatePayload.quantize(body.solver.x[1]), last.pos()[body.solver.sid[0] * 3 + 1]);
        assertTrue(received(late, body.method_5628()).isEmpty());
        // Moving the late player next to the body makes its first frame a full one, like the first
        // frame the near player got.
        late.method_5814(1003.5, 64, 0.5);
        HOST.tick(1);
        BodyStatePayload first = received(late, body.method_5628()).get(0);
        assertEquals(body.particleCount() * 3, first.rest().length);
    }

    @Test
    void aFrameAfterParticlesAreDroppedCarriesRestPositions() {
        class_3222 near = HOST.addPlayer(1052.5, -60, 0.5);
        CrushBody body = Hosted.body(new class_2338(1050, -60, 0), "white_wool");
        HOST.tick(2);
        int n = body.particleCount();
        // Moving one particle's y to -20 leads to that particle being dropped. The next frame then
        // holds n-1 particles and carries fresh rest positions, while the frame before it still
        // had none.
        body.solver.x[1] = -20f;
        HOST.tick(1);
        List<BodyStatePayload> frames = received(near, body.method_5628());
        BodyStatePayload last = frames.get(frames.size() - 1);
        assertEquals((n - 1) * 3, last.pos().length);
        assertEquals((n - 1) * 3, last.rest().length);
        assertEquals(0, frames.get(frames.size() - 2).rest().length);
    }

    @Test
    void aTooLongPayloadIsRefused() {
        class_9129 buf = new class_9129();
        // The header fields are written by hand in the codec's order, followed by an array length
        // of MAX_PARTICLES * 3 + 1. No array data follows, and the length alone must be refused
        // with IllegalArgumentException.
        buf.method_10804(7).method_53002(0).method_53002(0).method_53002(0);
        buf.method_52997(0).method_52997(2).method_52997(8);
        buf.method_10804(BodyStatePayload.MAX_PARTICLES * 3 + 1);
        class_9129 in = new class_9129(buf.toByteArray());
        assertThrows(IllegalArgumentException.class, () -> BodyStatePayload.CODEC.decode(in));
    }
}
