// Stand-in for Minecraft's SoundEvents (not the real game): the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    private static final ResourceKey<Registry<SoundEvent>> REGISTRY = ResourceKey.createRegistryKey(new ResourceLocation("sound_event"));

    public static final SoundEvent f_12331_ = register("block.sand.break");
    // (?) a 1.20 brush sound; official name unconfirmed.
    public static final SoundEvent f_276624_ = register("item.brush.brushing.sand");
    public static final Holder.Reference<SoundEvent> f_12490_ = registerForHolder("ui.button.click");
    public static final SoundEvent f_12493_ = register("ui.cartography_table.take_result");
    public static final SoundEvent f_12574_ = register("entity.villager.work_toolsmith");

    /**
     * Builds the event without registering it, whereas the game's register and registerForHolder
     * add it to the sound event registry.
     */
    private static SoundEvent register(String name) {
        return new SoundEvent(new ResourceLocation(name));
    }

    private static Holder.Reference<SoundEvent> registerForHolder(String name) {
        ResourceLocation id = new ResourceLocation(name);
        return new Holder.Reference<>(ResourceKey.m_135785_(REGISTRY, id), new SoundEvent(id));
    }
}
