// Stand-in for net.minecraft.client.gui.widget.ClickableWidget (Minecraft 1.21.1), written for this
// project. Widget's members sit here.
package net.minecraft;

public abstract class class_339 {
    private int x, y;
    /**
     * Width, height and message are final here, but the game's widget can change them through
     * setWidth and setMessage.
     */
    private final int width, height;
    private final class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public int method_46426() { return x; }
    public int method_46427() { return y; }
    public int method_25368() { return width; }
    public int method_25364() { return height; }
    public void method_46419(int y) { this.y = y; }
    public void method_48229(int x, int y) { this.x = x; this.y = y; }
    public class_2561 method_25369() { return message; }

    /** A click on the widget. */
    public abstract void press();

    @Override public String toString() { return "'" + message.getString() + "' at " + x + "," + y + " " + width + "x" + height; }
}
