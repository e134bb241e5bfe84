// Stand-in for Forge's IForgeRegistry (not the real Forge): a Forge view of one game registry.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.tags.ITagManager;

import org.jetbrains.annotations.Nullable;

public interface IForgeRegistry<V> extends Iterable<V> {
    @Nullable
    ResourceLocation getKey(V value);

    @Nullable
    V getValue(ResourceLocation key);

    @Nullable
    ITagManager<V> tags();

    ResourceKey<Registry<V>> getRegistryKey();

    void register(ResourceLocation key, V value);
}
