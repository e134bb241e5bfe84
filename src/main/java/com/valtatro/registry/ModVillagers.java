/*
 * Registers a point of interest backed by the mineral tester block and a prospector profession
 * that uses it as its job site. The POI supplier reads the mineral tester block, so blocks must be
 * registered before POI types. The profession's predicates read the POI key only when they are
 * tested.
 */
package com.valtatro.registry;

import com.google.common.collect.ImmutableSet;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModVillagers {

    public static final DeferredRegister<PoiType> POI_TYPES =
            DeferredRegister.create(ForgeRegistries.POI_TYPES, "valtatro");
    public static final DeferredRegister<VillagerProfession> PROFESSIONS =
            DeferredRegister.create(ForgeRegistries.VILLAGER_PROFESSIONS, "valtatro");

    /**
     * Every state returned for the block is copied into the set, so any state of a placed mineral
     * tester counts. The two 1s fill PoiType's ticket count and valid range.
     */
    public static final RegistryObject<PoiType> PROSPECTOR_POI = POI_TYPES.register("prospector_poi",
            () -> new PoiType(
                    ImmutableSet.copyOf(
                            ModBlocks.MINERAL_TESTER.get().m_49965_().m_61056_()),
                    1, 1));

    /**
     * Both the held and the acquirable job site predicates accept only PROSPECTOR_POI's key. The
     * two empty sets give the profession no requested items and no secondary POI blocks.
     */
    public static final RegistryObject<VillagerProfession> PROSPECTOR = PROFESSIONS.register("prospector",
            () -> new VillagerProfession("prospector",
                    (Holder<PoiType> it) -> it.m_203565_(
                            PROSPECTOR_POI.getKey()),
                    (Holder<PoiType> it) -> it.m_203565_(
                            PROSPECTOR_POI.getKey()),
                    ImmutableSet.of(),
                    ImmutableSet.of(),
                    SoundEvents.f_12574_));

}
