// Stand-in for Minecraft's RegistryAccess (not the real game): the registries of a server, by registry key.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key);

    static Frozen of(Map<ResourceKey<?>, Registry<?>> registries) {
        Map<ResourceKey<?>, Registry<?>> copy = Map.copyOf(registries);
        return new Frozen() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key) {
                return Optional.ofNullable((Registry<E>) copy.get(key));
            }
        };
    }

    interface Frozen extends RegistryAccess {
    }
}
