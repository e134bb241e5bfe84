// Stand-in for Forge's RegistryObject (not the real Forge): a reference to an entry that exists once registration ran.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryObject<T> implements Supplier<T> {
    private final ResourceKey<T> key;
    private final Supplier<MappedRegistry<? super T>> registry;

    @SuppressWarnings("unchecked")
    RegistryObject(ResourceKey<? extends Registry<? super T>> registryKey, ResourceLocation name, Supplier<MappedRegistry<? super T>> registry) {
        this.key = (ResourceKey<T>) ResourceKey.m_135785_((ResourceKey<Registry<Object>>) (ResourceKey<?>) registryKey, name);
        this.registry = registry;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        MappedRegistry<? super T> target = registry.get();
        if (target == null || !target.containsKey(key.m_135782_())) {
            throw new NullPointerException("Registry Object not present: " + key.m_135782_());
        }
        return (T) target.get(key.m_135782_());
    }

    public ResourceKey<T> getKey() {
        return key;
    }

    public ResourceLocation getId() {
        return key.m_135782_();
    }

    public boolean isPresent() {
        MappedRegistry<? super T> target = registry.get();
        return target != null && target.containsKey(key.m_135782_());
    }
}
