/*
 * Checks the client-side copy of crush bodies in the host's client world. The copy's particle data
 * mirrors the server body, frames that arrive before their entity exists are held for a limited
 * time, and the renderer draws bodies into the expected layers. Tests build bodies in the server
 * world, tick the host so that payloads travel, and then look up the client entity by the same id.
 * cellsPerBlock is lowered to 6 for this class and set back to 8 afterwards.
 */
package garvetia.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_238;
import net.minecraft.class_2338;

import garvetia.BodyStatePayload;
import garvetia.CrushBody;
import garvetia.GarvetiaConfig;
import garvetia.GarvetiaMod;
import garvetia.Hosted;
import host.Host;
import host.Recording;

/** Jobs 21 to 23: the client's copy of a body follows the server's and is drawn. */
class BodyMirrorTest {
    private static final Host HOST = Hosted.HOST;
    private static final String BLOCK_CUTOUT = "entity_cutout:minecraft:textures/atlas/blocks.png";

    @BeforeAll
    static void coarse() { GarvetiaConfig.cellsPerBlock = 6; }

    @AfterAll
    static void back() { GarvetiaConfig.cellsPerBlock = 8; }

    /**
     * The client copy is looked up in clientWorld by the server body's id. The cast fails if that
     * id holds an entity of another type.
     */
    static CrushBody copy(CrushBody body) { return (CrushBody) HOST.clientWorld.method_8469(body.method_5628()); }


    /**
     * Vertical extent of a vertex list, the maximum y minus the minimum y; an empty list gives 0.
     */
    static double height(List<Recording.Vertex> vs) {
        return vs.stream().mapToDouble(v -> v.y).max().orElse(0) - vs.stream().mapToDouble(v -> v.y).min().orElse(0);
    }

    @Test
    void theClientCopyFollowsTheServerBody() {
        Hosted.watch(2000, 64, 0);
        CrushBody body = Hosted.body(new class_2338(2000, 64, 0), "white_wool");
        HOST.tick(3);
        CrushBody copy = copy(body);
        BodyClient.Data d = BodyClient.data(copy);
        assertEquals(body.particleCount(), d.n);
        class_238 a = body.method_5829(), b = copy.method_5829();
        assertEquals(a.field_1322, b.field_1322, 0.01);
        assertEquals(a.field_1325, b.field_1325, 0.01);
        // Before startTick, the interpolation factor reads 0 even at partial tick 1. After it,
        // partial ticks 1 and 0 map to factors 1 and 0.
        assertEquals(0f, BodyClient.alpha(d, 1f));
        BodyClient.startTick();
        assertEquals(1f, BodyClient.alpha(d, 1f));
        assertEquals(0f, BodyClient.alpha(d, 0f));
    }

    @Test
    void aPayloadForAnUnseenBodyWaitsUpTo100Ticks() {
        // A frame for id -77 arrives while no entity has that id. It holds two particles at 0 and
        // 256 on each axis, which at 256 per unit are 0 and 1 block.
        BodyStatePayload p = new BodyStatePayload(-77, 2100, 64, 0, BodyStatePayload.FLAG_FULL, (byte) 2, (byte) 8,
                new short[] {0, 0, 0, 256, 256, 256}, new short[] {0, 0, 0, 256, 256, 256});
        BodyClient.accept(HOST.client, p);
        HOST.tick(50);
        // The body is added after 50 ticks, which is within the wait, so its first tick picks up
        // the held frame and gets two particles.
        CrushBody late = (CrushBody) GarvetiaMod.BODY.method_5883(HOST.clientWorld);
        late.setId(-77);
        HOST.clientWorld.method_8649(late);
        HOST.tick(1);
        assertEquals(2, BodyClient.data(late).n);
        // a newer frame reaching the body before its first tick wins over the waiting one
        BodyClient.accept(HOST.client, new BodyStatePayload(-79, 2100, 64, 0, BodyStatePayload.FLAG_FULL, (byte) 2,
                (byte) 8, new short[] {0, 0, 0, 256, 256, 256}, new short[] {0, 0, 0, 256, 256, 256}));
        CrushBody early = (CrushBody) GarvetiaMod.BODY.method_5883(HOST.clientWorld);
        early.setId(-79);
        HOST.clientWorld.method_8649(early);
        // This frame for -79 is not full and carries no rest. Its 512s become 2 in cur, while rest
        // keeps the full frame's 256, that is 1.
        BodyClient.accept(HOST.client, new BodyStatePayload(-79, 2100, 64, 0, (byte) 0, (byte) 2, (byte) 8,
                new short[] {0, 0, 0, 512, 512, 512}, new short[0]));
        HOST.tick(1);
        assertEquals(2f, BodyClient.data(early).cur[3]);
        assertEquals(1f, BodyClient.data(early).rest[3]);
        // A frame for -78 is left waiting for 101 ticks before its body appears, and the body
        // added afterwards gets no data.
        BodyClient.accept(HOST.client, new BodyStatePayload(-78, 2100, 64, 0, (byte) 0, (byte) 2, (byte) 8, new short[3], new short[0]));
        HOST.tick(101);
        CrushBody never = (CrushBody) GarvetiaMod.BODY.method_5883(HOST.clientWorld);
        never.setId(-78);
        HOST.clientWorld.method_8649(never);
        HOST.tick(1);
        assertNull(BodyClient.data(never));
    }

    @Test
    void aCrushedSolidBodyIsDrawnFromItsParticles() {
        Hosted.watch(2200, 64, 0);
        class_2338 pos = new class_2338(2200, 64, 0);
        garvetia.PressBlockEntity press = Hosted.press(pos, Host.block("iron_block"));
        // The command starts the press over the iron block, and the body used here is the one
        // found within one block of that spot.
        HOST.command("press start 2200 64 0");
        HOST.tick(3);
        CrushBody body = copy(Hosted.near(CrushBody.class, pos.method_10087(1), 1).get(0));
        List<Recording.Vertex> before = HOST.render(0.5f).drawnBy(BLOCK_CUTOUT, body);
        Hosted.untilIdle(press, 600);
        HOST.tick(2);
        List<Recording.Vertex> after = HOST.render(0.5f).drawnBy(BLOCK_CUTOUT, body);
        // Faces are drawn as four vertices each, so a nonzero count that is a multiple of 4 means
        // whole quads.
        assertTrue(before.size() > 0 && before.size() % 4 == 0);
        // Crushing must flatten the drawn shape by more than 0.2 blocks; the message shows both
        // heights if it does not.
        assertTrue(height(after) < height(before) - 0.2, height(before) + " -> " + height(after));
        // Every vertex of the crushed body must still sample inside the iron_block sprite's UV
        // bounds and carry the packed light value from class_765.method_23687(0, 15).
        net.minecraft.class_1058 sprite = net.minecraft.class_1059.sprite(net.minecraft.class_2960.method_60656("block/iron_block"));
        for (Recording.Vertex v : after) {
            assertTrue(v.u >= sprite.minU() && v.u <= sprite.maxU() && v.v >= sprite.minV() && v.v <= sprite.maxV(), v.toString());
            assertEquals(net.minecraft.class_765.method_23687(0, 15), v.light);
        }
        // An ice body is drawn in the translucent block-atlas layer instead of the cutout one.
        CrushBody ice = Hosted.body(new class_2338(2210, 64, 0), "ice");
        HOST.tick(3);
        assertFalse(HOST.render(0.5f).drawnBy("entity_translucent:minecraft:textures/atlas/blocks.png", copy(ice)).isEmpty());
    }

    @Test
    void gelBodiesAreDrawnThroughTheirGelTextures() {
        Hosted.watch(2300, 64, 0);
        // Slime and honey bodies are drawn through their own gel textures in translucent layers
        // rather than from the block atlas. The honey body sits at its own z.
        CrushBody slime = Hosted.body(new class_2338(2300, 64, 0), "slime_block");
        CrushBody honey = Hosted.body(new class_2338(2300, 64, 8), "honey_block");
        HOST.tick(3);
        Recording rec = HOST.render(0.5f);
        assertFalse(rec.drawnBy("entity_translucent:garvetia:textures/entity/slime_gel.png", copy(slime)).isEmpty());
        assertFalse(rec.drawnBy("entity_translucent:garvetia:textures/entity/honey_gel.png", copy(honey)).isEmpty());
    }
}
