// Stand-in for Minecraft's DimensionDataStorage (not the real game): loads saved data from data/<name>.dat, saves it when dirty.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(DimensionDataStorage.class);

    private final Path dataFolder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    /**
     * This stub hands load the whole file tag, where Minecraft hands it the nested "data" compound
     * after the data fixer has upgraded it.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) return (T) cached;
        T data = null;
        Path file = file(name);
        if (Files.exists(file)) {
            try {
                data = load.apply(NbtIo.readCompressed(file));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Error loading saved data: {}", file, e);
            }
        }
        if (data == null) data = create.get();
        cache.put(name, data);
        return data;
    }

    /** Writes every dirty saved data to its file (gzip-compressed NBT) and marks it clean. */
    public synchronized void save() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            SavedData data = entry.getValue();
            if (!data.isDirty()) continue;
            data.setDirty(false);
            // This stub writes the tag as the file's root, where Minecraft nests it under "data"
            // beside a DataVersion entry.
            CompoundTag tag = data.m_7176_(new CompoundTag());
            Path file = file(entry.getKey());
            Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            try {
                Files.createDirectories(dataFolder);
                NbtIo.writeCompressed(tag, temp);
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                data.setDirty(true);
                LOGGER.error("Could not save data {}", file, e);
            }
        }
    }

    private Path file(String name) {
        return dataFolder.resolve(name + ".dat");
    }
}
