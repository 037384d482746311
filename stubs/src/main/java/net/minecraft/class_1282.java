// Stand-in for net.minecraft.entity.damage.DamageSource (Minecraft 1.21.1), written for this project.
package net.minecraft;

public final class class_1282 {
    private final String type;
    private final class_243 position;

    public class_1282(String type, class_243 position) { this.type = type; this.position = position; }

    public boolean method_48789(class_6862<String> tag) { return tag.contains(type); }

    /**
     * Returns only the stored position; Minecraft's DamageSource falls back to its source entity's
     * position when none was stored.
     */
    public class_243 method_5510() { return position; }
}
