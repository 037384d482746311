// Stand-in for net.minecraft.client.gui.screen.option.OptionsScreen (Minecraft 1.21.1), written for this
// project: five vanilla 150x20 buttons in a two-column grid, and Done in the footer.
package net.minecraft;

public class class_429 extends class_437 {
    private static final String[] BUTTONS = { "skinCustomisation", "sounds", "video", "controls", "language" };
    private final class_437 parent;

    public class_429(class_437 parent, class_315 options) {
        super(class_2561.method_43471("options.title"));
        this.parent = parent;
    }

    @Override protected void method_25426() {
        int top = field_22790 / 6 + 42;
        for (int i = 0; i < BUTTONS.length; i++)
            widgets().add(class_4185.of(field_22789 / 2 - 155 + (i % 2) * 160, top + (i / 2) * 24, 150, 20,
                    class_2561.method_43471("options." + BUTTONS[i]), b -> {}));
        widgets().add(class_4185.of(field_22789 / 2 - 100, field_22790 - 27, 200, 20, class_2561.method_43471("gui.done"),
                b -> field_22787.method_1507(parent)));
    }
}
