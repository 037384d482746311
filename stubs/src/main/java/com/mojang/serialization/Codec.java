// Stand-in for DataFixerUpper's com.mojang.serialization.Codec, written for this project: a value
// read from and written to text.
package com.mojang.serialization;

import java.util.function.Function;

public record Codec<A>(Function<String, A> parse, Function<A, String> write) {
    public static final Codec<Integer> INT = new Codec<>(Integer::valueOf, String::valueOf);
}
