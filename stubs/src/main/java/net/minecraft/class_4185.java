// Stand-in for net.minecraft.client.gui.widget.ButtonWidget (Minecraft 1.21.1), written for this project.
package net.minecraft;

public class class_4185 extends class_339 {
    public static final class_7841 field_40754 = text -> text;

    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7841 narration) {
        super(x, y, width, height, message);
        // The narration argument is dropped; the game's button keeps it to build its narration
        // text.
        this.onPress = onPress;
    }

    public static class_4185 of(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        return new class_4185(x, y, width, height, message, onPress, field_40754);
    }

    @Override public void press() { onPress.onPress(this); }

    /** Stand-in for ButtonWidget.PressAction. */
    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** Stand-in for ButtonWidget.NarrationSupplier. */
    @FunctionalInterface
    public interface class_7841 {
        class_2561 createNarrationMessage(class_2561 message);
    }
}
