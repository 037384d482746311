// Stand-in for net.minecraft.nbt.NbtHelper (Minecraft 1.21.1), written for this project.
package net.minecraft;

public final class class_2512 {
    private class_2512() {}

    /** {Name: block id, Properties: {property: value}} */
    public static class_2487 method_10686(class_2680 state) {
        class_2487 out = new class_2487();
        out.method_10582("Name", class_7923.field_41175.getId(state.method_26204()).toString());
        if (!state.values().isEmpty()) {
            class_2487 props = new class_2487();
            state.values().forEach((p, v) -> props.method_10582(p.name(), v.toString()));
            out.method_10566("Properties", props);
        }
        return out;
    }

    public static class_2680 method_10681(class_7871<class_2248> blocks, class_2487 nbt) {
        String name = nbt.method_10558("Name");
        int colon = name.indexOf(':');
        class_2960 id = colon < 0 ? class_2960.method_60656(name)
                : class_2960.method_60655(name.substring(0, colon), name.substring(colon + 1));
        class_2248 block = blocks.lookup(id).orElse(null);
        if (block == null) return class_2246.field_10124.method_9564();
        class_2680 state = block.method_9564();
        class_2487 props = nbt.method_10562("Properties");
        for (class_2769<?> p : state.values().keySet())
            if (props.method_10573(p.name(), 8)) state = state.withParsed(p, props.method_10558(p.name()));
        return state;
    }
}
