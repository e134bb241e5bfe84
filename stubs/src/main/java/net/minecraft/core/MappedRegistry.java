// Stand-in for Minecraft's MappedRegistry (not the real game): a registry backed by insertion-ordered maps.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * Overwrites any earlier entry under the same id or value without error; the game throws on a
     * duplicate key and on registering into a frozen registry.
     */
    public synchronized Holder.Reference<T> register(ResourceKey<T> elementKey, T value) {
        Holder.Reference<T> holder = new Holder.Reference<>(elementKey, value);
        byLocation.put(elementKey.m_135782_(), holder);
        byValue.put(value, holder);
        return holder;
    }

    /**
     * Merges the new members into any earlier ones of the tag and adds the tag to each Reference;
     * the game's tag binding replaces all earlier tags.
     */
    public synchronized void bindTag(TagKey<T> tag, List<Holder<T>> members) {
        List<Holder<T>> all = new ArrayList<>();
        HolderSet.Named<T> old = tags.get(tag);
        if (old != null) old.forEach(all::add);
        for (Holder<T> member : members) {
            if (!all.contains(member)) all.add(member);
            if (member instanceof Holder.Reference<T> ref) ref.bindTags(List.of(tag));
        }
        tags.put(tag, new HolderSet.Named<>(tag, all));
    }

    /** The entry under this id, or null when unknown. */
    @Nullable
    public synchronized T get(ResourceLocation location) {
        Holder.Reference<T> holder = byLocation.get(location);
        return holder == null ? null : holder.m_203334_();
    }

    public synchronized boolean containsKey(ResourceLocation location) {
        return byLocation.containsKey(location);
    }

    public synchronized Optional<Holder.Reference<T>> getHolder(T value) {
        return Optional.ofNullable(byValue.get(value));
    }

    public synchronized Collection<Holder.Reference<T>> holders() {
        return new ArrayList<>(byLocation.values());
    }

    @Override
    public synchronized Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> elementKey) {
        return Optional.ofNullable(byLocation.get(elementKey.m_135782_()));
    }

    @Override
    public synchronized Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    @Override
    @Nullable
    public synchronized T m_6246_(@Nullable ResourceKey<T> elementKey) {
        Holder.Reference<T> holder = elementKey == null ? null : byLocation.get(elementKey.m_135782_());
        return holder == null ? null : holder.m_203334_();
    }

    @Override
    @Nullable
    public synchronized ResourceLocation m_7981_(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.m_203543_().get().m_135782_();
    }

    @Override
    public synchronized Iterator<T> iterator() {
        List<T> values = new ArrayList<>();
        for (Holder.Reference<T> holder : byLocation.values()) values.add(holder.m_203334_());
        return values.iterator();
    }
}
