// Stand-in for Minecraft's CollectionTag (not the real game): an NBT tag that is a list of tags.
package net.minecraft.nbt;

import java.util.AbstractList;

public abstract class CollectionTag<T extends Tag> extends AbstractList<T> implements Tag {
    protected CollectionTag() {
    }

    // Type id of the elements (0 while empty).
    public abstract byte getElementType();
}
