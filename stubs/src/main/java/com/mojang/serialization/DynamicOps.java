// Stand-in for DFU's DynamicOps (not the real library): builds values of one data format (e.g. NBT).
package com.mojang.serialization;

public interface DynamicOps<T> {
    T createString(String value);
}
