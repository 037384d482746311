// Stand-in for net.minecraft.client.MinecraftClient (Minecraft 1.21.1), written for this project.
package net.minecraft;

import java.util.function.Function;

public class class_310 {
    private static class_310 instance;

    public class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    public class_437 currentScreen;
    public int width = 427, height = 240;
    private final class_1144 soundManager = new class_1144();
    private final class_324 blockColors = new class_324();
    private final class_776 blockRenderManager = new class_776();
    private final class_634 networkHandler = new class_634();

    public class_310() { instance = this; }

    public static class_310 method_1551() { return instance; }

    public class_1144 method_1483() { return soundManager; }

    /** The client plays on the host's own (integrated) server. */
    public boolean method_1496() { return true; }

    public class_634 method_1562() { return networkHandler; }

    public class_324 method_1505() { return blockColors; }

    public class_776 method_1541() { return blockRenderManager; }

    /**
     * The atlas id is ignored and every lookup goes to one static sprite method; the game uses the
     * named atlas.
     */
    public Function<class_2960, class_1058> method_1549(class_2960 atlas) { return class_1059::sprite; }

    public void method_1507(class_437 screen) {
        currentScreen = screen;
        if (screen != null) screen.init(this, width, height);
    }
}
