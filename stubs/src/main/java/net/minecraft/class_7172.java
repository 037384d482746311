// Stand-in for net.minecraft.client.option.SimpleOption (Minecraft 1.21.1), written for this project: it
// keeps a value and calls its change callback when the value changes.
package net.minecraft;

import java.util.List;
import java.util.function.Consumer;

import com.mojang.serialization.Codec;

public final class class_7172<T> {
    private final String key;
    private final class_7277<T> tooltip;
    private final class_7303<T> valueText;
    private final class_7178<T> callbacks;
    private final Consumer<T> changeCallback;
    private T value;

    public class_7172(String key, class_7277<T> tooltip, class_7303<T> valueText, class_7178<T> callbacks, T defaultValue,
                      Consumer<T> changeCallback) {
        this.key = key;
        this.tooltip = tooltip;
        this.valueText = valueText;
        this.callbacks = callbacks;
        this.value = defaultValue;
        this.changeCallback = changeCallback;
    }

    public static class_7172<Boolean> method_41750(String key, class_7277<Boolean> tooltip, boolean defaultValue, Consumer<Boolean> changeCallback) {
        // The game's boolean callbacks carry Codec.BOOL, but this stub's codec is null.
        return new class_7172<>(key, tooltip, (caption, v) -> class_2561.method_43471(v ? "options.on" : "options.off"),
                new class_7173<>(List.of(false, true), null), defaultValue, changeCallback);
    }

    public static <T> class_7277<T> method_42717(class_2561 text) { return value -> text; }

    public void setValue(T v) {
        // The game logs an invalid value and falls back to the default, while this stub throws
        // instead.
        if (!callbacks.values().contains(v)) throw new IllegalArgumentException(v + " is not a value of " + key);
        if (v.equals(value)) return;
        value = v;
        changeCallback.accept(v);
    }

    /** Stand-in for SimpleOption.TooltipFactory. */
    @FunctionalInterface
    public interface class_7277<T> {
        class_2561 apply(T value);
    }

    /** Stand-in for SimpleOption.ValueTextGetter. */
    @FunctionalInterface
    public interface class_7303<T> {
        class_2561 toString(class_2561 optionText, T value);
    }

    /** Stand-in for SimpleOption.Callbacks. */
    public interface class_7178<T> {
        List<T> values();
    }

    /** Stand-in for SimpleOption.PotentialValuesBasedCallbacks. */
    public record class_7173<T>(List<T> values, Codec<T> codec) implements class_7178<T> {
    }
}
