// Stand-in for Minecraft's DefaultedMappedRegistry (not the real game): a registry that gives its default entry (air) for an unknown id.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = new ResourceLocation(defaultKey);
    }

    /** The entry under this id, or the default entry when unknown. */
    @Override
    public synchronized T get(ResourceLocation location) {
        T value = super.get(location);
        return value == null ? super.get(defaultKey) : value;
    }
}
