package garvetia;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_5250;

import host.Host;

/** The one host every test shares (it starts the mod through its loader), and scene helpers. */
public final class Hosted {
    public static final Host HOST = Host.start(Path.of("target/test-run"));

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
