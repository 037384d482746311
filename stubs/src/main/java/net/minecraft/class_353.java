// Stand-in for net.minecraft.client.gui.widget.OptionListWidget (Minecraft 1.21.1), written for this project.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_353 {
    private final List<class_7172<?>> options = new ArrayList<>();

    /**
     * Options are only recorded; the game's list builds a row of widgets for each.
     */
    public void method_20406(class_7172<?> option) { options.add(option); }

    public void method_20408(class_7172<?>... options) { this.options.addAll(List.of(options)); }

    public List<class_7172<?>> options() { return options; }
}
