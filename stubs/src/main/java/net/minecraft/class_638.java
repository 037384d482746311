// Stand-in for net.minecraft.client.world.ClientWorld (Minecraft 1.21.1), written for this project: it
// sees the server world's blocks and holds client copies of entities and block entities.
package net.minecraft;

import java.util.Map;

public class class_638 extends class_1937 {
    public class_638(Map<Long, class_2680> blocks) { super(blocks); }

    @Override public boolean method_8608() { return true; }

    public void tickEntities() {
        for (class_1297 e : entityList()) {
            if (e.method_31481()) { entities.remove(e.method_5628()); continue; }
            e.method_22862();
            e.method_5773();
        }
    }
}
