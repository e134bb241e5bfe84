// Stand-in for Forge's ITag (not the real Forge): the values of one tag.
package net.minecraftforge.registries.tags;

import java.util.stream.Stream;

public interface ITag<V> extends Iterable<V> {
    int size();

    Stream<V> stream();
}
