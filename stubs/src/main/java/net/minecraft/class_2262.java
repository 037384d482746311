// Stand-in for net.minecraft.command.argument.BlockPosArgumentType (Minecraft 1.21.1), written for this
// project: reads three whole numbers, x y z.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class class_2262 implements ArgumentType<class_2338> {
    public static class_2262 method_9698() { return new class_2262(); }

    /**
     * Reads plain integers only; the game's type also takes relative ~ and local ^ coordinates and
     * returns an unresolved position argument.
     */
    @Override public class_2338 parse(StringReader reader) throws CommandSyntaxException {
        int x = reader.readInt();
        int y = reader.readInt();
        int z = reader.readInt();
        return new class_2338(x, y, z);
    }

    public static class_2338 method_48299(CommandContext<class_2168> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, class_2338.class);
    }
}
