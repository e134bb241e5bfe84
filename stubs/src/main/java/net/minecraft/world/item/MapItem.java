// Stand-in for Minecraft's MapItem (not the real game): makes filled maps with an id allocated per level.
package net.minecraft.world.item;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

public class MapItem {
    private static final Map<Level, Integer> NEXT_MAP_ID = new WeakHashMap<>();

    private MapItem() {
    }

    /**
     * Ignores position, scale and tracking and saves no map data, unlike Minecraft.
     */
    public static ItemStack m_42886_(Level level, int x, int z, byte scale, boolean trackingPosition, boolean unlimitedTracking) {
        int id;
        synchronized (NEXT_MAP_ID) {
            id = NEXT_MAP_ID.getOrDefault(level, 0);
            NEXT_MAP_ID.put(level, id + 1);
        }
        ItemStack map = new ItemStack(Items.FILLED_MAP);
        map.m_41784_().m_128405_("map", id);
        return map;
    }
}
