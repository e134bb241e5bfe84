// Stand-in for Minecraft's Registry (not the real game): ids, keys and holders of one kind of object.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

public interface Registry<T> extends Iterable<T> {
    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);

    Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag);

    @Nullable
    T m_6246_(@Nullable ResourceKey<T> key);

    @Nullable
    ResourceLocation m_7981_(T value);
}
