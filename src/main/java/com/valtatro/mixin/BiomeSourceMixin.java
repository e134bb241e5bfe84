/*
 * Takes over horizontal biome searches when the requested biome is an ore-deposit biome, and
 * answers from the deposit grid instead of sampling biomes. The predicate is tried first against
 * the vanilla plains holder and then against each deposit type's holder. A plains match, or no
 * match at all, leaves the vanilla search to run. Otherwise the grid cell holding the start point
 * is checked, then square rings of cells around it, and the nearest valid deposit centre on the
 * first ring with a hit is returned with that deposit's biome.
 */
package com.valtatro.mixin;

import com.valtatro.worldgen.OreDepositManager;
import com.valtatro.worldgen.OreDepositType;
import com.mojang.datafixers.util.Pair;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BiomeSource.class)
public abstract class BiomeSourceMixin {

    @Shadow
    public abstract Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler);

    @Inject(
            method = "findBiomeHorizontal(IIIIILjava/util/function/Predicate;Lnet/minecraft/util/RandomSource;ZLnet/minecraft/world/level/biome/Climate$Sampler;)Lcom/mojang/datafixers/util/Pair;",
            at = @At("HEAD"),
            cancellable = true
    )
    private void valtatro$fastLocateBiome(
            int pX, int pY, int pZ, int pRadius, int pIncrement,
            Predicate<Holder<Biome>> pBiomePredicate,
            RandomSource pRandom,
            boolean pFindClosest,
            Climate.Sampler pSampler,
            CallbackInfoReturnable<Pair<BlockPos, Holder<Biome>>> cir) {

        Holder<Biome> plainsHolder = OreDepositManager.getInstance().getVanillaPlainsHolder();
        // A plains match returns without setting a value, so the vanilla search runs for that
        // request; plains is tested before any deposit type.
        if (plainsHolder != null && pBiomePredicate.test(plainsHolder)) {
            return;
        }

        OreDepositType targetType = null;
        // The first type in getAllTypes order whose biome holder satisfies the predicate becomes
        // the target; types with no holder yet are skipped.
        for (OreDepositType type : OreDepositManager.getInstance().getAllTypes()) {
            Holder<Biome> holder = OreDepositManager.getInstance().getBiomeHolder(type);
            if (holder != null && pBiomePredicate.test(holder)) {
                targetType = type;
                break;
            }
        }

        if (targetType == null) {
            return;
        }

        // Deposit cells are 768 blocks wide; search outward ring by ring
        int maxRadiusCells = Math.min(50, Math.max(16, pRadius / OreDepositManager.CELL_SIZE));
        // The radius computed above is pRadius in cells, clamped to 16..50: a quotient of 3
        // becomes 16 and one of 80 becomes 50, so at most 51 rings are scanned, counting the
        // centre.
        long seed = OreDepositManager.getInstance().getWorldSeed();
        // floorDiv keeps negative coordinates in the right cell: x = -1 gives cell -1, where plain
        // division would give 0 and merge the two cells on either side of the origin.
        int currentCellX = Math.floorDiv(pX, OreDepositManager.CELL_SIZE);
        int currentCellZ = Math.floorDiv(pZ, OreDepositManager.CELL_SIZE);

        // The context is set only when a sampler is supplied; with a null sampler every rolled
        // deposit is accepted without the validity check.
        if (pSampler != null) {
            // The double cast is the Mixin idiom for handing this mixin instance on as the target
            // BiomeSource.
            OreDepositManager.getInstance().setContext(pSampler, (BiomeSource)(Object)this);
        }

        OreDepositManager.DepositInstance closest = null;
        double closestDistSq = Double.MAX_VALUE;

        // Ring r is the border of the (2r+1)-cell square around the start cell; ring 0 is the
        // start cell itself.
        for (int r = 0; r <= maxRadiusCells; ++r) {
            // With only one cell, the first valid match is taken at once and no distance
            // comparison is needed.
            if (r == 0) {
                OreDepositType rolled = OreDepositManager.getInstance().getCellRolledType(seed, currentCellX, currentCellZ);
                if (rolled != null && rolled.getId().equalsIgnoreCase(targetType.getId())) {
                    OreDepositManager.DepositInstance inst = OreDepositManager.getInstance().getCellDepositInstance(seed, currentCellX, currentCellZ);
                    if (inst != null) {
                        if (pSampler != null) {
                            if (OreDepositManager.getInstance().isDepositValid(inst, pSampler, (BiomeSource)(Object)this)) {
                                closest = inst;
                                break;
                            }
                        } else {
                            closest = inst;
                            break;
                        }
                    }
                }
            } else {
                int zMin = currentCellZ - r;
                int zMax = currentCellZ + r;
                int xMin = currentCellX - r;
                int xMax = currentCellX + r;

                // Top and bottom rows, corners included: for r = 1 this is 3 columns times 2 rows,
                // or 6 cells.
                for (int cx = xMin; cx <= xMax; ++cx) {
                    for (int cz : new int[]{zMin, zMax}) {
                        OreDepositType rolled = OreDepositManager.getInstance().getCellRolledType(seed, cx, cz);
                        if (rolled != null && rolled.getId().equalsIgnoreCase(targetType.getId())) {
                            OreDepositManager.DepositInstance inst = OreDepositManager.getInstance().getCellDepositInstance(seed, cx, cz);
                            if (inst != null) {
                                if (pSampler != null) {
                                    // continue skips only this cell and moves on to the other z of
                                    // the pair.
                                    if (!OreDepositManager.getInstance().isDepositValid(inst, pSampler, (BiomeSource)(Object)this)) {
                                        continue;
                                    }
                                }
                                // Casting before subtracting keeps the difference in double;
                                // squared distances are enough because only the ordering matters.
                                double dX = (double) inst.centerX - pX;
                                double dZ = (double) inst.centerZ - pZ;
                                double distSq = dX * dX + dZ * dZ;
                                if (distSq < closestDistSq) {
                                    closestDistSq = distSq;
                                    closest = inst;
                                }
                            }
                        }
                    }
                }

                // Left and right columns without the corners already visited: for r = 1 this adds
                // 2 cells, giving the 8 border cells of a 3x3 square, and 8r cells in general.
                for (int cz = zMin + 1; cz < zMax; ++cz) {
                    for (int cx : new int[]{xMin, xMax}) {
                        OreDepositType rolled = OreDepositManager.getInstance().getCellRolledType(seed, cx, cz);
                        if (rolled != null && rolled.getId().equalsIgnoreCase(targetType.getId())) {
                            OreDepositManager.DepositInstance inst = OreDepositManager.getInstance().getCellDepositInstance(seed, cx, cz);
                            if (inst != null) {
                                if (pSampler != null) {
                                    if (!OreDepositManager.getInstance().isDepositValid(inst, pSampler, (BiomeSource)(Object)this)) {
                                        continue;
                                    }
                                }
                                double dX = (double) inst.centerX - pX;
                                double dZ = (double) inst.centerZ - pZ;
                                double distSq = dX * dX + dZ * dZ;
                                if (distSq < closestDistSq) {
                                    closestDistSq = distSq;
                                    closest = inst;
                                }
                            }
                        }
                    }
                }
            }
            // Stopping at the first ring with a hit makes the result the nearest candidate on that
            // ring, measured from the exact start position.
            if (closest != null) break;
        }

        if (closest != null) {
            Holder<Biome> bHolder = OreDepositManager.getInstance().getBiomeHolder(closest.type);
            // The caller's y is kept, and the deposit centre supplies x and z.
            BlockPos targetPos = new BlockPos(closest.centerX, pY, closest.centerZ);
            cir.setReturnValue(Pair.of(targetPos, bHolder));
        } else {
            // Setting null still cancels the vanilla search, so a deposit biome not found within
            // the clamped radius gives no result.
            cir.setReturnValue(null);
        }
    }
}
