// Stand-in for Minecraft's Villager (not the real game): a villager with its profession data.
package net.minecraft.world.entity.npc;

import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private final VillagerData villagerData;

    public Villager(Level level, VillagerData villagerData) {
        super(level);
        this.villagerData = villagerData;
    }

    public VillagerData m_7141_() {
        return villagerData;
    }
}
