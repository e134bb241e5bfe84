// Stand-in for Minecraft's AbstractVillager (not the real game): a merchant mob.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends AgeableMob {
    protected AbstractVillager(Level level) {
        super(level);
    }
}
