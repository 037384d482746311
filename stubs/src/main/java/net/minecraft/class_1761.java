// Stand-in for net.minecraft.item.ItemGroup (Minecraft 1.21.1), written for this project.
package net.minecraft;

public final class class_1761 {
    private class_1761() {}

    /** Stand-in for ItemGroup.Entries. */
    public interface class_7704 {
        void method_45421(class_1935 item);
    }
}
