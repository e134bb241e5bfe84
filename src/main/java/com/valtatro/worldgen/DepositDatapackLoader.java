/*
 * Reads ore deposit definitions from datapack JSON on resource reload and turns each into an
 * OreDepositType registered with the OreDepositManager singleton. Each entry is handled on its own
 * inside a try block, so a bad file is logged and the loop moves on to the next one. Only the
 * surface ore block is required. The deepslate and raw blocks fall back to it. The biome comes
 * from the file or, failing that, from ModBiomes.
 */
package com.valtatro.worldgen;

import com.valtatro.Valtatro;
import com.valtatro.registry.ModBiomes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class DepositDatapackLoader extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public DepositDatapackLoader() {
        // The parent listener collects the JSON files under this folder and hands them to the
        // method below as a map keyed by resource location.
        super(GSON, "valtatro/deposits");
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> resources, ResourceManager resourceManager, ProfilerFiller profiler) {
        Valtatro.LOGGER.info("Loading Great Ore Deposits from datapacks (found {} entries)...", resources.size());

        for (Map.Entry<ResourceLocation, JsonElement> entry : resources.entrySet()) {
            ResourceLocation fileId = entry.getKey();
            JsonElement json = entry.getValue();

            // Arrays and primitives at the top level are skipped without any log message.
            if (!json.isJsonObject()) {
                continue;
            }

            try {
                JsonObject obj = json.getAsJsonObject();
                
                String id = GsonHelper.m_13851_(obj, "id", fileId.m_135815_());
                String surfaceOreStr = GsonHelper.m_13906_(obj, "surface_ore");
                String deepslateOreStr = GsonHelper.m_13851_(obj, "deepslate_ore", surfaceOreStr);
                String rawOreStr = GsonHelper.m_13851_(obj, "raw_ore", surfaceOreStr);
                int maxCluster = GsonHelper.m_13824_(obj, "max_cluster_spawn_size", 12);
                int minTries = GsonHelper.m_13824_(obj, "min_spawn_tries_per_chunk", 10);

                // A malformed location string makes the ResourceLocation constructor throw, and
                // the catch below logs it for the whole file.
                ResourceLocation surfaceBlockRl = new ResourceLocation(surfaceOreStr);
                Block surfaceBlock = ForgeRegistries.BLOCKS.getValue(surfaceBlockRl);
                // Null and this block are both treated as unknown. Without a usable surface block
                // the deposit has nothing to fall back to, so it is dropped.
                if (surfaceBlock == null || surfaceBlock == Blocks.f_50016_) {
                    Valtatro.LOGGER.warn("Datapack ore deposit '{}' references unknown surface_ore '{}', skipping.", id, surfaceOreStr);
                    continue;
                }

                ResourceLocation deepslateBlockRl = new ResourceLocation(deepslateOreStr);
                Block deepslateBlock = ForgeRegistries.BLOCKS.getValue(deepslateBlockRl);
                if (deepslateBlock == null || deepslateBlock == Blocks.f_50016_) {
                    // An unresolvable deepslate ore reuses the surface block instead of dropping
                    // the deposit.
                    deepslateBlock = surfaceBlock;
                }

                ResourceLocation rawBlockRl = new ResourceLocation(rawOreStr);
                Block rawBlock = ForgeRegistries.BLOCKS.getValue(rawBlockRl);
                if (rawBlock == null || rawBlock == Blocks.f_50016_) {
                    // The raw ore falls back the same way, so a file may name only surface_ore.
                    rawBlock = surfaceBlock;
                }

                // These method references are bound to the resolved blocks, so each get() call
                // asks that block for its state.
                Supplier<BlockState> surfSupplier = surfaceBlock::m_49966_;
                Supplier<BlockState> deepSupplier = deepslateBlock::m_49966_;
                Supplier<BlockState> rawSupplier = rawBlock::m_49966_;

                // An empty biome string selects the generated-biome path below.
                String biomeStr = GsonHelper.m_13851_(obj, "biome", "");
                ResourceKey<Biome> biomeKey;
                if (!biomeStr.isEmpty()) {
                    biomeKey = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(biomeStr));
                } else {
                    // No biome given: use a dedicated deposit biome, or the shared one if none is available
                    ResourceKey<Biome> potential = ModBiomes.register("great_" + id.toLowerCase() + "_deposit");
                    // For example, an id of "Copper" asks ModBiomes for "great_copper_deposit". A
                    // null result falls back to the shared deposit biome key.
                    biomeKey = (potential != null) ? potential : ModBiomes.GREAT_ORE_DEPOSIT;
                }

                // The id is lowercased here as well, so ids that differ only in case give the same
                // type id.
                OreDepositType customType = new OreDepositType(
                        id.toLowerCase(),
                        biomeKey,
                        surfSupplier,
                        deepSupplier,
                        rawSupplier,
                        maxCluster,
                        minTries
                );

                OreDepositManager.getInstance().registerType(customType);
                Valtatro.LOGGER.info("Successfully registered custom datapack ore deposit '{}' (surface: {}, cluster: {}, tries: {})",
                        id, surfaceOreStr, maxCluster, minTries);

            } catch (Exception ex) {
                // Only the exception message is logged, without the stack trace, and the loop
                // continues with the next file.
                Valtatro.LOGGER.error("Failed to parse datapack ore deposit file '{}': {}", fileId, ex.getMessage());
            }
        }
    }
}
