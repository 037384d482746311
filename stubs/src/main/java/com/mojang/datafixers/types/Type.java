// Stand-in for DataFixerUpper's com.mojang.datafixers.types.Type, written for this project (the mod
// passes none).
package com.mojang.datafixers.types;

public interface Type<A> {
}
