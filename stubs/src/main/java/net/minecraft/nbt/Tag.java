// Stand-in for Minecraft's Tag (not the real game): one NBT value with its type id.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte getId();

    Tag copy();

    // Writes this tag's payload (without its id) in the stand-in's own binary form.
    void write(DataOutput out) throws IOException;
}
