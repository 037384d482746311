// Stand-in for net.minecraft.client.texture.SpriteAtlasTexture (Minecraft 1.21.1), written for this
// project: a 1024 x 1024 block atlas of 16-pixel cells, one per texture id in the order first asked for.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_1059 {
    private class_1059() {}

    public static final class_2960 field_5275 = class_2960.method_60656("textures/atlas/blocks.png");
    private static final Map<class_2960, class_1058> SPRITES = new LinkedHashMap<>();

    public static synchronized class_1058 sprite(class_2960 id) {
        return SPRITES.computeIfAbsent(id, k -> {
            int cell = SPRITES.size(), col = cell % 64, row = cell / 64;
            return new class_1058(k, col / 64f, (col + 1) / 64f, row / 64f, (row + 1) / 64f);
        });
    }
}
