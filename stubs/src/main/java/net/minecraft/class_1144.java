// Stand-in for net.minecraft.client.sound.SoundManager (Minecraft 1.21.1), written for this project: keeps
// the playing instances, ticks the tickable ones each client tick and drops them when done; a plain
// instance plays once and is dropped on the next tick.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    private final List<class_1113> playing = new ArrayList<>();

    public void method_4873(class_1113 sound) {
        if (sound instanceof class_1117 t && t.method_4793()) return;
        playing.add(sound);
    }

    public boolean method_4877(class_1113 sound) { return playing.contains(sound); }

    public List<class_1113> playing() { return List.copyOf(playing); }

    public void tick() {
        for (class_1113 s : List.copyOf(playing)) {
            if (s instanceof class_1117 t) {
                if (!t.method_4793()) t.method_16896();
                if (t.method_4793()) playing.remove(s);
            } else {
                playing.remove(s);
            }
        }
    }
}
