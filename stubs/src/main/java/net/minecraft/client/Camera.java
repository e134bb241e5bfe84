// Stand-in for Minecraft's Camera (not the real game): set at an entity's eyes; its block position and the fluid it is in.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.FogType;

public class Camera {
    /**
     * Fixed eye height for any entity; Minecraft uses the entity's own.
     */
    private static final double EYE_HEIGHT = 1.62;
    private Entity entity;
    private BlockPos blockPosition = BlockPos.ZERO;
    private FogType fluid = FogType.NONE;

    /** First person: at the entity's eye height above its feet. */
    public void setup(Entity entity) {
        this.entity = entity;
        blockPosition = new BlockPos((int) Math.floor(entity.m_20185_()), (int) Math.floor(entity.getY() + EYE_HEIGHT), (int) Math.floor(entity.m_20189_()));
        FluidState state = entity.m_9236_().m_8055_(blockPosition).m_60819_();
        fluid = state == FluidState.WATER ? FogType.WATER : state == FluidState.LAVA ? FogType.LAVA : FogType.NONE;
    }

    public Entity m_90592_() {
        return entity;
    }

    public FogType m_167685_() {
        return fluid;
    }

    public BlockPos m_90588_() {
        return blockPosition;
    }
}
