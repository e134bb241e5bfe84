// Stand-in for Forge's ForgeRegistry (not the real Forge): an IForgeRegistry over a game registry.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.tags.ITag;
import net.minecraftforge.registries.tags.ITagManager;

import org.jetbrains.annotations.Nullable;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final MappedRegistry<V> registry;

    public ForgeRegistry(MappedRegistry<V> registry) {
        this.registry = registry;
    }

    @Override
    @Nullable
    public ResourceLocation getKey(V value) {
        return registry.m_7981_(value);
    }

    @Override
    @Nullable
    public V getValue(ResourceLocation key) {
        return registry.get(key);
    }

    @Override
    public ITagManager<V> tags() {
        return tag -> {
            // The members are copied once, when the tag is fetched, so a later bindTag does not
            // change the returned tag; Forge's tag objects follow rebinding.
            List<V> values = new ArrayList<>();
            registry.m_203431_(tag).ifPresent(set -> set.forEach(holder -> values.add(holder.m_203334_())));
            return new ITag<>() {
                @Override
                public int size() {
                    return values.size();
                }

                @Override
                public Stream<V> stream() {
                    return values.stream();
                }

                @Override
                public Iterator<V> iterator() {
                    return values.iterator();
                }
            };
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public ResourceKey<Registry<V>> getRegistryKey() {
        return (ResourceKey<Registry<V>>) registry.key();
    }

    @Override
    public void register(ResourceLocation key, V value) {
        if (registry.containsKey(key)) throw new IllegalStateException("Duplicate registration " + key);
        registry.register(ResourceKey.m_135785_(getRegistryKey(), key), value);
    }

    public MappedRegistry<V> registry() {
        return registry;
    }

    @Override
    public Iterator<V> iterator() {
        return registry.iterator();
    }

    /** Binds a tag, as the tag loader does from the data packs. */
    public void bindTag(TagKey<V> tag, List<Holder<V>> members) {
        registry.bindTag(tag, members);
    }
}
