/*
 * Checks the fixed rules that other tests lean on, without running a press. It covers how
 * CrushMaterial classifies a block's default state, which items a crushed block yields, and how
 * PressBlockEntity formats a tonnage. It also covers how BodyStatePayload clamps and round-trips
 * its values, and how the Nbt readers fall back when a key is absent or holds another tag type.
 * Each test calls these static entry points directly and compares the results with literal values.
 */
package garvetia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_9129;

import host.Host;

/** The rules the jobs rest on: classification, drops, the gauge's numbers, the payload and NBT. */
class RulesTest {
    static { Hosted.HOST.getClass(); }

    /**
     * Classifies the named block's default state as if it stood in the shared host world at x
     * 5000, away from the positions where the other tests build. The single-argument
     * CrushMaterial.of used further down takes the state alone.
     */
    private static CrushMaterial of(String block) {
        class_2680 s = Host.block(block).method_9564();
        return CrushMaterial.of(s, Hosted.HOST.world, new class_2338(5000, 64, 0));
    }

    @Test
    void blocksAreClassifiedByKind() {
        assertEquals(CrushMaterial.Kind.REFUSED, of("air").kind);
        assertEquals(CrushMaterial.Kind.REFUSED, of("garvetia:hydraulic_press").kind);
        assertEquals(CrushMaterial.Kind.TNT, of("tnt").kind);
        assertEquals(250_000f, of("iron_block").forceScale);
        assertEquals(CrushMaterial.Kind.FOAM, of("white_wool").kind);
        assertEquals(12.5f, of("hay_block").forceScale);
        assertFalse(of("slime_block").honey);
        assertTrue(of("honey_block").honey);
        assertEquals(22, of("diamond_block").shards);
        assertTrue(of("obsidian").breaksPress);
        assertFalse(of("diamond_block").breaksPress);
        assertEquals(30, of("glass").shards);
        assertEquals(90e6f, of("stone").strength);
        // The single-argument form, with no world or position given, still classifies a
        // moving_piston state, and it comes out BRITTLE.
        assertEquals(CrushMaterial.Kind.BRITTLE, CrushMaterial.of(Host.block("moving_piston").method_9564()).kind);
    }

    /**
     * Turns each drop into its stack string of count and item id, so a whole list compares with
     * List.of. An empty list means the block yields nothing.
     */
    private static List<String> drops(String block) {
        class_2680 s = Host.block(block).method_9564();
        return CrushMaterial.drops(s, CrushMaterial.of(s)).stream().map(class_1799::toString).toList();
    }

    @Test
    void dropsFollowTheMaterial() {
        assertEquals(List.of("9 minecraft:diamond"), drops("diamond_block"));
        assertEquals(List.of("1 minecraft:cobblestone"), drops("stone"));
        assertEquals(List.of(), drops("glass"));
        // Obsidian, which the classification test marks as breaking the press, yields gravel
        // rather than itself. Iron_block drops itself, while wet_sponge drops a different block.
        assertEquals(List.of("1 minecraft:gravel"), drops("obsidian"));
        assertEquals(List.of("1 minecraft:iron_block"), drops("iron_block"));
        assertEquals(List.of("1 minecraft:sponge"), drops("wet_sponge"));
    }

    @Test
    void tonsAreShownWithOneDecimalOrGrouped() {
        // One decimal is kept with rounding, so 9.96 becomes 10.0. A value in the thousands, such
        // as 12345.6, rounds to the whole 12346 and splits off its thousands with a non-breaking
        // space (U+00A0).
        assertEquals("9.5", PressBlockEntity.tonsText(9.5f));
        assertEquals("10.0", PressBlockEntity.tonsText(9.96f));
        assertEquals("12\u00a0346", PressBlockEntity.tonsText(12345.6f));
    }

    @Test
    void thePayloadQuantizesAndRoundTrips() {
        // The expected numbers fit a scale of 256 per unit: 1.5 gives 384. 200 would give 51200
        // and -200 would give -51200, both outside the short range, so they clamp to
        // Short.MAX_VALUE and Short.MIN_VALUE.
        assertEquals(384, BodyStatePayload.quantize(1.5f));
        assertEquals(Short.MAX_VALUE, BodyStatePayload.quantize(200f));
        assertEquals(Short.MIN_VALUE, BodyStatePayload.quantize(-200f));
        // A negative ox and an oz of 1 << 20 (1048576) put values outside the short range through
        // the codec.
        BodyStatePayload p = new BodyStatePayload(300, -5, 70, 1 << 20, (byte) 3, (byte) 2, (byte) 8,
                new short[] {1, -2, 3}, new short[] {-4, 5, 6});
        class_9129 buf = new class_9129();
        BodyStatePayload.CODEC.encode(buf, p);
        BodyStatePayload q = BodyStatePayload.CODEC.decode(new class_9129(buf.toByteArray()));
        // The seven scalar fields are boxed into two lists so that one assertion compares them
        // all. The short arrays need assertArrayEquals, because equals on arrays compares
        // identity.
        assertEquals(List.of(p.id(), p.ox(), p.oy(), p.oz(), p.flags(), p.perAxis(), p.cellsPerBlock()),
                List.of(q.id(), q.ox(), q.oy(), q.oz(), q.flags(), q.perAxis(), q.cellsPerBlock()));
        assertArrayEquals(p.pos(), q.pos());
        assertArrayEquals(p.rest(), q.rest());
    }

    @Test
    void nbtReadersFallBackOnMissingOrOtherTypes() {
        class_2487 nbt = new class_2487();
        nbt.method_10548("F", 2.75f);
        nbt.method_10582("S", "true");
        nbt.method_10539("I", new int[] {1, 2});
        // A float tag read as an int gives 2 from 2.75, so a numeric tag of another type is
        // truncated rather than replaced by the default. A missing key gives the default 9.
        assertEquals(2, Nbt.getIntOr(nbt, "F", 9));
        assertEquals(9, Nbt.getIntOr(nbt, "missing", 9));
        // A string tag is not read as a boolean even when its text is true: whichever default is
        // passed comes back.
        assertTrue(Nbt.getBooleanOr(nbt, "S", true));
        assertFalse(Nbt.getBooleanOr(nbt, "S", false));
        // An int array does not satisfy a long-array read, which comes back empty, while the
        // int-array read of the same key succeeds.
        assertTrue(Nbt.getLongArray(nbt, "I").isEmpty());
        assertArrayEquals(new int[] {1, 2}, Nbt.getIntArray(nbt, "I").orElseThrow());
        // A float tag read as a string also falls back to the default.
        assertEquals("x", Nbt.getStringOr(nbt, "F", "x"));
    }
}
