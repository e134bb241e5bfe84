/*
 * Cancels a structure generation attempt by returning false from tryGenerateStructure when the
 * chunk lies inside or near an ore deposit. The chunk coordinates from m_151390_ and m_151393_ are
 * looked up through getDepositInfoAt together with the seed passed in. Null info, or a distance
 * above the margin, lets the vanilla attempt go ahead.
 */
package com.valtatro.mixin;

import com.valtatro.worldgen.OreDepositManager;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChunkGenerator.class)
public abstract class ChunkGeneratorMixin {

    @Inject(method = "tryGenerateStructure", at = @At("HEAD"), cancellable = true)
    private void valtatro$preventStructureNearDeposit(
            StructureSet.StructureSelectionEntry pStructureSetEntry,
            StructureManager pStructureManager,
            RegistryAccess pRegistryAccess,
            RandomState pRandomState,
            StructureTemplateManager pStructureTemplateManager,
            long pSeed,
            ChunkAccess pChunk,
            ChunkPos pChunkPos,
            SectionPos pSectionPos,
            CallbackInfoReturnable<Boolean> cir) {
        int centerX = pChunkPos.m_151390_();
        int centerZ = pChunkPos.m_151393_();
        
        OreDepositManager.DepositInfo info = OreDepositManager.getInstance().getDepositInfoAt(pSeed, centerX, centerZ);
        // Null means no deposit is reported at this position, so the attempt is left unchanged.
        if (info != null) {
            // Wider margin for structures - don't spawn within 1.25 normalized distance
            if (info.normalizedDistance <= 1.25) {
                // For example, a normalized distance of 1.2 rejects the structure and 1.3 leaves
                // it alone; setting a return value also skips the rest of the method.
                cir.setReturnValue(false);
            }
        }
    }
}
