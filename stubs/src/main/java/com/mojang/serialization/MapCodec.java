// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec, written for this project: it only
// keeps the factory a block's codec builds its block with.
package com.mojang.serialization;

import java.util.function.Function;

public class MapCodec<A> {
    private final Function<?, A> factory;

    public MapCodec(Function<?, A> factory) { this.factory = factory; }
}
