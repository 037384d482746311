// Host-only part of the stand-in (not part of Minecraft's API): the README's start. It starts the host,
// whose loader calls the mod's entrypoints, then sets one small scene through the host's calls: a press
// over an iron block, a redstone block placed beside it, ticks until the press is idle again, and
// /press info on it.
package host;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2338;

public final class Example {
    private Example() {}

    public static void main(String[] args) {
        Host host = Host.start(Path.of(args.length > 0 ? args[0] : "run"));
        class_2338 press = new class_2338(0, 64, 0);
        host.setBlock(press.method_10087(2), Host.block("stone").method_9564());
        host.setBlock(press.method_10087(1), Host.block("iron_block").method_9564());
        host.setBlock(press, Host.block("garvetia:hydraulic_press").method_9564());
        host.addPlayer(3.5, 64, 0.5);
        host.setBlock(new class_2338(1, 64, 0), Host.block("redstone_block").method_9564());
        String info = "";
        for (int t = 0; t < 2000 && !info.contains("phase=IDLE"); t += 10) {
            host.tick(10);
            List<String> out = host.command("press info 0 64 0");
            info = String.join("\n", out);
        }
        System.out.println("/press info 0 64 0 -> " + info);
        System.out.println("/press bodies -> " + String.join("\n", host.command("press bodies")));
    }
}
