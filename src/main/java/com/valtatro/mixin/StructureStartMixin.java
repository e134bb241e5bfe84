/*
 * Skips placing a structure's pieces into a chunk when that chunk's coordinates are within 1.1
 * normalized distance of an ore deposit. The world seed comes from m_7328_ on the level, and the
 * coordinates come from m_151390_ and m_151393_. Because of this, pieces of a structure that
 * started outside the 1.25 margin in ChunkGeneratorMixin can still be dropped in chunks closer to
 * a deposit.
 */
package com.valtatro.mixin;

import com.valtatro.worldgen.OreDepositManager;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(StructureStart.class)
public abstract class StructureStartMixin {

    @Inject(method = "placeInChunk", at = @At("HEAD"), cancellable = true)
    private void valtatro$cancelStructurePieceInDeposit(
            WorldGenLevel pLevel,
            StructureManager pStructureManager,
            ChunkGenerator pGenerator,
            RandomSource pRandom,
            BoundingBox pBox,
            ChunkPos pChunkPos,
            CallbackInfo ci) {
        long seed = pLevel.m_7328_();
        int centerX = pChunkPos.m_151390_();
        int centerZ = pChunkPos.m_151393_();
        
        OreDepositManager.DepositInfo info = OreDepositManager.getInstance().getDepositInfoAt(seed, centerX, centerZ);
        // Null info means no deposit was reported here, so placement runs normally.
        if (info != null) {
            if (info.normalizedDistance <= 1.1) {
                // For example, 1.05 cancels placement in this chunk and 1.2 lets it proceed; every
                // other chunk of the same structure is checked on its own.
                ci.cancel();
            }
        }
    }
}
