// Stand-in for net.minecraft.item.ItemStack (Minecraft 1.21.1), written for this project.
package net.minecraft;

public final class class_1799 {
    private final class_1792 item;
    /**
     * Fixed here; the game's ItemStack count can change.
     */
    private final int count;

    public class_1799(class_1935 item) { this(item, 1); }

    public class_1799(class_1935 item, int count) {
        this.item = item.method_8389();
        this.count = count;
    }

    public class_1792 getItem() { return item; }

    public int getCount() { return count; }

    public boolean method_7960() { return item == class_1802.field_8162 || count <= 0; }

    @Override public String toString() { return count + " " + item; }
}
