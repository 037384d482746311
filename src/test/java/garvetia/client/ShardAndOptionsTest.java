/*
 * Covers client shard bursts and the mod's options screen. The burst helper lays a floor, puts a
 * block under a press, starts the press and ticks until a ShardBurst appears near that block, then
 * returns the client copy. The shard tests let the shards settle and check their resting height,
 * their drawn layers and their fade. The options test checks the place of the Garvetia... button
 * in the options grid, and that each option change is written to the config file.
 */
package garvetia.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2338;
import net.minecraft.class_339;
import net.minecraft.class_429;
import net.minecraft.class_7172;

import garvetia.Hosted;
import garvetia.PressBlockEntity;
import garvetia.ShardBurst;
import host.Host;
import host.Recording;

/** Jobs 24 and 27: the client's shards, and the options screens. */
class ShardAndOptionsTest {
    private static final Host HOST = Hosted.HOST;

    /** A burst of the block under a press at pos, over a wide floor depth blocks below the press. */
    private static ShardBurst burst(class_2338 pos, String block, String floor, int depth) {
        Hosted.watch(pos.method_10263(), pos.method_10264(), pos.method_10260());
        // a wide floor, so every shard lands on it
        for (int x = -12; x <= 12; x++) for (int z = -12; z <= 12; z++) Hosted.set(pos.offset(x, -depth, z), Host.block(floor));
        Hosted.set(pos.method_10087(1), Host.block(block));
        PressBlockEntity press = Hosted.press(pos, null);
        HOST.command("press start " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260());
        // Ticks one at a time, at most 200 times, until a burst exists near the pressed block. One
        // more tick follows before the client copy is looked up by id.
        for (int t = 0; t < 200 && Hosted.near(ShardBurst.class, pos.method_10087(1), 0.5).isEmpty(); t++) HOST.tick(1);
        HOST.tick(1);
        Hosted.untilIdle(press, 200);
        return (ShardBurst) HOST.clientWorld.method_8469(Hosted.near(ShardBurst.class, pos.method_10087(1), 0.5).get(0).method_5628());
    }

    /**
     * Horizontal extent of a vertex list in x; an empty list gives 0.
     */
    private static double spread(List<Recording.Vertex> vs) {
        return vs.stream().mapToDouble(v -> v.x).max().orElse(0) - vs.stream().mapToDouble(v -> v.x).min().orElse(0);
    }

    @Test
    void shardsFlyFallRestAndShrinkAway() {
        ShardBurst burst = burst(new class_2338(2700, 64, 0), "diamond_block", "stone", 2);
        ShardClient.Burst b = ShardClient.data(burst);
        assertEquals(burst.count(), b.shards.size());
        // A diamond block's shards are neither translucent nor glassy.
        assertFalse(b.translucent || b.glassy);
        HOST.tick(300);
        for (ShardClient.Shard s : b.shards) {
            // The floor is two blocks below the press at 64, so its top is at 63 and each shard
            // must rest within half a block above it. A py equal to y shows the shard has stopped
            // moving.
            assertTrue(s.y > 63 && s.y < 63.5, "shard at " + s.y);
            assertEquals(s.py, s.y);
        }
        String layer = "entity_cutout:minecraft:textures/atlas/blocks.png";
        List<Recording.Vertex> full = HOST.render(0.5f).drawnBy(layer, burst);
        // Each triangle is drawn as four vertices, so the vertex count is four times the total
        // triCount.
        assertEquals(b.shards.stream().mapToInt(s -> s.triCount).sum() * 4, full.size());
        // Brings the burst's age to 470. By then the shards draw over a narrower x spread, and 30
        // ticks later, at age 500, nothing is drawn.
        HOST.tick(500 - 30 - b.age);
        assertTrue(spread(HOST.render(0f).drawnBy(layer, burst)) < spread(full));
        HOST.tick(30);
        assertTrue(HOST.render(0f).drawnBy(layer, burst).isEmpty());

        // Ice gives glassy shards, drawn both from the block atlas and through glass_tint in
        // translucent layers.
        ShardBurst ice = burst(new class_2338(2740, 64, 0), "ice", "stone", 2);
        assertTrue(ShardClient.data(ice).glassy);
        Recording rec = HOST.render(0.5f);
        assertFalse(rec.drawnBy("entity_translucent:minecraft:textures/atlas/blocks.png", ice).isEmpty());
        assertFalse(rec.drawnBy("entity_translucent:garvetia:textures/entity/glass_tint.png", ice).isEmpty());
    }

    @Test
    void shardsLandOnSlabTopsThinnerThanOneTicksFall() {
        // slabs eight blocks under the burst: by then a shard falls farther in a tick than a slab is thick
        ShardBurst burst = burst(new class_2338(2780, 64, 0), "diamond_block", "stone_slab", 9);
        HOST.tick(300);
        for (ShardClient.Shard s : ShardClient.data(burst).shards) {
            // The slabs are at 64 - 9 = 55 and are half a block thick, so their tops are at 55.5
            // and the shards must rest within half a block above them.
            assertTrue(s.y > 55.5 && s.y < 56, "shard at " + s.y);
            assertEquals(s.py, s.y);
        }
    }

    @Test
    void theOptionsButtonOpensTheScreenWhoseChangesAreSaved() throws Exception {
        class_429 options = new class_429(null, HOST.client.field_1690);
        HOST.openScreen(options);
        // Opening the same screen twice must still leave exactly one button.
        HOST.openScreen(options);
        List<class_339> buttons = options.widgets().stream().filter(w -> w.method_25369().getString().equals("Garvetia...")).toList();
        assertEquals(1, buttons.size());
        class_339 button = buttons.get(0);
        // The last row is the largest y among the other 150-wide widgets. The button must share
        // that row, in the right column at width/2 + 5.
        int lastRow = options.widgets().stream().filter(w -> w != button && w.method_25368() == 150).mapToInt(class_339::method_46427).max().orElseThrow();
        assertEquals(lastRow, button.method_46427());
        assertEquals(options.field_22789 / 2 + 5, button.method_46426());
        // Re-initialising at width 600 still leaves one button, now at 600/2 + 5 = 305.
        options.init(HOST.client, 600, 300);
        assertEquals(1, options.widgets().stream().filter(w -> w.method_25369().getString().equals("Garvetia...")).count());
        class_339 resized = HOST.widget("Garvetia...");
        assertEquals(305, resized.method_46426());

        // Pressing the button opens GarvetiaOptionsScreen with six options, in the order that the
        // two arrays below follow.
        resized.press();
        GarvetiaOptionsScreen screen = assertInstanceOf(GarvetiaOptionsScreen.class, HOST.client.currentScreen);
        List<class_7172<?>> all = screen.body().options();
        assertEquals(6, all.size());
        Path file = FabricLoader.getInstance().getConfigDir().resolve("garvetia.properties");
        // crushSpeed is set as 30 and written as 0.3; the others are written as given.
        Object[] values = {false, 200_000, 30, false, false, 10};
        String[] saved = {"enabled=false", "maxTons=200000", "crushSpeed=0.3", "gauge=false", "pressBreaks=false", "cellsPerBlock=10"};
        try {
            for (int i = 0; i < 6; i++) {
                set(all.get(i), values[i]);
                // The file is read after every single change, so each setting must be saved at
                // once.
                assertTrue(Files.readString(file).contains(saved[i]), saved[i]);
            }
        } finally {
            // The reset and the closing of the screen run even if an assertion fails, so later
            // tests do not inherit these values.
            Hosted.resetConfig();
            HOST.openScreen(null);
        }
    }

    /**
     * With generics erased, the cast checks nothing at run time, so one loop can pass values of
     * mixed types.
     */
    @SuppressWarnings("unchecked")
    private static <T> void set(class_7172<T> option, Object value) { option.setValue((T) value); }
}
