/*
 * Saves deposit cell tags with the world as a list under "Cells", each tag holding its own long
 * "Key". load rebuilds the map from those keys, and the save override writes every stored tag
 * back. The map's keys themselves are not written, so after a reload each tag comes back under its
 * own "Key" entry.
 */
package com.valtatro.worldgen;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.saveddata.SavedData;

public class ValtatroWorldData extends SavedData {
    public static final String DATA_NAME = "valtatro_deposits";
    
    private final Map<Long, CompoundTag> savedCells = new ConcurrentHashMap<>();

    public static ValtatroWorldData load(CompoundTag tag) {
        ValtatroWorldData data = new ValtatroWorldData();
        
        // The 10 is the NBT compound tag type id.
        ListTag list = tag.m_128437_("Cells", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag cellTag = list.m_128728_(i);
            long key = cellTag.m_128454_("Key");
            data.savedCells.put(key, cellTag);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (CompoundTag cellTag : savedCells.values()) {
            list.add(cellTag);
        }
        tag.m_128365_("Cells", list);
        return tag;
    }

    public Map<Long, CompoundTag> getSavedCells() {
        return savedCells;
    }

    public CompoundTag getCell(long cellKey) {
        return savedCells.get(cellKey);
    }

    public void putCell(long cellKey, CompoundTag cellTag) {
        // Null tags and tags flagged "Empty" are never stored.
        if (cellTag == null || cellTag.m_128471_("Empty")) return;
        savedCells.put(cellKey, cellTag);
        this.m_77762_();
    }
}
