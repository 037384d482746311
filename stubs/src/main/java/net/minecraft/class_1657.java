// Stand-in for net.minecraft.entity.player.PlayerEntity (Minecraft 1.21.1), written for this project.
// Messages sent to the player are kept in a list.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1657 extends class_1297 {
    public record Message(class_2561 text, boolean overlay) {}

    private final class_1656 abilities = new class_1656();
    public final List<Message> messages = new ArrayList<>();

    protected class_1657(class_1299<?> type, class_1937 world) { super(type, world); }

    public class_1656 method_31549() { return abilities; }

    public void method_7353(class_2561 text, boolean overlay) { messages.add(new Message(text, overlay)); }

    @Override protected void method_5693(class_2945.class_9222 builder) {}
    @Override protected void method_5652(class_2487 nbt) {}
    @Override protected void method_5749(class_2487 nbt) {}
}
