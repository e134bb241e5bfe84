// Stand-in for Minecraft's AgeableMob (not the real game): supertype of the villagers.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends LivingEntity {
    protected AgeableMob(Level level) {
        super(level);
    }
}
