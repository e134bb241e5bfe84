// Stand-in for Minecraft's HolderSet (not the real game): an ordered set of registry entries.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    int size();

    /**
     * Gives a Named set with a null tag key; the game returns a keyless direct set.
     */
    static <T> HolderSet<T> direct(List<Holder<T>> contents) {
        return new Named<>(null, contents);
    }

    class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private final List<Holder<T>> contents;

        public Named(TagKey<T> key, List<Holder<T>> contents) {
            this.key = key;
            this.contents = new ArrayList<>(contents);
        }

        public TagKey<T> key() {
            return key;
        }

        @Override
        public int size() {
            return contents.size();
        }

        @Override
        public Iterator<Holder<T>> iterator() {
            return contents.iterator();
        }
    }
}
