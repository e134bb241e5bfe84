// Stand-in for Minecraft's MultiPackResourceManager (not the real game): the data/ folders of the loaded packs, in pack order.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class MultiPackResourceManager implements ResourceManager {
    private final List<Path> packRoots;

    /** Each root holds a data/ folder: the mod's resources first, then world/datapacks/* in name order. */
    public MultiPackResourceManager(List<Path> packRoots) {
        this.packRoots = List.copyOf(packRoots);
    }

    @Override
    public Map<ResourceLocation, String> listJson(String directory) {
        Map<ResourceLocation, String> found = new LinkedHashMap<>();
        for (Path root : packRoots) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path namespace : namespaces.sorted().toList()) {
                    Path dir = namespace.resolve(directory);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path file : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                            String relative = namespace.relativize(file).toString().replace('\\', '/');
                            found.put(new ResourceLocation(namespace.getFileName().toString(), relative),
                                    Files.readString(file, StandardCharsets.UTF_8));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }
}
