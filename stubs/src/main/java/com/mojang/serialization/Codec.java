// Stand-in for DFU's Codec (not the real library): encodes a value into a data format.
package com.mojang.serialization;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
}
