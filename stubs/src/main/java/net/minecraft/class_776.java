// Stand-in for net.minecraft.client.render.block.BlockRenderManager (Minecraft 1.21.1), written for this
// project: every block's model is a cube textured with block/<its path>.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Map;

public class class_776 {
    private final Map<class_2680, class_1087> models = new IdentityHashMap<>();

    public class_1087 method_3349(class_2680 state) {
        return models.computeIfAbsent(state, s -> {
            class_2960 id = class_7923.field_41175.getId(s.method_26204());
            class_1058 sprite = class_1059.sprite(class_2960.method_60655(id.getNamespace(), "block/" + id.method_12832()));
            return new class_1087(sprite, s.method_26215());
        });
    }
}
