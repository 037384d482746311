package garvetia;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1657;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_5250;

import host.Host;

/** The one host every test shares (it starts the mod through its loader), and scene helpers. */
public final class Hosted {
    public static final Host HOST = start();

    private static Host start() {
        try {
            Files.deleteIfExists(Path.of("target/test-run/config/garvetia.properties"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Host.start(Path.of("target/test-run"));
    }

    /** Back to the default settings (a file without keys), then no file, as at the start. */
    public static void resetConfig() throws IOException {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("garvetia.properties");
        Files.writeString(file, "");
        GarvetiaConfig.load();
        Files.delete(file);
    }

    private Hosted() {}

    public static void set(class_2338 pos, class_2248 block) { HOST.setBlock(pos, block.method_9564()); }

    /** A press at pos, over the given target block on a 5x5 stone floor (null: nothing below). */
    public static PressBlockEntity press(class_2338 pos, class_2248 target) {
        if (target != null) {
            for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) set(pos.offset(x, -2, z), Host.block("stone"));
            set(pos.method_10087(1), target);
        }
        set(pos, GarvetiaMod.PRESS);
        return (PressBlockEntity) HOST.world.method_8321(pos);
    }

    /** A body made from the block at pos, on a stone floor. */
    public static CrushBody body(class_2338 pos, String block) {
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) set(pos.offset(x, -1, z), Host.block("stone"));
        net.minecraft.class_2680 state = Host.block(block).method_9564();
        return CrushBody.fromBlock(HOST.world, pos, state, CrushMaterial.of(state));
    }

    /** Moves the client's player beside the spot, so the client tracks what happens there. */
    public static void watch(int x, int y, int z) {
        HOST.clientPlayer().method_5814(x + 3.5, y, z + 0.5);
    }

    /** Ticks until the press is idle (at most max ticks); returns the ticks taken. */
    public static int untilIdle(PressBlockEntity press, int max) {
        int t = 0;
        while (press.phase() != PressBlockEntity.Phase.IDLE && t++ < max) HOST.tick(1);
        return t;
    }

    /** Translation keys of the lines the player was sent. */
    public static List<String> keys(class_1657 player) {
        List<String> out = new ArrayList<>();
        for (class_1657.Message m : player.messages) out.add(m.text() instanceof class_5250 t ? t.key() : m.text().getString());
        return out;
    }

    public static <T> List<T> near(Class<T> type, class_2338 pos, double reach) {
        return HOST.world.method_18467(type.asSubclass(net.minecraft.class_1297.class), new class_238(pos.method_10263(), pos.method_10264(),
                pos.method_10260(), pos.method_10263() + 1, pos.method_10264() + 1, pos.method_10260() + 1).method_1014(reach))
                .stream().map(type::cast).toList();
    }
}
