// Stand-in for net.minecraft.client.gui.screen.option.GameOptionsScreen (Minecraft 1.21.1), written for this project.
package net.minecraft;

public abstract class class_4667 extends class_437 {
    protected final class_437 parent;
    protected final class_315 options;
    protected class_353 field_51824;

    public class_4667(class_437 parent, class_315 options, class_2561 title) {
        super(title);
        this.parent = parent;
        this.options = options;
    }

    @Override protected void method_25426() {
        field_51824 = new class_353();
        method_60325();
        // Unlike the game, init builds no header and adds no option list widget.
        widgets().add(class_4185.of(field_22789 / 2 - 100, field_22790 - 27, 200, 20, class_2561.method_43471("gui.done"),
                b -> field_22787.method_1507(parent)));
    }

    protected abstract void method_60325();

    public class_353 body() { return field_51824; }
}
