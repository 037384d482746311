// Stand-in for net.minecraft.server.command.ServerCommandSource (Minecraft 1.21.1), written for this
// project: a permission level, a world, and the feedback and errors it was sent.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class class_2168 {
    private final int level;
    private final class_3218 world;
    public final List<String> output = new ArrayList<>();

    public class_2168(int level, class_3218 world) { this.level = level; this.world = world; }

    public boolean method_9259(int required) { return level >= required; }

    public class_3218 method_9225() { return world; }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcast) { output.add(feedback.get().getString()); }

    public void method_9213(class_2561 error) { output.add(error.getString()); }
}
