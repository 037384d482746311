// Stand-in for net.minecraft.nbt.NbtList (Minecraft 1.21.1), written for this project.
package net.minecraft;

import java.util.ArrayList;

public class class_2499 extends ArrayList<class_2520> implements class_2520 {
    @Override public byte getType() { return 9; }

    public class_2487 method_10602(int i) {
        return i >= 0 && i < size() && get(i) instanceof class_2487 c ? c : new class_2487();
    }
}
