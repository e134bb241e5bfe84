// Stand-in for Minecraft's VillagerData (not the real game): a villager's profession and level.
package net.minecraft.world.entity.npc;

public class VillagerData {
    private VillagerProfession profession;
    private int level;

    public VillagerData(VillagerProfession profession, int level) {
        this.profession = profession;
        this.level = level;
    }

    public VillagerProfession m_35571_() {
        return profession;
    }

    public void setProfession(VillagerProfession profession) {
        this.profession = profession;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
