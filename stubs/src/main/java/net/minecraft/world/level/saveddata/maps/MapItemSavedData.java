// Stand-in for Minecraft's MapItemSavedData (not the real game): writes target markers into a map stack's tag.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class MapItemSavedData {
    private MapItemSavedData() {
    }

    /**
     * This stub writes only the decoration entry; Minecraft's method also stores the decoration's
     * map colour in the stack's display tag for the types that have one, such as MANSION and
     * MONUMENT.
     */
    public static void m_77925_(ItemStack map, BlockPos pos, String type, MapDecoration.Type decorationType) {
        CompoundTag tag = map.m_41784_();
        ListTag list = tag.m_128437_("Decorations", 10);
        CompoundTag decoration = new CompoundTag();
        decoration.m_128344_("type", (byte) decorationType.ordinal());
        decoration.m_128359_("id", type);
        decoration.m_128347_("x", pos.m_123341_());
        decoration.m_128347_("z", pos.m_123343_());
        decoration.m_128347_("rot", 180.0);
        list.add(decoration);
        tag.m_128365_("Decorations", list);
    }
}
