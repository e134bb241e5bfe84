/*
 * Makes the multi-noise biome source report ore-deposit biomes. Biome lookups return a deposit
 * biome wherever the deposit manager supplies one for the column, and the set of possible biomes
 * is extended with the deposit biomes. Both injections share a lazily computed flag derived from
 * the shadowed parameter field, and do nothing when it is false. The possible-biomes path also
 * hands the biome registry to the deposit manager and registers each deposit biome holder through
 * cacheBiomeHolder.
 */
package com.valtatro.mixin;

import com.valtatro.registry.ModBiomes;
import com.valtatro.worldgen.OreDepositManager;
import com.valtatro.worldgen.OreDepositType;
import com.mojang.datafixers.util.Either;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterLists;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Priority 500 is below the Mixin default of 1000, so this mixin is applied before
 * default-priority mixins on the same class.
 */
@Mixin(value = MultiNoiseBiomeSource.class, priority = 500)
public abstract class MultiNoiseBiomeSourceMixin {

    @Shadow @Final
    private Either<Climate.ParameterList<Holder<Biome>>, Holder<MultiNoiseBiomeSourceParameterList>> f_48435_;

    /**
     * Null until either injection first runs; after that it is true unless f_48435_ holds a
     * parameter-list holder for which m_203565_ with f_273830_ returns true.
     */
    @Unique
    private Boolean valtatro$isOverworld;
    @Unique
    private List<Holder<Biome>> valtatro$cachedExtraBiomes;

    @Shadow public abstract Holder<Biome> m_204269_(Climate.TargetPoint target);

    @Inject(method = "getNoiseBiome(IIILnet/minecraft/world/level/biome/Climate$Sampler;)Lnet/minecraft/core/Holder;", at = @At("HEAD"), cancellable = true)
    private void valtatro$injectOreDepositBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler, CallbackInfoReturnable<Holder<Biome>> cir) {
        if (valtatro$isOverworld == null) {
            valtatro$isOverworld = !f_48435_.right().isPresent() || !f_48435_.right().get().m_203565_(MultiNoiseBiomeSourceParameterLists.f_273830_);
        }
        if (!valtatro$isOverworld) return;

        // Only x and z are passed, so every quartY in a column gets the same deposit biome; a null
        // result leaves the vanilla lookup to run.
        Holder<Biome> depositBiome = OreDepositManager.getInstance().getBiomeForQuartColumn(
                quartX, quartZ, sampler, (BiomeSource)(Object)this);
        
        if (depositBiome != null) {
            cir.setReturnValue(depositBiome);
        }
    }

    @Inject(method = "collectPossibleBiomes", at = @At("RETURN"), cancellable = true)
    private void valtatro$addPossibleBiomes(CallbackInfoReturnable<Stream<Holder<Biome>>> cir) {
        if (valtatro$isOverworld == null) {
            valtatro$isOverworld = !f_48435_.right().isPresent() || !f_48435_.right().get().m_203565_(MultiNoiseBiomeSourceParameterLists.f_273830_);
        }
        if (!valtatro$isOverworld) return;

        // toList consumes the returned stream, which cannot be traversed twice, so the branches
        // below set a fresh stream built from this list.
        List<Holder<Biome>> original = cir.getReturnValue().toList();
        if (original.isEmpty()) return;
        
        // Recover the biome registry from a holder's owner field when it is not known yet
        if (OreDepositManager.getInstance().getBiomeRegistry() == null) {
            // The first Reference whose private owner field holds a Registry is stored; a
            // reflection failure is logged and the next holder is tried.
            for (Holder<Biome> sample : original) {
                if (sample instanceof Holder.Reference) {
                    Holder.Reference<Biome> ref = (Holder.Reference<Biome>)sample;
                    try {
                        Field ownerField = Holder.Reference.class.getDeclaredField("owner");
                        ownerField.setAccessible(true);
                        Object owner = ownerField.get(ref);
                        if (owner instanceof Registry) {
                            OreDepositManager.getInstance().setBiomeRegistry((Registry<Biome>)owner);
                            break;
                        }
                    } catch (Exception e) {
                        com.valtatro.Valtatro.LOGGER.warn("VALTATRO could not recover the biome registry from a biome holder: {}", e.toString());
                    }
                }
            }
        }

        List<Holder<Biome>> extra = new ArrayList<>();
        Registry<Biome> biomeRegistry = OreDepositManager.getInstance().getBiomeRegistry();
        if (biomeRegistry != null) {
            // Deposit biome keys missing from the registry are skipped; each holder that is
            // present is both added to the result and cached in the manager.
            for (ResourceKey<Biome> key : ModBiomes.ALL_DEPOSIT_BIOMES) {
                biomeRegistry.m_203636_(key).ifPresent(holder -> {
                    extra.add(holder);
                    OreDepositManager.getInstance().cacheBiomeHolder(key, holder);
                });
            }
        } else {
            // Without a registry, the holders already known to the manager are used instead, and
            // types that have none are skipped.
            for (OreDepositType type : OreDepositManager.getInstance().getAllTypes()) {
                Holder<Biome> holder = OreDepositManager.getInstance().getBiomeHolder(type);
                if (holder != null) extra.add(holder);
            }
        }

        if (!extra.isEmpty()) {
            // distinct drops deposit biomes that were already in the original list.
            cir.setReturnValue(Stream.concat(original.stream(), extra.stream()).distinct());
        } else {
            cir.setReturnValue(original.stream());
        }
    }
}
