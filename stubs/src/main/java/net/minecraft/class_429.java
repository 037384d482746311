// Stand-in for net.minecraft.client.gui.screen.option.OptionsScreen (Minecraft 1.21.1), written for this
// project: the header's row (FOV slider and Online..., 150x20, above the grid at y 61), five vanilla
// 150x20 buttons in a two-column grid, and Done in the footer.
package net.minecraft;

public class class_429 extends class_437 {
    private static final String[] BUTTONS = { "skinCustomisation", "sounds", "video", "controls", "language" };
    private final class_437 parent;

    public class_429(class_437 parent, class_315 options) {
        super(class_2561.method_43471("options.title"));
        this.parent = parent;
    }

    @Override protected void method_25426() {
        widgets().add(class_4185.of(field_22789 / 2 - 155, 33, 150, 20, class_2561.method_43471("options.fov"), b -> {}));
        widgets().add(class_4185.of(field_22789 / 2 + 5, 33, 150, 20, class_2561.method_43471("options.online"), b -> {}));
        int top = field_22790 / 6 + 42;
        for (int i = 0; i < BUTTONS.length; i++)
            widgets().add(class_4185.of(field_22789 / 2 - 155 + (i % 2) * 160, top + (i / 2) * 24, 150, 20,
                    class_2561.method_43471("options." + BUTTONS[i]), b -> {}));
        widgets().add(class_4185.of(field_22789 / 2 - 100, field_22790 - 27, 200, 20, class_2561.method_43471("gui.done"),
                b -> field_22787.method_1507(parent)));
    }
}
