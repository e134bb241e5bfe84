/*
 * Places large ore deposits on a grid of 768-block cells and answers biome, search and soil-sample
 * queries about them, all through one shared instance. Ore types come from built-in defaults plus
 * a one-time scan of the worldgen registries, and every registration recomputes the per-type
 * weights and the per-cell deposit chance that each cell roll uses. For each cell, a seeded roll
 * decides whether a deposit exists and picks its type. Up to ten climate-ranked candidate spots
 * are then tried, and the first one that stays clear of higher-priority neighbours and passes a
 * biome survey is kept. Results are cached per cell, with an EMPTY sentinel for misses, and are
 * written to world data only while it is set. A seed change clears the caches and bumps an epoch
 * that resets each thread's column cache; while a thread is validating or generating,
 * getBiomeForQuartColumn returns null.
 */
package com.valtatro.worldgen;

import com.valtatro.Valtatro;
import com.valtatro.config.ValtatroConfig;
import com.valtatro.registry.ModBiomes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.placement.CountPlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;

/**
 * Manages all ore deposit types, biome-ore mappings, and deposit placement.
 * 
 * Global surface coverage is controlled by ValtatroConfig.TOTAL_SURFACE_COVER.
 * Each ore’s spawn weight is automatically calculated from its minSpawnTriesPerChunk.
 */
public class OreDepositManager {
    /**
     * Built eagerly when the class loads. The private constructor registers the four default types
     * and computes the first distribution, so every caller shares the same caches, seed and
     * context.
     */
    private static final OreDepositManager INSTANCE = new OreDepositManager();

    public static OreDepositManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keyed by lower-cased id, with "bauxite" and "aluminium" folded into "aluminum" by
     * registerType. getType applies the same folding, so a lookup by either alias finds the same
     * entry.
     */
    private final Map<String, OreDepositType> oreTypes = new ConcurrentHashMap<>();
    /**
     * Reverse index from a type's deposit biome key to the type. A later registration with the
     * same biome key replaces the earlier mapping.
     */
    private final Map<ResourceKey<Biome>, OreDepositType> biomeToOre = new ConcurrentHashMap<>();
    /**
     * Filled by setBiomeRegistry, registerType and cacheBiomeHolder, and on demand by
     * getBiomeHolder, which may also store the generic fallback holder under a key the registry
     * lacks.
     */
    private final Map<ResourceKey<Biome>, Holder<Biome>> biomeHolderCache = new ConcurrentHashMap<>();

    // Cached distribution data (recomputed when types change)
    private final List<OreDepositType> cachedActiveTypes = new ArrayList<>();
    /**
     * Spawn probability of each active type, index-aligned with cachedActiveTypes. The cumulative
     * pick loops walk both together, so only the first cachedActiveTypes.size() entries carry
     * meaning.
     */
    private final double[] cachedOreWeights = new double[128];
    /**
     * Probability, between 0 and 1, that one cell holds a deposit. Zero disables every roll, so
     * doesCellRollDeposit, getCellRolledType and computeCellDepositInstance all answer false or
     * null.
     */
    private double cachedCellDepositChance = 0.0;

    /**
     * Soil reports keyed by packed sample coordinates. analyzeSoilSample empties the map once it
     * holds more than 500 entries, and setWorldData empties it on each world change.
     */
    private final java.util.Map<Long, SoilAnalysisReport> soilReportCache = new ConcurrentHashMap<>();

    /**
     * Per-cell persistent store. While it is null, deposits are computed and cached only in
     * memory, and nothing is written back.
     */
    private ValtatroWorldData worldData;

    /**
     * Set by setBiomeRegistry. While it is null, getBiomeHolder can answer only from the cache,
     * and getVanillaPlainsHolder returns null.
     */
    private Registry<Biome> biomeRegistry;
    /**
     * Seed whose cells currently fill cellInstanceCache. Zero means unset, and setWorldSeed never
     * replaces a non-zero seed with zero.
     */
    private long currentWorldSeed = 0;

    /**
     * Lets scanRegistries run at most once per instance. It is set before the scan starts, so a
     * scan that throws part way is not retried.
     */
    private boolean registriesScanned = false;
    /**
     * Sampler and biome source shared by all threads through setContext.
     * computeCellDepositInstance reads them to score and survey candidates, and isDepositValid
     * falls back to them when its own pair is incomplete.
     */
    private volatile Climate.Sampler currentSampler;
    private volatile BiomeSource currentBiomeSource;

    /** Size of the cellular grid in blocks. */
    public static final int CELL_SIZE = 768;

    public void setContext(Climate.Sampler sampler, BiomeSource biomeSource) {
        this.currentSampler = sampler;
        this.currentBiomeSource = biomeSource;
    }

    public Climate.Sampler getCurrentSampler() {
        return currentSampler;
    }

    public BiomeSource getCurrentBiomeSource() {
        return currentBiomeSource;
    }

    /**
     * Installs the store and preloads every saved cell into cellInstanceCache. Saved deposits are
     * marked valid in validDepositCache, so they are never surveyed again. Tags that come back as
     * EMPTY, whether marked empty or naming a type this manager does not know, are cached as
     * confirmed misses. The method is synchronized with registerType and recalculateDistribution.
     */
    public synchronized void setWorldData(ValtatroWorldData worldData) {
        this.worldData = worldData;
        soilReportCache.clear();
        if (worldData != null) {
            for (Map.Entry<Long, CompoundTag> entry : worldData.getSavedCells().entrySet()) {
                long cellKey = entry.getKey();
                DepositInstance inst = DepositInstance.fromTag(entry.getValue(), this);
                if (inst != null && inst != DepositInstance.EMPTY) {
                    cellInstanceCache.put(cellKey, inst);
                    validDepositCache.put(inst, true);
                } else {
                    cellInstanceCache.put(cellKey, DepositInstance.EMPTY);
                }
            }
        }
    }

    /**
     * Runs before any registry is known, so the default types start with no biome holders;
     * setBiomeRegistry fills those in later.
     */
    private OreDepositManager() {
        registerDefaults();
        recalculateDistribution();
    }

    /**
     * Each default's two trailing numbers equal the cluster-size and minimum-tries defaults of the
     * same metal in CanonicalMetal. scanRegistries later adjusts these entries through
     * updateSpawnParameters instead of replacing them.
     */
    private void registerDefaults() {
        registerType(new OreDepositType(
                "coal",
                ModBiomes.GREAT_COAL_DEPOSIT,
                Blocks.f_49997_::m_49966_,
                Blocks.f_152469_::m_49966_,
                Blocks.f_50353_::m_49966_,
                17, 20
        ));
        registerType(new OreDepositType(
                "iron",
                ModBiomes.GREAT_IRON_DEPOSIT,
                Blocks.f_49996_::m_49966_,
                Blocks.f_152468_::m_49966_,
                Blocks.f_152598_::m_49966_,
                9, 10
        ));
        registerType(new OreDepositType(
                "copper",
                ModBiomes.GREAT_COPPER_DEPOSIT,
                Blocks.f_152505_::m_49966_,
                Blocks.f_152506_::m_49966_,
                Blocks.f_152599_::m_49966_,
                20, 16
        ));
        registerType(new OreDepositType(
                "gold",
                ModBiomes.GREAT_GOLD_DEPOSIT,
                Blocks.f_49995_::m_49966_,
                Blocks.f_152467_::m_49966_,
                Blocks.f_152600_::m_49966_,
                9, 4
        ));
    }

    /**
     * A type whose normalized id is already present replaces the old one in oreTypes. Every call
     * recomputes the weights and the cell chance at once, so registering several types costs one
     * recalculation each.
     */
    public synchronized void registerType(OreDepositType type) {
        String key = type.getId().toLowerCase();
        if (key.equals("bauxite") || key.equals("aluminium")) key = "aluminum";
        oreTypes.put(key, type);
        biomeToOre.put(type.getBiomeKey(), type);
        // Holders are fetched only once a registry is known and only for keys not cached yet.
        if (biomeRegistry != null && !biomeHolderCache.containsKey(type.getBiomeKey())) {
            biomeRegistry.m_203636_(type.getBiomeKey()).ifPresent(
                    holder -> biomeHolderCache.put(type.getBiomeKey(), holder)
            );
        }
        recalculateDistribution();
    }

    /**
     * Weights come from minimum tries alone: each active type's weight is its tries divided by the
     * sum of all active tries. With the defaults (coal 20, iron 10, copper 16, gold 4, total 50)
     * the weights are 0.40, 0.20, 0.32 and 0.08. The cell chance is then set so that deposits
     * cover totalCover of the surface on average: totalCover × cellArea ÷ weighted mean deposit
     * area, capped at 1.
     */
    public synchronized void recalculateDistribution() {
        cachedActiveTypes.clear();
        double totalTries = 0;

        for (OreDepositType type : oreTypes.values()) {
            // A type with zero tries or zero average radius gets no weight and can never be
            // rolled, though it stays registered and keeps its biome mapping.
            if (type.getMinSpawnTriesPerChunk() > 0 && type.getAvgRadius() > 0) {
                cachedActiveTypes.add(type);
                totalTries += type.getMinSpawnTriesPerChunk();
            }
        }

        // On this early return, cachedOreWeights and the types' spawn weights keep their earlier
        // values. Only the zero chance keeps them from being used.
        if (cachedActiveTypes.isEmpty() || totalTries <= 0) {
            cachedCellDepositChance = 0;
            return;
        }

        // Coverage used when the config value object is absent.
        double totalCover = 0.0025;
        if (ValtatroConfig.TOTAL_SURFACE_COVER != null) {
            double cfg = ValtatroConfig.TOTAL_SURFACE_COVER.get();
            // A configured value within 0.00001 of 0.003 is rewritten to 0.0025 and saved. If
            // saving throws, the exception is swallowed and 0.0025 is still used for this
            // computation.
            if (Math.abs(cfg - 0.003) < 0.00001) {
                try {
                    ValtatroConfig.TOTAL_SURFACE_COVER.set(0.0025);
                    ValtatroConfig.COMMON_SPEC.save();
                } catch (Exception ignored) {
                }
                cfg = 0.0025;
            }
            totalCover = cfg;
        }

        double weightedAvgArea = 0.0;

        // Each type's mean area is that of a circle with its average radius, weighted by its spawn
        // probability. Example: two types of weight 0.5 with average radii 40 and 60 have areas
        // 5026.5 and 11309.7, so the weighted mean is 8168.1.
        for (int i = 0; i < cachedActiveTypes.size(); i++) {
            OreDepositType type = cachedActiveTypes.get(i);
            double prob = type.getMinSpawnTriesPerChunk() / totalTries;
            if (i < cachedOreWeights.length) {
                cachedOreWeights[i] = prob;
            }
            type.setSpawnWeight(prob);
            double avgArea = Math.PI * type.getAvgRadius() * type.getAvgRadius();
            weightedAvgArea += prob * avgArea;
        }

        // 768 × 768 = 589,824 square blocks per cell.
        double cellArea = (double) CELL_SIZE * CELL_SIZE;

        // Example: at the default cover of 0.0025, a cell needs 0.0025 × 589,824 ≈ 1,474.6 square
        // blocks of deposit. Against a weighted mean area of 8,168.1, the chance is about 0.1805,
        // so roughly one cell in 5.5 rolls a deposit.
        if (weightedAvgArea > 0) {
            cachedCellDepositChance = Math.min(1.0, (totalCover * cellArea) / weightedAvgArea);
        } else {
            cachedCellDepositChance = 0;
        }

        Valtatro.LOGGER.info("VALTATRO Distribution: {} active ores, total coverage: {}%, cell chance: {}%, weighted avg area: {} m²",
                cachedActiveTypes.size(),
                String.format("%.2f", totalCover * 100),
                String.format("%.4f", cachedCellDepositChance * 100),
                (int) weightedAvgArea);
        for (int i = 0; i < cachedActiveTypes.size(); i++) {
            OreDepositType t = cachedActiveTypes.get(i);
            Valtatro.LOGGER.info(" - {}: {} tries -> {}% of deposits (avg radius: {}m)",
                    t.getId(), t.getMinSpawnTriesPerChunk(),
                    String.format("%.1f", cachedOreWeights[i] * 100),
                    (int) t.getAvgRadius());
        }
    }

    // ==================== GETTERS ====================

    public Collection<OreDepositType> getAllTypes() {
        // This is the live values view of a ConcurrentHashMap, so it reflects later registrations.
        return oreTypes.values();
    }

    /**
     * Case-insensitive lookup in the root locale, with the same alias folding as registerType. A
     * null id gives null.
     */
    public OreDepositType getType(String id) {
        if (id == null) return null;
        String lower = id.toLowerCase(java.util.Locale.ROOT);
        if (lower.equals("bauxite") || lower.equals("aluminium")) {
            lower = "aluminum";
        }
        return oreTypes.get(lower);
    }

    public OreDepositType getTypeForBiome(ResourceKey<Biome> biomeKey) {
        return biomeToOre.get(biomeKey);
    }

    /**
     * Cumulative pick: a uniform value in [0, 1) selects the first type whose running weight sum
     * reaches it. Example: with weights 0.40, 0.20, 0.32, 0.08 in that list order, a pick of 0.55
     * passes 0.40 and stops at 0.60, so the second type is chosen. List order follows the
     * iteration order of oreTypes. A null source falls back to Math.random, so the pick then
     * depends on no seed.
     */
    public OreDepositType getRandomTypeByRarity(RandomSource random) {
        if (cachedActiveTypes.isEmpty()) return null;
        double pick = random != null ? random.m_188500_() : Math.random();
        double accum = 0.0;
        for (int i = 0; i < cachedActiveTypes.size(); i++) {
            accum += cachedOreWeights[i];
            if (pick <= accum) return cachedActiveTypes.get(i);
        }
        // Reached only when rounding leaves the weight sum just below the pick; the first type is
        // returned instead of null.
        return cachedActiveTypes.get(0);
    }

    /**
     * Same cumulative pick as the RandomSource overload, but driven by a java.util.Random.
     */
    public OreDepositType getRandomTypeByRarity(java.util.Random random) {
        if (cachedActiveTypes.isEmpty()) return null;
        double pick = random != null ? random.nextDouble() : Math.random();
        double accum = 0.0;
        for (int i = 0; i < cachedActiveTypes.size(); i++) {
            accum += cachedOreWeights[i];
            if (pick <= accum) return cachedActiveTypes.get(i);
        }
        return cachedActiveTypes.get(0);
    }

    /**
     * Rebuilds the holder cache from scratch. It first caches a holder for every registered type,
     * then one for every key in ModBiomes.ALL_DEPOSIT_BIOMES, so deposit biomes without a
     * registered type are cached as well. Keys the registry lacks are left out here, and
     * getBiomeHolder deals with them on demand.
     */
    public void setBiomeRegistry(Registry<Biome> registry) {
        this.biomeRegistry = registry;
        biomeHolderCache.clear();
        for (OreDepositType type : oreTypes.values()) {
            registry.m_203636_(type.getBiomeKey()).ifPresent(
                    holder -> biomeHolderCache.put(type.getBiomeKey(), holder)
            );
        }
        for (ResourceKey<Biome> key : com.valtatro.registry.ModBiomes.ALL_DEPOSIT_BIOMES) {
            registry.m_203636_(key).ifPresent(holder -> biomeHolderCache.put(key, holder));
        }
    }

    /**
     * Null keys and null holders are ignored, which matters because a ConcurrentHashMap cannot
     * store null.
     */
    public void cacheBiomeHolder(ResourceKey<Biome> key, Holder<Biome> holder) {
        if (key != null && holder != null) {
            biomeHolderCache.put(key, holder);
        }
    }

    public Registry<Biome> getBiomeRegistry() {
        return biomeRegistry;
    }

    public Holder<Biome> getBiomeHolder(OreDepositType type) {
        if (type == null) return null;
        return getBiomeHolder(type.getBiomeKey());
    }

    /**
     * Looks in the cache first, then the registry, then falls back to the generic
     * GREAT_ORE_DEPOSIT biome. The fallback holder is cached under the requested key, so later
     * calls for that key return it directly until setBiomeRegistry clears the cache. Returns null
     * when no registry is set and nothing is cached.
     */
    public Holder<Biome> getBiomeHolder(ResourceKey<Biome> key) {
        if (key == null) return null;
        Holder<Biome> h = biomeHolderCache.get(key);
        if (h == null && biomeRegistry != null) {
            var opt = biomeRegistry.m_203636_(key);
            if (opt.isPresent()) {
                h = opt.get();
                biomeHolderCache.put(key, h);
            } else {
                var fallbackOpt = biomeRegistry.m_203636_(com.valtatro.registry.ModBiomes.GREAT_ORE_DEPOSIT);
                if (fallbackOpt.isPresent()) {
                    h = fallbackOpt.get();
                    biomeHolderCache.put(key, h);
                }
            }
        }
        return h;
    }

    public long getWorldSeed() {
        return currentWorldSeed;
    }

    // ==================== SCANNER + DETECTION ====================

    public enum CanonicalMetal {
        /**
         * Each entry pairs a lower-case id and a deposit biome with a default cluster size and
         * default minimum tries. scanRegistries uses the defaults when no placed feature supplies
         * values for that metal. Declaration order also decides which metal wins in the general
         * token loop of resolveCanonicalMetal.
         */
        COAL("coal", ModBiomes.GREAT_COAL_DEPOSIT, 17, 20),
        IRON("iron", ModBiomes.GREAT_IRON_DEPOSIT, 9, 10),
        COPPER("copper", ModBiomes.GREAT_COPPER_DEPOSIT, 20, 16),
        GOLD("gold", ModBiomes.GREAT_GOLD_DEPOSIT, 9, 4),
        TIN("tin", ModBiomes.GREAT_TIN_DEPOSIT, 14, 12),
        ZINC("zinc", ModBiomes.GREAT_ZINC_DEPOSIT, 12, 10),
        LEAD("lead", ModBiomes.GREAT_LEAD_DEPOSIT, 10, 8),
        SILVER("silver", ModBiomes.GREAT_SILVER_DEPOSIT, 8, 6),
        NICKEL("nickel", ModBiomes.GREAT_NICKEL_DEPOSIT, 8, 6),
        ALUMINUM("aluminum", ModBiomes.GREAT_ALUMINUM_DEPOSIT, 12, 10),
        URANIUM("uranium", ModBiomes.GREAT_URANIUM_DEPOSIT, 6, 4),
        OSMIUM("osmium", ModBiomes.GREAT_OSMIUM_DEPOSIT, 10, 8),
        PLATINUM("platinum", ModBiomes.GREAT_PLATINUM_DEPOSIT, 6, 3);

        private final String id;
        private final ResourceKey<Biome> biomeKey;
        private final int defaultClusterSize;
        private final int defaultMinTries;

        CanonicalMetal(String id, ResourceKey<Biome> biomeKey, int defaultClusterSize, int defaultMinTries) {
            this.id = id;
            this.biomeKey = biomeKey;
            this.defaultClusterSize = defaultClusterSize;
            this.defaultMinTries = defaultMinTries;
        }

        public String getId() { return id; }
        public ResourceKey<Biome> getBiomeKey() { return biomeKey; }
        public int getDefaultClusterSize() { return defaultClusterSize; }
        public int getDefaultMinTries() { return defaultMinTries; }
    }

    /**
     * A block path containing any of these words, once "deepslate" is removed, loses 3000 points
     * in both ore scores. That lets plain-stone and deepslate ores win over ores set in other
     * stones. "deepslate" is stripped first because it contains "slate".
     */
    private static final java.util.Set<String> NON_STANDARD_STONES = java.util.Set.of(
            "moon", "mars", "venus", "mercury", "glacio", "nether", "end", "blackstone",
            "basalt", "sandstone", "granite", "diorite", "andesite", "tuff", "calcite",
            "dripstone", "mud", "slate", "shale", "schist", "gneiss", "quartzite",
            "dolomite", "pegmatite", "dacite", "rhyolite", "gabbro", "scoria",
            "veridium", "asurine", "crimsite", "ochrum"
    );

    /**
     * Maps a block id to a metal from its path tokens, or returns null. Ids whose namespace or
     * path matches the off-world patterns are rejected, and the path must contain "ore" or
     * "bauxite". Tokens are split on underscore, hyphen, slash, dot and space. Example:
     * "deepslate_tin_ore" splits into deepslate, tin and ore and resolves to TIN, while
     * "raw_iron_block" has no "ore" and gives null.
     */
    public static CanonicalMetal resolveCanonicalMetal(net.minecraft.resources.ResourceLocation blockId) {
        if (blockId == null) return null;
        String ns = blockId.m_135827_().toLowerCase(java.util.Locale.ROOT);
        String path = blockId.m_135815_().toLowerCase(java.util.Locale.ROOT);

        if (ns.equals("ad_astra") || ns.equals("beyond_earth") || ns.contains("space") || ns.contains("galactic")) return null;
        // A path that contains "end_" anywhere, or starts with "end" in any form, is rejected.
        if (path.contains("moon") || path.contains("mars") || path.contains("venus") || path.contains("mercury") ||
            path.contains("glacio") || path.contains("nether") || path.contains("end_") || path.startsWith("end")) return null;

        if (!path.contains("ore") && !path.contains("bauxite")) {
            return null;
        }

        String[] tokens = path.split("[_\\-/. ]");

        // Aluminum is tested first, by exact token, prefix or suffix, so tokens such as
        // "bauxiteore" or "orealuminium" also match; bauxite counts as aluminum.
        for (String token : tokens) {
            if (token.equals("bauxite") || token.equals("aluminum") || token.equals("aluminium") ||
                token.startsWith("bauxite") || token.startsWith("aluminum") || token.startsWith("aluminium") ||
                token.endsWith("bauxite") || token.endsWith("aluminum") || token.endsWith("aluminium")) {
                return CanonicalMetal.ALUMINUM;
            }
        }

        // Platinum accepts the same prefix and suffix forms and is resolved before tin.
        for (String token : tokens) {
            if (token.equals("platinum") || token.startsWith("platinum") || token.endsWith("platinum")) {
                return CanonicalMetal.PLATINUM;
            }
        }

        // Tin accepts only the exact tokens "tin", "tinore" and "oretin", never a substring, so a
        // token such as "platinum" that merely contains those letters does not resolve to tin.
        for (String token : tokens) {
            if (token.equals("tin") || token.equals("tinore") || token.equals("oretin")) {
                return CanonicalMetal.TIN;
            }
        }

        // The three metals already handled are skipped. Each remaining metal matches a token equal
        // to its id, or to its id joined with "ore" on either side. Example: "ore_silver" yields
        // the token silver, giving SILVER, and "leadore" gives LEAD. When a path names several
        // metals, the first one in declaration order wins.
        for (CanonicalMetal metal : CanonicalMetal.values()) {
            if (metal == CanonicalMetal.ALUMINUM || metal == CanonicalMetal.PLATINUM || metal == CanonicalMetal.TIN) continue;
            String name = metal.getId();
            for (String token : tokens) {
                if (token.equals(name) || token.equals(name + "ore") || token.equals("ore" + name)) {
                    return metal;
                }
            }
        }
        return null;
    }

    /**
     * Fixed namespace ranking: the base game's namespace scores 10000, a handful of named
     * namespaces score 5000 down to 2000, namespaces matching the off-world patterns score 100,
     * null scores 0, and every other namespace scores 1000.
     */
    public static int getModPriority(String namespace) {
        if (namespace == null) return 0;
        String ns = namespace.toLowerCase(java.util.Locale.ROOT);
        if (ns.equals("minecraft")) return 10000;
        if (ns.equals("create")) return 5000;
        if (ns.equals("immersiveengineering") || ns.equals("immersive_engineering") || ns.equals("ie")) return 4000;
        if (ns.startsWith("thermal")) return 3000;
        if (ns.equals("mekanism")) return 2500;
        if (ns.equals("alltheores")) return 2000;
        if (ns.equals("ad_astra") || ns.equals("beyond_earth") || ns.contains("galactic") || ns.contains("space")) return 100;
        return 1000;
    }

    /**
     * Ranks a block as the stone-layer variant of its ore. The score starts at the namespace
     * priority, loses 3000 for a non-standard stone and 4000 for any deepslate path, and gains
     * 1000 for a plain "_ore", "ore_" or "bauxite" path. Example: "minecraft:iron_ore" scores
     * 10000 + 1000 = 11000, while "minecraft:deepslate_iron_ore" scores 10000 − 4000 = 6000. A
     * null id gives Integer.MIN_VALUE, so it never beats anything.
     */
    public static int getSurfaceOreScore(net.minecraft.resources.ResourceLocation blockId) {
        if (blockId == null) return Integer.MIN_VALUE;
        String ns = blockId.m_135827_().toLowerCase(java.util.Locale.ROOT);
        String path = blockId.m_135815_().toLowerCase(java.util.Locale.ROOT);
        int score = getModPriority(ns);
        for (String nonStd : NON_STANDARD_STONES) {
            if (path.replace("deepslate", "").contains(nonStd)) {
                score -= 3000;
                break;
            }
        }
        if (path.contains("deepslate")) {
            score -= 4000;
        }
        if ((path.endsWith("_ore") || path.startsWith("ore_") || path.equals("bauxite")) && !path.contains("deepslate")) {
            score += 1000;
        }
        return score;
    }

    /**
     * Mirror ranking for the deepslate variant: deepslate paths gain 2000 and all others lose
     * 2000, with no plain-ore bonus. So "minecraft:deepslate_iron_ore" scores 12000 and
     * "minecraft:iron_ore" scores 8000.
     */
    public static int getDeepslateOreScore(net.minecraft.resources.ResourceLocation blockId) {
        if (blockId == null) return Integer.MIN_VALUE;
        String ns = blockId.m_135827_().toLowerCase(java.util.Locale.ROOT);
        String path = blockId.m_135815_().toLowerCase(java.util.Locale.ROOT);
        int score = getModPriority(ns);
        for (String nonStd : NON_STANDARD_STONES) {
            if (path.replace("deepslate", "").contains(nonStd)) {
                score -= 3000;
                break;
            }
        }
        if (path.contains("deepslate")) {
            score += 2000;
        } else {
            score -= 2000;
        }
        return score;
    }

    /**
     * Returns the target block-state list of an ore-style configuration. A plain OreConfiguration
     * is read directly; any other config class is probed by reflection, first for a wrapped
     * OreConfiguration, then for a list from a named getter, then for a declared field with one of
     * the listed names. A list is accepted only if it is non-empty and its first element is a
     * TargetBlockState. Every failure yields an empty list, and scanRegistries then skips the
     * feature.
     */
    @SuppressWarnings("unchecked")
    private static List<OreConfiguration.TargetBlockState> extractTargetStates(Object config) {
        if (config instanceof OreConfiguration) {
            return ((OreConfiguration) config).f_161005_;
        }
        if (config == null) return Collections.emptyList();
        try {
            // Named no-argument methods are tried in order. A missing method moves on to the next
            // name, but any other reflection failure jumps to the outer catch and ends the whole
            // search with an empty list.
            for (String mName : List.of("vanillaConfig", "getVanillaConfig")) {
                try {
                    java.lang.reflect.Method m = config.getClass().getMethod(mName);
                    m.setAccessible(true);
                    Object res = m.invoke(config);
                    if (res instanceof OreConfiguration) {
                        return ((OreConfiguration) res).f_161005_;
                    }
                } catch (NoSuchMethodException ignored) {}
            }
            for (String mName : List.of("targetList", "getTargetList", "targets", "getTargets", "targetStates", "getTargetStates")) {
                try {
                    java.lang.reflect.Method m = config.getClass().getMethod(mName);
                    m.setAccessible(true);
                    Object res = m.invoke(config);
                    if (res instanceof List) {
                        List<?> list = (List<?>) res;
                        if (!list.isEmpty() && list.get(0) instanceof OreConfiguration.TargetBlockState) {
                            return (List<OreConfiguration.TargetBlockState>) list;
                        }
                    }
                } catch (NoSuchMethodException ignored) {}
            }
            // getDeclaredField sees only fields declared on the config's own class, not inherited
            // ones.
            for (String fName : List.of("vanillaConfig", "targetList", "targets", "targetStates")) {
                try {
                    java.lang.reflect.Field f = config.getClass().getDeclaredField(fName);
                    f.setAccessible(true);
                    Object res = f.get(config);
                    if (res instanceof OreConfiguration) {
                        return ((OreConfiguration) res).f_161005_;
                    }
                    if (res instanceof List) {
                        List<?> list = (List<?>) res;
                        if (!list.isEmpty() && list.get(0) instanceof OreConfiguration.TargetBlockState) {
                            return (List<OreConfiguration.TargetBlockState>) list;
                        }
                    }
                } catch (NoSuchFieldException ignored) {}
            }
        } catch (Exception ignored) {}
        return Collections.emptyList();
    }

    /**
     * Finds the cluster size the same way as the targets: directly for OreConfiguration, otherwise
     * through a named getter returning a Number, otherwise through a declared Number field.
     * Returns −1 when nothing fits or reflection throws, and scanRegistries turns any non-positive
     * result into 8.
     */
    private static int extractClusterSize(Object config) {
        if (config instanceof OreConfiguration) {
            return ((OreConfiguration) config).f_67839_;
        }
        if (config == null) return -1;
        try {
            for (String mName : List.of("getSize", "size", "clusterSize")) {
                try {
                    java.lang.reflect.Method m = config.getClass().getMethod(mName);
                    m.setAccessible(true);
                    Object res = m.invoke(config);
                    if (res instanceof Number) {
                        return ((Number) res).intValue();
                    }
                } catch (NoSuchMethodException ignored) {}
            }
            for (String fName : List.of("size", "clusterSize")) {
                try {
                    java.lang.reflect.Field f = config.getClass().getDeclaredField(fName);
                    f.setAccessible(true);
                    Object res = f.get(config);
                    if (res instanceof Number) {
                        return ((Number) res).intValue();
                    }
                } catch (NoSuchFieldException ignored) {}
            }
            return -1;
        } catch (Exception ignored) {
            return -1;
        }
    }

    /**
     * Picks a storage block for a metal's raw form by scanning every registered block. A candidate
     * needs "raw", "block" and the metal id in its path. The highest namespace priority wins, with
     * 1000 extra for the exact shapes "raw_<metal>_block" or "raw_block_<metal>". Example: for
     * IRON, "minecraft:raw_iron_block" scores 11000. On equal scores the block met first in
     * registry order is kept, and null means nothing matched.
     */
    public static net.minecraft.world.level.block.Block findBestRawOreBlock(CanonicalMetal metal) {
        String metalName = metal.getId();
        net.minecraft.world.level.block.Block bestBlock = null;
        int bestScore = Integer.MIN_VALUE;

        for (net.minecraft.world.level.block.Block block : net.minecraftforge.registries.ForgeRegistries.BLOCKS) {
            net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(block);
            if (id == null) continue;

            String path = id.m_135815_().toLowerCase(java.util.Locale.ROOT);
            String ns = id.m_135827_().toLowerCase(java.util.Locale.ROOT);

            if (ns.equals("ad_astra") || ns.equals("beyond_earth") || ns.contains("space") || ns.contains("galactic")) continue;
            if (path.contains("moon") || path.contains("mars") || path.contains("venus") || path.contains("mercury") ||
                path.contains("glacio") || path.contains("nether") || path.contains("end_") || path.startsWith("end")) continue;

            if (!path.contains("raw") || !path.contains("block")) continue;
            // "platinum" contains "tin", so tin rejects any path that mentions platinum.
            boolean matchesMetal = path.contains(metalName) && !(metal == CanonicalMetal.TIN && path.contains("platinum"));
            // Aluminum also accepts the "bauxite" and "aluminium" spellings.
            if (!matchesMetal && metal == CanonicalMetal.ALUMINUM) {
                matchesMetal = path.contains("bauxite") || path.contains("aluminium");
            }
            if (!matchesMetal) continue;

            int score = getModPriority(ns);
            if (path.equals("raw_" + metalName + "_block") || path.equals("raw_block_" + metalName)) {
                score += 1000;
            } else if (metal == CanonicalMetal.ALUMINUM && (path.equals("raw_bauxite_block") || path.equals("raw_block_bauxite"))) {
                score += 1000;
            }

            if (score > bestScore) {
                bestScore = score;
                bestBlock = block;
            }
        }
        return bestBlock;
    }

    /**
     * Gathers every placed feature used by any overworld biome. Biomes come from two independent
     * sources, the level stem's biome source and the biome tag read below, each inside its own try
     * so one failing still lets the other contribute. An empty result makes scanRegistries
     * consider every placed feature.
     */
    private Set<PlacedFeature> collectOverworldPlacedFeatures(RegistryAccess registryAccess) {
        // Membership is tested by reference, matching the exact objects that the placed-feature
        // registry iterates in scanRegistries.
        Set<PlacedFeature> overworldPlacedFeatures = Collections.newSetFromMap(new IdentityHashMap<>());
        Set<Holder<Biome>> overworldBiomes = new HashSet<>();

        try {
            Optional<Registry<LevelStem>> stemRegOpt = registryAccess.m_6632_(Registries.f_256862_);
            if (stemRegOpt.isPresent()) {
                LevelStem overworldStem = stemRegOpt.get().m_6246_(LevelStem.f_63971_);
                if (overworldStem != null && overworldStem.f_63976_() != null && overworldStem.f_63976_().m_62218_() != null) {
                    overworldBiomes.addAll(overworldStem.f_63976_().m_62218_().m_207840_());
                }
            }
        } catch (Exception e) {
            Valtatro.LOGGER.debug("Could not read LevelStem.OVERWORLD possible biomes", e);
        }

        try {
            Optional<Registry<Biome>> biomeRegOpt = registryAccess.m_6632_(Registries.f_256952_);
            if (biomeRegOpt.isPresent()) {
                Registry<Biome> biomeReg = biomeRegOpt.get();
                biomeReg.m_203431_(BiomeTags.f_215817_).ifPresent(tag -> {
                    for (Holder<Biome> holder : tag) {
                        overworldBiomes.add(holder);
                    }
                });
            }
        } catch (Exception e) {
            Valtatro.LOGGER.debug("Could not read BiomeTags.IS_OVERWORLD tag", e);
        }

        // Unbound holders, and biomes whose m_47536_ result is null, are skipped; otherwise every
        // feature in every step is collected.
        for (Holder<Biome> bHolder : overworldBiomes) {
            if (bHolder == null || !bHolder.m_203633_()) continue;
            Biome biome = bHolder.m_203334_();
            if (biome.m_47536_() == null) continue;
            for (HolderSet<PlacedFeature> step : biome.m_47536_().m_47818_()) {
                for (Holder<PlacedFeature> featHolder : step) {
                    if (featHolder != null && featHolder.m_203633_()) {
                        overworldPlacedFeatures.add(featHolder.m_203334_());
                    }
                }
            }
        }

        Valtatro.LOGGER.info("VALTATRO: Identified {} Overworld biomes and {} Overworld placed features for ore scanning.", overworldBiomes.size(), overworldPlacedFeatures.size());

        return overworldPlacedFeatures;
    }

    /**
     * Detects metal ores from the world's worldgen registries. The first pass walks overworld
     * placed features: each ore target block is resolved to a metal, the largest cluster size and
     * smallest positive tries are recorded, and the best surface and deepslate blocks are kept by
     * score. The second pass scans every registered block for better-scoring variants. Finally,
     * each metal that has a block either updates its existing type or registers a new one.
     */
    public void scanRegistries(RegistryAccess registryAccess) {
        if (registriesScanned) return;
        registriesScanned = true;
        Valtatro.LOGGER.info("Scanning worldgen registries for metal base ores...");

        try {
            Optional<Registry<PlacedFeature>> placedOpt = registryAccess
                    .m_6632_(Registries.f_256988_);
            // Without a placed-feature registry the scan ends here and still counts as done.
            if (placedOpt.isEmpty()) return;
            Registry<PlacedFeature> placedRegistry = placedOpt.get();

            Set<PlacedFeature> overworldPlacedFeatures = collectOverworldPlacedFeatures(registryAccess);

            Map<CanonicalMetal, Integer> detectedMaxSize = new EnumMap<>(CanonicalMetal.class);
            Map<CanonicalMetal, Integer> detectedMinTries = new EnumMap<>(CanonicalMetal.class);
            Map<CanonicalMetal, Block> bestSurfaceBlock = new EnumMap<>(CanonicalMetal.class);
            Map<CanonicalMetal, Integer> bestSurfaceScore = new EnumMap<>(CanonicalMetal.class);
            Map<CanonicalMetal, Block> bestDeepslateBlock = new EnumMap<>(CanonicalMetal.class);
            Map<CanonicalMetal, Integer> bestDeepslateScore = new EnumMap<>(CanonicalMetal.class);

            // The four base metals start with the platform's own blocks and their scores, so a
            // detected block replaces one only by scoring strictly higher.
            bestSurfaceBlock.put(CanonicalMetal.COAL, Blocks.f_49997_);
            bestSurfaceScore.put(CanonicalMetal.COAL, getSurfaceOreScore(
                    net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7981_(Blocks.f_49997_)));
            bestDeepslateBlock.put(CanonicalMetal.COAL, Blocks.f_152469_);
            bestDeepslateScore.put(CanonicalMetal.COAL, getDeepslateOreScore(
                    net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7981_(Blocks.f_152469_)));

            bestSurfaceBlock.put(CanonicalMetal.IRON, Blocks.f_49996_);
            bestSurfaceScore.put(CanonicalMetal.IRON, getSurfaceOreScore(
                    net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7981_(Blocks.f_49996_)));
            bestDeepslateBlock.put(CanonicalMetal.IRON, Blocks.f_152468_);
            bestDeepslateScore.put(CanonicalMetal.IRON, getDeepslateOreScore(
                    net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7981_(Blocks.f_152468_)));

            bestSurfaceBlock.put(CanonicalMetal.COPPER, Blocks.f_152505_);
            bestSurfaceScore.put(CanonicalMetal.COPPER, getSurfaceOreScore(
                    net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7981_(Blocks.f_152505_)));
            bestDeepslateBlock.put(CanonicalMetal.COPPER, Blocks.f_152506_);
            bestDeepslateScore.put(CanonicalMetal.COPPER, getDeepslateOreScore(
                    net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7981_(Blocks.f_152506_)));

            bestSurfaceBlock.put(CanonicalMetal.GOLD, Blocks.f_49995_);
            bestSurfaceScore.put(CanonicalMetal.GOLD, getSurfaceOreScore(
                    net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7981_(Blocks.f_49995_)));
            bestDeepslateBlock.put(CanonicalMetal.GOLD, Blocks.f_152467_);
            bestDeepslateScore.put(CanonicalMetal.GOLD, getDeepslateOreScore(
                    net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7981_(Blocks.f_152467_)));

            for (PlacedFeature placedFeature : placedRegistry) {
                // An empty overworld set turns this filter off instead of rejecting every feature.
                if (!overworldPlacedFeatures.isEmpty() && !overworldPlacedFeatures.contains(placedFeature)) continue;
                net.minecraft.resources.ResourceLocation featureKey = placedRegistry.m_7981_(placedFeature);
                if (featureKey != null) {
                    String featurePath = featureKey.m_135815_().toLowerCase(java.util.Locale.ROOT);
                    // Features whose path names terrain, resurfacing, replacement, caps, other
                    // dimensions or off-world bodies are skipped before their configuration is
                    // read.
                    if (featurePath.contains("terrain") || featurePath.contains("resurfacing") || featurePath.contains("replacement") ||
                        featurePath.contains("cap") || featurePath.contains("nether") || featurePath.contains("end_") ||
                        featurePath.startsWith("end") || featurePath.contains("moon") || featurePath.contains("mars") ||
                        featurePath.contains("venus") || featurePath.contains("mercury") || featurePath.contains("glacio")) {
                        continue;
                    }
                }
                ConfiguredFeature<?, ?> configured = placedFeature.f_191775_().m_203334_();
                Object cfg = configured.f_65378_();
                List<OreConfiguration.TargetBlockState> targets = extractTargetStates(cfg);
                if (targets.isEmpty()) continue;
                int clusterSize = extractClusterSize(cfg);
                // A size that could not be read becomes 8, and anything above 32 is capped at 32,
                // which bounds the cluster size handed to the deposit type.
                if (clusterSize <= 0) clusterSize = 8;
                if (clusterSize > 32) clusterSize = 32;
                // Read once per feature and shared by all of its targets; −1 when no count
                // modifier can be read.
                int tries = extractPlacementTries(placedFeature.f_191776_());
                for (OreConfiguration.TargetBlockState target : targets) {
                    net.minecraft.world.level.block.Block block = target.f_161033_.m_60734_();
                    net.minecraft.resources.ResourceLocation blockId = net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7981_(block);
                    if (blockId == null) continue;
                    CanonicalMetal metal = resolveCanonicalMetal(blockId);
                    if (metal == null) continue;

                    int surfaceScore = getSurfaceOreScore(blockId);
                    int deepslateScore = getDeepslateOreScore(blockId);

                    // Sizes and tries count only for targets with at least one positive score,
                    // while block choice below updates either way. Across features the largest
                    // cluster and the smallest positive tries win. Example: iron features of size
                    // 9 with 10 tries and size 4 with 90 tries give size 9 and tries 10.
                    if (surfaceScore > 0 || deepslateScore > 0) {
                        detectedMaxSize.merge(metal, clusterSize, Math::max);
                        if (tries > 0) detectedMinTries.merge(metal, tries, Math::min);
                    }

                    if (surfaceScore > bestSurfaceScore.getOrDefault(metal, Integer.MIN_VALUE)) {
                        bestSurfaceScore.put(metal, surfaceScore);
                        bestSurfaceBlock.put(metal, block);
                    }
                    if (deepslateScore > bestDeepslateScore.getOrDefault(metal, Integer.MIN_VALUE)) {
                        bestDeepslateScore.put(metal, deepslateScore);
                        bestDeepslateBlock.put(metal, block);
                    }
                }
            }

            // The second pass covers every registered block, including blocks no feature places,
            // so a higher-scoring variant can be chosen even if it is never generated. Metals that
            // were neither detected in the first pass nor among the four base metals are skipped.
            for (net.minecraft.world.level.block.Block block : net.minecraftforge.registries.ForgeRegistries.BLOCKS) {
                net.minecraft.resources.ResourceLocation blockId = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(block);
                if (blockId == null) continue;
                CanonicalMetal metal = resolveCanonicalMetal(blockId);
                if (metal == null) continue;
                if (!detectedMaxSize.containsKey(metal) && metal != CanonicalMetal.COAL && metal != CanonicalMetal.IRON && 
                    metal != CanonicalMetal.COPPER && metal != CanonicalMetal.GOLD) continue;

                int surfaceScore = getSurfaceOreScore(blockId);
                if (surfaceScore > bestSurfaceScore.getOrDefault(metal, Integer.MIN_VALUE)) {
                    bestSurfaceScore.put(metal, surfaceScore);
                    bestSurfaceBlock.put(metal, block);
                }
                int deepslateScore = getDeepslateOreScore(blockId);
                if (deepslateScore > bestDeepslateScore.getOrDefault(metal, Integer.MIN_VALUE)) {
                    bestDeepslateScore.put(metal, deepslateScore);
                    bestDeepslateBlock.put(metal, block);
                }
            }

            // Metals with neither block are skipped. A missing variant borrows the other one, and
            // a missing size or tries count falls back to the enum defaults.
            for (CanonicalMetal metal : CanonicalMetal.values()) {
                String oreName = metal.getId();
                Block surfaceB = bestSurfaceBlock.get(metal);
                Block deepslateB = bestDeepslateBlock.get(metal);

                if (surfaceB == null && deepslateB == null) {
                    continue;
                }

                if (surfaceB == null) surfaceB = deepslateB;
                if (deepslateB == null) deepslateB = surfaceB;

                int maxSize = detectedMaxSize.getOrDefault(metal, metal.getDefaultClusterSize());
                int minTries = detectedMinTries.getOrDefault(metal, metal.getDefaultMinTries());

                // The lookup uses the enum id directly; enum ids are already lower case, so they
                // match the normalized keys that registerType stores.
                OreDepositType existing = oreTypes.get(oreName);
                if (existing != null) {
                    existing.updateSpawnParameters(maxSize, minTries);
                    Valtatro.LOGGER.info("Updated ore '{}' -> cluster size: {}, min tries: {}, max diameter: {}m",
                            oreName, existing.getMaxClusterSpawnSize(), existing.getMinSpawnTriesPerChunk(), 
                            (int)existing.getMaxDiameter());
                } else {
                    // When no raw storage block exists, the surface ore block stands in.
                    Block rawBlock = findBestRawOreBlock(metal);
                    Block finalRaw = rawBlock != null ? rawBlock : surfaceB;
                    OreDepositType newType = new OreDepositType(
                        oreName,
                        metal.getBiomeKey(),
                        surfaceB::m_49966_,
                        deepslateB::m_49966_,
                        finalRaw::m_49966_,
                        maxSize,
                        minTries
                    );
                    // Each registration recalculates the distribution; the call after the loop
                    // recomputes once more with every type present.
                    registerType(newType);
                    Valtatro.LOGGER.info("Auto-registered new metal ore deposit '{}' (surface: {}, deepslate: {}, raw: {}) -> cluster size: {}, min tries: {}, max diameter: {}m",
                            oreName,
                            net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7981_(surfaceB),
                            net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7981_(deepslateB),
                            net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7981_(finalRaw),
                            newType.getMaxClusterSpawnSize(), newType.getMinSpawnTriesPerChunk(), (int)newType.getMaxDiameter());
                }
            }

            recalculateDistribution();
        } catch (Exception e) {
            Valtatro.LOGGER.error("Failed to scan ore features from registry", e);
        }
    }

    /**
     * Returns the value m_142737_ reports for the first readable IntProvider-typed field of a
     * CountPlacement among the modifiers, finding the field by its type through reflection.
     * Returns −1 when no such modifier can be read, and scanRegistries then ignores tries for that
     * feature.
     */
    private int extractPlacementTries(List<PlacementModifier> modifiers) {
        for (PlacementModifier mod : modifiers) {
            if (mod instanceof CountPlacement countPlacement) {
                try {
                    for (java.lang.reflect.Field field : CountPlacement.class.getDeclaredFields()) {
                        if (IntProvider.class.isAssignableFrom(field.getType())) {
                            field.setAccessible(true);
                            IntProvider intProvider = (IntProvider) field.get(countPlacement);
                            if (intProvider != null) {
                                return intProvider.m_142737_();
                            }
                        }
                    }
                } catch (Exception ignored) { }
            }
        }
        return -1;
    }

    /**
     * Scans every registered block for a path equal to registryPath, ignoring case, in any
     * namespace. The first match in registry order wins; with none, the fallback's m_49966_ value
     * is returned, or null without a fallback.
     */
    public static BlockState findBlockState(String registryPath, net.minecraft.world.level.block.Block fallback) {
        for (net.minecraft.world.level.block.Block block : net.minecraftforge.registries.ForgeRegistries.BLOCKS) {
            net.minecraft.resources.ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(block);
            if (key != null && key.m_135815_().equalsIgnoreCase(registryPath)) {
                return block.m_49966_();
            }
        }
        return fallback != null ? fallback.m_49966_() : null;
    }

    /**
     * Ore type of the deposit with the smallest normalized distance, up to 1.25, at this column,
     * or null.
     */
    public OreDepositType getDepositAt(long seed, int blockX, int blockZ) {
        DepositInfo info = getDepositInfoAt(seed, blockX, blockZ);
        return info != null ? info.type : null;
    }

    /**
     * Keyed by packed cell coordinates, x in the high 32 bits and z in the low 32. EMPTY records a
     * cell known to hold no deposit, since a ConcurrentHashMap cannot store null.
     */
    private final Map<Long, DepositInstance> cellInstanceCache = new ConcurrentHashMap<>();
    /**
     * Survey verdicts keyed by DepositInstance equality, which uses only the type id and the
     * centre, so instances of one type at one centre share a single entry.
     */
    private final Map<DepositInstance, Boolean> validDepositCache = new ConcurrentHashMap<>();
    /**
     * Bumped whenever the seed changes. Each thread's ColumnCache compares its own epoch with this
     * counter and wipes itself on a mismatch, so no thread ever touches another's cache.
     */
    private final AtomicInteger epoch = new AtomicInteger(0);

    public int getEpoch() { return epoch.get(); }

    /**
     * Direct-mapped per-thread cache of 4096 slots. Each slot holds one packed column key, and a
     * new key that hashes to the same slot overwrites the old one. No locking is needed because
     * each thread owns its instance.
     */
    private static class ColumnCache {
        final long[] keys = new long[4096];
        final net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome>[] values = new net.minecraft.core.Holder[4096];
        final byte[] state = new byte[4096]; // 0=miss, 1=negative, 2=positive
        /**
         * Starts at −1, which the counter (starting at 0) never equals, so the first use always
         * resets the arrays.
         */
        int epoch = -1;

        void reset(int newEpoch) {
            java.util.Arrays.fill(keys, Long.MIN_VALUE);
            java.util.Arrays.fill(state, (byte) 0);
            java.util.Arrays.fill(values, null);
            this.epoch = newEpoch;
        }
    }

    private final ThreadLocal<ColumnCache> columnCache = ThreadLocal.withInitial(ColumnCache::new);

    /**
     * Deposit biome for a quart column, or null when none applies. A column gets its type's biome
     * holder only when it lies within normalized distance 0.96 of a deposit that passes validation
     * and is not a raised bowl; every other answer is cached as negative. The method returns null
     * at once while this thread is validating, so biome lookups made during validation never
     * receive a deposit biome from here.
     */
    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiomeForQuartColumn(int quartX, int quartZ, Climate.Sampler sampler, BiomeSource biomeSource) {
        if (isValidating()) return null;

        // Packs x into the high half and z into the low half. Masking z keeps a negative z from
        // filling the high bits with ones.
        long colKey = ((long) quartX << 32) | (quartZ & 0xFFFFFFFFL);
        // Folds the key into 12 bits. Example: quartX 1, quartZ 2 gives the key 2^32 + 2, and the
        // three terms' low 12 bits are 2, 0 and 256, so the slot is 258.
        int idx = (int) ((colKey ^ (colKey >>> 12) ^ (colKey >>> 24)) & 0xFFF);

        ColumnCache cache = columnCache.get();
        int currentEpoch = getEpoch();
        if (cache.epoch != currentEpoch) {
            cache.reset(currentEpoch);
        } else if (cache.keys[idx] == colKey) {
            byte st = cache.state[idx];
            if (st == 1) return null;
            if (st == 2 && cache.values[idx] != null) return cache.values[idx];
        }

        // Quart to block coordinates: multiplying by 4 gives the column's minimum corner, so quart
        // 5 maps to block 20.
        int blockX = quartX << 2;
        int blockZ  = quartZ  << 2;
        long seed = getWorldSeed();
        // Keeps the shared context in step with the caller's pair, because
        // computeCellDepositInstance reads only the shared pair.
        if (currentSampler != sampler || currentBiomeSource != biomeSource) {
            setContext(sampler, biomeSource);
        }
        DepositInfo info = getDepositInfoAt(seed, blockX, blockZ);
        // Columns whose normalized distance lies between 0.96 and 1.25 are reported by
        // getDepositInfoAt but still get no biome override.
        if (info != null && info.normalizedDistance <= 0.96) {
            DepositInstance inst = info.instance;
            if (!isDepositValid(inst, sampler, biomeSource)) {
                cache.keys[idx] = colKey;
                cache.state[idx] = 1;
                return null;
            }
            // Raised-bowl deposits never override the biome and are cached as negative, just like
            // invalid ones.
            if (inst.isRaisedBowl) {
                cache.keys[idx] = colKey;
                cache.state[idx] = 1;
                return null;
            }
            net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> holder = getBiomeHolder(info.type);
            if (holder != null) {
                cache.keys[idx] = colKey;
                cache.values[idx] = holder;
                cache.state[idx] = 2;
                return holder;
            }
        }
        cache.keys[idx] = colKey;
        cache.state[idx] = 1;
        return null;
    }

    /**
     * Searches the 3×3 cells around the chunk for deposits whose bounding radius plus 216 blocks
     * reaches the chunk centre (chunk minimum plus 8). Among those it returns the one with the
     * nearest centre, which is not necessarily the one that overlaps the chunk most.
     */
    public DepositInstance getDepositIntersectingChunk(long seed, int chunkMinX, int chunkMinZ) {
        if (oreTypes.isEmpty()) return null;
        int chunkCenterX = chunkMinX + 8;
        int chunkCenterZ = chunkMinZ + 8;
        int cellX = Math.floorDiv(chunkMinX, CELL_SIZE);
        int cellZ = Math.floorDiv(chunkMinZ, CELL_SIZE);

        DepositInstance best = null;
        double bestDistSq = Double.MAX_VALUE;

        for (int cx = cellX - 1; cx <= cellX + 1; cx++) {
            for (int cz = cellZ - 1; cz <= cellZ + 1; cz++) {
                DepositInstance inst = getCellDepositInstance(seed, cx, cz);
                if (inst != null) {
                    double dx = chunkCenterX - inst.centerX;
                    double dz = chunkCenterZ - inst.centerZ;
                    double distSq = dx * dx + dz * dz;
                    double maxR = inst.maxBoundingRadius + 216.0;
                    if (distSq <= maxR * maxR && distSq < bestDistSq) {
                        bestDistSq = distSq;
                        best = inst;
                    }
                }
            }
        }
        return best;
    }

    /**
     * Works like getDepositIntersectingChunk but for a block and a caller-given distance, widening
     * the cell search to ceil((maxDistance + 250) / 768) cells each way. Example: maxDistance 100
     * gives 1 (3×3 cells), and 600 gives 2 (5×5).
     */
    public DepositInstance getDepositWithinDistance(long seed, int blockX, int blockZ, double maxDistance) {
        if (oreTypes.isEmpty()) return null;
        int cellX = Math.floorDiv(blockX, CELL_SIZE);
        int cellZ = Math.floorDiv(blockZ, CELL_SIZE);
        int cellRange = (int) Math.ceil((maxDistance + 250.0) / (double) CELL_SIZE);

        DepositInstance best = null;
        double bestDistSq = Double.MAX_VALUE;

        for (int cx = cellX - cellRange; cx <= cellX + cellRange; cx++) {
            for (int cz = cellZ - cellRange; cz <= cellZ + cellRange; cz++) {
                DepositInstance inst = getCellDepositInstance(seed, cx, cz);
                if (inst != null) {
                    double dx = blockX - inst.centerX;
                    double dz = blockZ - inst.centerZ;
                    double distSq = dx * dx + dz * dz;
                    double maxR = inst.maxBoundingRadius + maxDistance;
                    if (distSq <= maxR * maxR && distSq < bestDistSq) {
                        bestDistSq = distSq;
                        best = inst;
                    }
                }
            }
        }
        return best;
    }

    /**
     * Among deposits of the 3×3 neighbouring cells, returns the one with the smallest normalized
     * distance at this block, accepting values up to 1.25. A deposit whose centre lies beyond its
     * structural radius (1.65× the larger radius) is skipped before the costlier ellipse test.
     * Returns null when no deposit qualifies.
     */
    public DepositInfo getDepositInfoAt(long seed, int blockX, int blockZ) {
        if (oreTypes.isEmpty()) return null;
        int cellX = Math.floorDiv(blockX, CELL_SIZE);
        int cellZ = Math.floorDiv(blockZ, CELL_SIZE);
        DepositInfo closest = null;
        double minU = Double.MAX_VALUE;
        for (int cx = cellX - 1; cx <= cellX + 1; cx++) {
            for (int cz = cellZ - 1; cz <= cellZ + 1; cz++) {
                DepositInstance inst = getCellDepositInstance(seed, cx, cz);
                if (inst != null) {
                    double dx = blockX - inst.centerX;
                    double dz = blockZ - inst.centerZ;
                    if ((dx * dx + dz * dz) > inst.maxBoundingRadiusStructureSq) continue;
                    double u = inst.getNormalizedDistance(blockX, blockZ);
                    if (u <= 1.25 && u < minU) {
                        minU = u;
                        closest = new DepositInfo(inst.type, inst, u);
                    }
                }
            }
        }
        return closest;
    }

    /**
     * Set during validation and cell generation. Every setter saves the old value and restores it
     * in finally, so nested calls keep the flag set until the outermost one ends.
     */
    private final ThreadLocal<Boolean> validating = ThreadLocal.withInitial(() -> false);

    // Bit flags for precomputed biome traits
    public static final int FLAG_WATER              = 1 << 0; // Any water-related biome
    /**
     * Bits of the mask from getBiomeFlags. computeBiomeFlags sets them from tags and path words,
     * and the is…Biome predicates below each test one or more of them.
     */
    public static final int FLAG_BADLANDS           = 1 << 1;
    public static final int FLAG_DESERT             = 1 << 2;
    public static final int FLAG_MANGROVE           = 1 << 3;
    public static final int FLAG_OLD_GROWTH         = 1 << 4;
    public static final int FLAG_GRAVELLY           = 1 << 5;
    public static final int FLAG_VALTATRO           = 1 << 6;
    public static final int FLAG_SNOWY              = 1 << 7;
    public static final int FLAG_RIVER_OR_SEA       = 1 << 8;  // Subset of FLAG_WATER
    public static final int FLAG_RIVER              = 1 << 9;
    public static final int FLAG_OCEAN_OR_BEACH     = 1 << 10;

    public boolean isValidating() { return validating.get(); }

    /**
     * Cached survey of a deposit. If either the sampler or the source is null, both are replaced
     * together by the shared pair. With no usable pair the answer is false and nothing is cached.
     * The survey mode follows the instance's own isSubmerged flag, and the verdict is stored under
     * instance equality.
     */
    public boolean isDepositValid(DepositInstance inst, Climate.Sampler sampler, BiomeSource biomeSource) {
        if (inst == null) return false;

        if (sampler == null || biomeSource == null) {
            sampler = this.currentSampler;
            biomeSource = this.currentBiomeSource;
        }
        if (sampler == null || biomeSource == null) {
            return false;
        }

        Boolean cached = validDepositCache.get(inst);
        if (cached != null) return cached;

        boolean wasValidating = validating.get();
        validating.set(true);
        boolean valid;
        try {
            valid = computeStrictValidity(inst, sampler, biomeSource, inst.isSubmerged);
        } finally {
            validating.set(wasValidating);
        }
        validDepositCache.put(inst, valid);
        return valid;
    }

    /**
     * Takes the survey mode from the instance; a null instance gives false through the
     * four-argument form.
     */
    public boolean computeStrictValidity(DepositInstance inst, Climate.Sampler sampler, BiomeSource biomeSource) {
        return computeStrictValidity(inst, sampler, biomeSource, inst != null && inst.isSubmerged);
    }

    /**
     * Same test as isDryDepositWaterCollision under another name.
     */
    public static boolean isWaterPoint(net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> holder, 
                                       net.minecraft.world.level.biome.Climate.Sampler sampler, 
                                       int blockX, int blockZ) {
        return isDryDepositWaterCollision(holder, sampler, blockX, blockZ);
    }

    /**
     * A point counts as wet when its biome carries FLAG_WATER, or else when the value
     * Climate.m_186796_ gives for the f_187005_ component of the target point sampled at quart
     * height 16 is below −0.11. A null holder skips the flag test, and a null sampler leaves only
     * the flag test.
     */
    public static boolean isDryDepositWaterCollision(net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> holder, 
                                                     net.minecraft.world.level.biome.Climate.Sampler sampler, 
                                                     int blockX, int blockZ) {
        if (holder != null && isWaterOrRiverOrSea(holder)) {
            return true;
        }
        if (sampler != null) {
            var target = sampler.m_183445_(blockX >> 2, 16, blockZ >> 2);
            float c = Climate.m_186796_(target.f_187005_());
            if (c < -0.11f) {
                return true;
            }

            return false;
        }
        return false;
    }

    /**
     * Checks whether the biome is a water biome (river, sea, ocean, beach or wetland)
     * by its flags, tags and path keywords.
     */
    public static boolean isActualWaterBiome(net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> holder) {
        if (holder == null) return false;

        int flags = getBiomeFlags(holder);
        // Only the river-or-sea and river bits count here, so a biome flagged only as beach or
        // wetland passes only through the tags or path words below.
        if ((flags & (FLAG_RIVER_OR_SEA | FLAG_RIVER)) != 0) {
            return true;
        }

        // Direct checks via tags and path keywords
        if (holder.m_203656_(BiomeTags.f_207605_) || holder.m_203656_(BiomeTags.f_207603_) || 
            holder.m_203656_(BiomeTags.f_207602_)) {
            return true;
        }

        // Path words catch lakes, swamps, bayous, marshes and mangroves, which carry no
        // river-or-sea flag.
        Optional<ResourceKey<Biome>> optKey = holder.m_203543_();
        if (optKey.isPresent()) {
            String path = optKey.get().m_135782_().m_135815_().toLowerCase(java.util.Locale.ROOT);
            if (path.contains("river") || path.contains("stream") || path.contains("creek") || path.contains("brook") ||
                path.contains("ocean") || path.contains("sea") || path.contains("lake") || path.contains("swamp") ||
                path.contains("bayou") || path.contains("marsh") || path.contains("mangrove")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Samples biomes around a deposit in five stages and fails at the first disallowed sample, all
     * at quart height 16. Dry mode rejects any wet point, as isDryDepositWaterCollision defines
     * it, from the centre out to a buffer beyond the rim. Submerged mode rejects ocean, sea and
     * beach anywhere and any water in the centre and core, but requires river contact near the
     * rim. The worked distances below assume radiusA 100 and radiusB 70.
     */
    public boolean computeStrictValidity(DepositInstance inst, Climate.Sampler sampler, BiomeSource biomeSource, boolean allowSubmerged) {
        if (inst == null || sampler == null || biomeSource == null) return false;

        boolean wasValidating = validating.get();
        validating.set(true);
        try {
            // 1. Center check: never spawn where the center is water
            int qY = 16;
            net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> centerBiome = biomeSource.m_203407_(
                    inst.centerX >> 2, qY, inst.centerZ >> 2, sampler
            );
            // A submerged centre is judged by biome flags only, so a centre whose climate value
            // alone looks wet can still pass.
            if (!allowSubmerged) {
                if (isDryDepositWaterCollision(centerBiome, sampler, inst.centerX, inst.centerZ)) return false;
            } else {
                // Submerged center rejection rule
                if (isWaterOrRiverOrSea(centerBiome) || isOceanOrSeaOrBeach(centerBiome)) return false;
            }

            // 2. Rim check: submerged deposits sample at 0.95x the average radius and need
            // a river nearby with no ocean/beach; dry deposits sample at the average radius
            // and 60 blocks outside it.
            double avgR = (inst.radiusA + inst.radiusB) * 0.5;
            // With the example radii, avgR is 85, so submerged rim samples sit about 80.75 blocks
            // out at eight evenly spaced angles, and at least one of them must be a river.
            if (allowSubmerged) {
                boolean riverNearRim = false;
                for (int i = 0; i < 8; i++) {
                    double angle = 2.0 * Math.PI * i / 8.0;
                    int px = inst.centerX + (int) Math.round((avgR * 0.95) * Math.cos(angle));
                    int pz = inst.centerZ + (int) Math.round((avgR * 0.95) * Math.sin(angle));
                    net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> b = biomeSource.m_203407_(px >> 2, qY, pz >> 2, sampler);
                    
                    if (isOceanOrSeaOrBeach(b)) return false;
                    if (isRiverBiome(b)) riverNearRim = true;
                }
                
                if (!riverNearRim) return false;
            } else {
                // Four directions at 0°, 90°, 180° and 270° in world space, ignoring the deposit's
                // rotation, each sampled at the average radius and 60 blocks beyond it: 85 and 145
                // blocks in the example.
                for (int i = 0; i < 4; i++) {
                    double angle = 2.0 * Math.PI * i / 4.0;
                    int px = inst.centerX + (int) Math.round(avgR * Math.cos(angle));
                    int pz = inst.centerZ + (int) Math.round(avgR * Math.sin(angle));
                    
                    net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> b = biomeSource.m_203407_(px >> 2, qY, pz >> 2, sampler);
                    if (isDryDepositWaterCollision(b, sampler, px, pz)) return false;

                    // Also check 60 blocks outside the radius
                    int bx = inst.centerX + (int) Math.round((avgR + 60.0) * Math.cos(angle));
                    int bz = inst.centerZ + (int) Math.round((avgR + 60.0) * Math.sin(angle));
                    net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> bb = biomeSource.m_203407_(bx >> 2, qY, bz >> 2, sampler);
                    if (isDryDepositWaterCollision(bb, sampler, bx, bz)) return false;
                }
            }

            // 3. Inner check: never embed river beds deep inside the core
            for (int i = 0; i < 8; i++) {
                double angle = i * (Math.PI / 4.0);
                // The int cast truncates toward zero, unlike the Math.round used in the other
                // stages, so 29.75 becomes 29 in the example.
                int px = inst.centerX + (int) (avgR * 0.35 * Math.cos(angle));
                int pz = inst.centerZ + (int) (avgR * 0.35 * Math.sin(angle));
                net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> b = biomeSource.m_203407_(px >> 2, qY, pz >> 2, sampler);
                if (!allowSubmerged) {
                    if (isDryDepositWaterCollision(b, sampler, px, pz)) return false;
                } else {
                    // Submerged rejection: deep interior must not contain water biomes
                    if (isWaterOrRiverOrSea(b) || isOceanOrSeaOrBeach(b)) return false;
                }
            }

            // 4. Perimeter survey along the distorted boundary at INSIDE_FRACS, plus
            // BUFFER_DISTS outside it for dry deposits.
            // For submerged deposits, count river biome presence instead of failing.
            int rimRiverContactCount = 0;
            int totalRiverBiomePoints = 0;
            // Twenty-four directions, 15° apart. Each boundary distance uses the rotated ellipse
            // and the two-harmonic wobble, the same boundary computeDynamicElevation samples,
            // without the position-dependent term that getNormalizedDistance adds. Dry mode takes
            // 4 + 3 points per direction (168 in total), submerged mode 4 (96).
            for (int i = 0; i < 24; i++) {
                double angle = 2.0 * Math.PI * i / 24.0;
                double cosA = Math.cos(angle - inst.rotation);
                double sinA = Math.sin(angle - inst.rotation);
                // Inverse of the unwobbled boundary distance in this world direction: it gives 100
                // along the major axis and 70 along the minor axis in the example.
                double dEllipse = Math.sqrt(cosA * cosA * inst.invRadiusASq + sinA * sinA * inst.invRadiusBSq);
                double phi = Math.atan2(sinA, cosA);
                // The wobble factor ranges from 0.78 to 1.22 and bends the boundary in and out.
                // The clamp on dEllipse keeps the division finite for a zero-radius instance.
                double awry = 1.0
                        + 0.14 * Math.sin(2.0 * phi + inst.skewSeed)
                        + 0.08 * Math.cos(3.0 * phi + 2.0 * inst.skewSeed);
                double boundaryDist = awry / Math.max(1e-6, dEllipse);

                for (double frac : INSIDE_FRACS) {
                    int px = inst.centerX + (int) Math.round((boundaryDist * frac) * Math.cos(angle));
                    int pz = inst.centerZ + (int) Math.round((boundaryDist * frac) * Math.sin(angle));
                    net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> b = biomeSource.m_203407_(px >> 2, qY, pz >> 2, sampler);
                    if (!allowSubmerged) {
                        if (isDryDepositWaterCollision(b, sampler, px, pz)) return false;
                    } else {
                        // Rim must not contain standard ocean/beach
                        if (isOceanOrSeaOrBeach(b)) return false;
                        if (isRiverBiome(b)) {
                            totalRiverBiomePoints++;
                            // Samples at 70% of the boundary distance or more count as rim
                            // contact.
                            if (frac >= 0.7) {
                                rimRiverContactCount++;
                            }
                        }
                    }
                }

                if (!allowSubmerged) {
                    // Dry-mode buffer samples 30, 65 and 95 blocks beyond the wobbled boundary.
                    for (int bufferDist : BUFFER_DISTS) {
                        int px = inst.centerX + (int) Math.round((boundaryDist + bufferDist) * Math.cos(angle));
                        int pz = inst.centerZ + (int) Math.round((boundaryDist + bufferDist) * Math.sin(angle));
                        net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> b = biomeSource.m_203407_(px >> 2, qY, pz >> 2, sampler);
                        if (isDryDepositWaterCollision(b, sampler, px, pz)) return false;
                    }
                }
            }

            // 5. Rapid grid scan over the bounding box; submerged deposits use a tighter margin.
            double maxR = inst.maxBoundingRadius + (allowSubmerged ? 8.0 : 96.0);
            // In the example maxBoundingRadius is 130, so dry mode spans ±226 blocks and submerged
            // mode ±138. Stepping by 32 from the minimum gives 15 and 9 samples per axis, that is
            // 225 or 81 points before the distance filter.
            int minX = (int) (inst.centerX - maxR);
            int maxX = (int) (inst.centerX + maxR);
            int minZ = (int) (inst.centerZ - maxR);
            int maxZ = (int) (inst.centerZ + maxR);
            for (int bx = minX; bx <= maxX; bx += 32) {
                for (int bz = minZ; bz <= maxZ; bz += 32) {
                    double u = inst.getNormalizedDistance(bx, bz);
                    // Allow wet check up to the 1.02 boundary so rim
                    // corners near 1.0 still count.
                    double maxU = allowSubmerged ? 1.02 : 1.28;
                    // Dry mode keeps points up to 1.28, beyond the rim, so the land around the
                    // deposit must be dry too; submerged mode stays within the deposit.
                    if (u > maxU) continue;

                    net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> b = biomeSource.m_203407_(
                            bx >> 2, qY, bz >> 2, sampler
                    );
                    if (!allowSubmerged) {
                        if (isDryDepositWaterCollision(b, sampler, bx, bz)) return false;
                    } else {
                        if (isOceanOrSeaOrBeach(b)) return false;
                        if (isRiverBiome(b)) {
                            // River within the inner 35% fails; elsewhere it counts,
                            // and from 0.6 to 1.02 as rim contact.
                            if (u <= 0.35) return false;
                            totalRiverBiomePoints++;
                            if (u >= 0.60 && u <= 1.02) {
                                rimRiverContactCount++;
                            }
                        }
                    }
                }
            }

            // Submerged deposits must touch a river at the outer rim.
            if (allowSubmerged) {
                // Stage 4 and stage 5 samples are counted together: at least three river samples
                // overall, two of them in the outer band.
                if (totalRiverBiomePoints < 3 || rimRiverContactCount < 2) {
                    return false;
                }
            }

            return true;
        } finally {
            validating.set(wasValidating);
        }
    }

    // Precomputed sampling offsets for deposit validity checks
    private static final double[] INSIDE_FRACS = {0.5, 0.7, 0.85, 1.0};
    /**
     * Distances in blocks beyond the wobbled boundary, used only in dry mode.
     */
    private static final int[] BUFFER_DISTS = {30, 65, 95};

    // Cache of biome flags keyed by the biome's ResourceKey.
    private static final Map<ResourceKey<Biome>, Integer> BIOME_FLAG_CACHE = new ConcurrentHashMap<>();

    /**
     * Flags are cached per resource key for the life of the process and shared by all threads and
     * worlds. Holders without a key are recomputed on every call from tags alone, since the path
     * rules need a key.
     */
    public static int getBiomeFlags(Holder<Biome> holder) {
        if (holder == null) return 0;
        Optional<ResourceKey<Biome>> optKey = holder.m_203543_();
        if (optKey.isEmpty()) {
            // Unbound holder (no registry key) - skip caching, compute inline
            return computeBiomeFlags(holder, null);
        }
        ResourceKey<Biome> key = optKey.get();
        Integer cached = BIOME_FLAG_CACHE.get(key);
        if (cached != null) return cached;
        int flags = computeBiomeFlags(holder, key);
        BIOME_FLAG_CACHE.put(key, flags);
        return flags;
    }

    /**
     * Tags come first: the first chain of tag checks sets either the river group or the
     * ocean-or-sea group, or else ocean-or-beach water, and one more tag marks badlands. Path
     * words then add flags on top and never remove any. Example: "warm_river_delta" gets
     * FLAG_RIVER, FLAG_RIVER_OR_SEA and FLAG_WATER from "river", while "snowy_beach" gets
     * FLAG_OCEAN_OR_BEACH, FLAG_WATER and FLAG_SNOWY but not FLAG_DESERT.
     */
    private static int computeBiomeFlags(Holder<Biome> holder, ResourceKey<Biome> key) {
        int flags = 0;
        if (holder.m_203656_(BiomeTags.f_207605_)) {
            flags |= FLAG_RIVER | FLAG_RIVER_OR_SEA | FLAG_WATER;
        } else if (holder.m_203656_(BiomeTags.f_207603_) || holder.m_203656_(BiomeTags.f_207602_)) {
            flags |= FLAG_OCEAN_OR_BEACH | FLAG_RIVER_OR_SEA | FLAG_WATER;
        } else if (holder.m_203656_(BiomeTags.f_207604_)) {
            flags |= FLAG_OCEAN_OR_BEACH | FLAG_WATER;
        }
        if (holder.m_203656_(BiomeTags.f_207607_)) {
            flags |= FLAG_BADLANDS;
        }

        if (key != null) {
            String path = key.m_135782_().m_135815_().toLowerCase(java.util.Locale.ROOT);
            String ns = key.m_135782_().m_135827_().toLowerCase(java.util.Locale.ROOT);

            // Marks biomes in this mod's own namespace; buildSnowProfile uses this bit to ignore
            // deposit biomes while probing for snow.
            if (ns.equals("valtatro")) {
                flags |= FLAG_VALTATRO;
            }
            if (path.contains("ocean") || path.contains("sea")) {
                flags |= FLAG_OCEAN_OR_BEACH | FLAG_RIVER_OR_SEA | FLAG_WATER;
            } else if (path.contains("river")) {
                flags |= FLAG_RIVER | FLAG_RIVER_OR_SEA | FLAG_WATER;
            } else if (path.contains("beach") || path.contains("shore")) {
                flags |= FLAG_OCEAN_OR_BEACH | FLAG_WATER;
            } else if (path.contains("swamp") || path.contains("lake") || path.contains("bayou") || 
                       path.contains("marsh") || path.contains("canal") || path.contains("mangrove") ||
                       path.contains("wetland") || path.contains("bog")) {
                flags |= FLAG_WATER;
            }
            // This test is independent of the chain above, so a "stream", "creek" or "brook" path
            // gains FLAG_RIVER without FLAG_WATER or FLAG_RIVER_OR_SEA.
            if (path.contains("river") || path.contains("stream") || path.contains("creek") || path.contains("brook")) {
                flags |= FLAG_RIVER;
            }
            if (path.contains("badlands") || path.contains("mesa")) {
                flags |= FLAG_BADLANDS;
            }
            // Sandy beaches count as desert; stony and snowy beaches do not.
            if (path.contains("desert") || path.contains("dune") || (path.contains("beach") && !path.contains("stony") && !path.contains("snowy"))) {
                flags |= FLAG_DESERT;
            }
            if (path.contains("mangrove")) {
                flags |= FLAG_MANGROVE;
            }
            if (path.contains("old_growth") || path.contains("podzol") || path.contains("mega_taiga")) {
                flags |= FLAG_OLD_GROWTH;
            }
            if (path.contains("gravel") || path.contains("stony_peaks") || path.contains("windswept_gravelly")) {
                flags |= FLAG_GRAVELLY;
            }
            // Snowy/frozen/ice biomes only — cherry_grove and meadow are not snowy,
            // so bare `grove` is only matched exactly.
            if (!path.contains("cherry") && !path.contains("meadow")
                    && (path.contains("snow") || path.contains("frozen") || path.contains("ice")
                        || path.equals("grove") || path.contains("snowy_grove")
                        || path.contains("jagged_peaks") || path.contains("frozen_peaks")
                        || path.contains("snowy_slopes"))) {
                flags |= FLAG_SNOWY;
            }
        }
        return flags;
    }

    /**
     * Broadest water test: rivers, seas, oceans, beaches and the wetland words all carry
     * FLAG_WATER, while a path marked only by "stream", "creek" or "brook" does not.
     */
    public static boolean isWaterOrRiverOrSea(Holder<Biome> holder) {
        return (getBiomeFlags(holder) & FLAG_WATER) != 0;
    }

    public static boolean isRiverOrSeaBiome(Holder<Biome> holder) {
        return (getBiomeFlags(holder) & FLAG_RIVER_OR_SEA) != 0;
    }

    /**
     * Also true for stream, creek and brook paths, which carry FLAG_RIVER alone.
     */
    public static boolean isRiverBiome(Holder<Biome> holder) {
        return (getBiomeFlags(holder) & FLAG_RIVER) != 0;
    }

    public static boolean isOceanOrSeaOrBeach(Holder<Biome> holder) {
        return (getBiomeFlags(holder) & FLAG_OCEAN_OR_BEACH) != 0;
    }

    public static boolean isValtatroDepositBiome(Holder<Biome> holder) {
        return (getBiomeFlags(holder) & FLAG_VALTATRO) != 0;
    }

    public static boolean isBadlandsBiome(Holder<Biome> holder) {
        return (getBiomeFlags(holder) & FLAG_BADLANDS) != 0;
    }

    public static boolean isDesertBiome(Holder<Biome> holder) {
        return (getBiomeFlags(holder) & FLAG_DESERT) != 0;
    }

    public static boolean isMangroveBiome(Holder<Biome> holder) {
        return (getBiomeFlags(holder) & FLAG_MANGROVE) != 0;
    }

    public static boolean isOldGrowthBiome(Holder<Biome> holder) {
        return (getBiomeFlags(holder) & FLAG_OLD_GROWTH) != 0;
    }

    public static boolean isGravellyBiome(Holder<Biome> holder) {
        return (getBiomeFlags(holder) & FLAG_GRAVELLY) != 0;
    }

    /**
     * Decides by path words first, then the cached flag, then two values of the Biome (the first
     * must be true and the second at most 0.15). Path words settle the result outright:
     * "snowy_taiga" is snowy because "snow" is tested before the non-snowy list that contains
     * "taiga", while "cherry_grove" misses the grove rule and then hits "cherry" in that list. For
     * a holder without a key, the flag is never set, so only the value test applies.
     */
    public static boolean isSnowyBiome(Holder<Biome> holder) {
        if (holder == null) return false;

        // Evaluate by the biome's resource key path when available
        Optional<ResourceKey<Biome>> optKey = holder.m_203543_();
        if (optKey.isPresent()) {
            String path = optKey.get().m_135782_().m_135815_().toLowerCase(java.util.Locale.ROOT);
            
            // Known snowy biome names
            if (path.contains("snow") || path.contains("frozen") || path.contains("ice") || 
                (path.contains("grove") && !path.contains("cherry")) || path.contains("jagged_peaks") || path.contains("snowy_slopes")) {
                return true;
            }
            
            // Known non-snowy biome names
            if (path.contains("meadow") || path.contains("cherry") || path.contains("plains") || 
                path.contains("forest") || path.contains("jungle") || path.contains("savanna") ||
                path.contains("desert") || path.contains("badlands") || path.contains("swamp") ||
                path.contains("beach") || path.contains("river") || path.contains("ocean") ||
                path.contains("mushroom") || path.contains("dark_forest") || path.contains("taiga")) {
                return false;
            }
        }

        // Check the snowy flag
        if ((getBiomeFlags(holder) & FLAG_SNOWY) != 0) {
            return true;
        }
        
        // Fallback: precipitation and temperature threshold
        Biome b = holder.m_203334_();
        return b != null && b.m_264473_() && b.m_47554_() <= 0.15f;
    }

    /**
     * Samples the natural biome with the validating flag set, so deposit biome
     * overrides are skipped and recursion is avoided.
     */
    public Holder<Biome> getNaturalBiome(BiomeSource biomeSource, Climate.Sampler sampler, int quartX, int quartY, int quartZ) {
        // validating is set around the lookup, so getBiomeForQuartColumn returns null if it is
        // reached during this call.
        if (biomeSource == null || sampler == null) return null;
        
        boolean wasValidating = validating.get();
        validating.set(true);
        try {
            return biomeSource.m_203407_(quartX, quartY, quartZ, sampler);
        } finally {
            validating.set(wasValidating);
        }
    }

    /**
     * Snow weight used for blending: 1.0 when the natural biome at the point is snowy, 0.55 when
     * any of the four neighbouring quarts (4 blocks away along x or z) is, else 0. The quart
     * height is at least 16, so points below block 64 are sampled at quart 16.
     */
    public double getNaturalSnowWeight(BiomeSource biomeSource, Climate.Sampler sampler, int blockX, int blockY, int blockZ) {
        if (biomeSource == null || sampler == null) return 0.0;

        int qX = blockX >> 2;
        int qY = Math.max(16, blockY >> 2);
        int qZ = blockZ >> 2;

        Holder<Biome> center = getNaturalBiome(biomeSource, sampler, qX, qY, qZ);
        if (isSnowyBiome(center)) return 1.0;

        // Sample directly adjacent points for blending at snow boundaries
        if (isSnowyBiome(getNaturalBiome(biomeSource, sampler, qX + 1, qY, qZ)) ||
            isSnowyBiome(getNaturalBiome(biomeSource, sampler, qX - 1, qY, qZ)) ||
            isSnowyBiome(getNaturalBiome(biomeSource, sampler, qX, qY, qZ + 1)) ||
            isSnowyBiome(getNaturalBiome(biomeSource, sampler, qX, qY, qZ - 1))) {
            return 0.55;
        }

        return 0.0;
    }

    /**
     * Null when no registry is set or the key is absent from it.
     */
    public Holder<Biome> getVanillaPlainsHolder() {
        if (biomeRegistry != null) {
            return biomeRegistry.m_203636_(Biomes.f_48202_).orElse(null);
        }
        return null;
    }

    public void setWorldSeed(long seed) {
        // Never overwrite a valid seed with 0
        if (seed == 0L && currentWorldSeed != 0L) return;
        
        // A real change drops every cached cell and survey verdict and bumps the epoch, so each
        // thread's column cache resets on its next lookup. Setting the same seed again does
        // nothing.
        if (currentWorldSeed != seed) {
            currentWorldSeed = seed;
            cellInstanceCache.clear();
            validDepositCache.clear(); // Invalidate previous climate validity checks
            epoch.incrementAndGet();
        }
    }

    // Fast double from a pre-hashed long, without allocating a Random.
    // Mirrors java.util.Random: seed ^= 0x5DEECE66DL, then two next() calls as in nextDouble().
    public static double randomDoubleFromSeed(long seed) {
        // Two generator steps yield 26 and 27 bits, which form a 53-bit integer divided by 2^53,
        // so the result lies in [0, 1). new Random(cellHash).nextDouble() follows the same
        // arithmetic, so this value equals the first roll of computeCellDepositInstance for every
        // cell.
        long s = (seed ^ 0x5DEECE66DL) & ((1L << 48) - 1);
        s = (s * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
        long n26 = s >>> 22;
        s = (s * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
        long n27 = s >>> 21;
        return (double)((n26 << 27) + n27) / (double) (1L << 53);
    }

    // ── Allocation-free deposit probability check ──
    public boolean doesCellRollDeposit(long seed, int cx, int cz) {
        // True exactly when computeCellDepositInstance's first roll would pass, using the same
        // hash and the same comparison. Nothing is built, and neither the cache nor saved data is
        // read.
        if (cachedCellDepositChance <= 0 || cachedActiveTypes.isEmpty()) return false;
        long cellHash = hashCell(seed, cx, cz);
        return randomDoubleFromSeed(cellHash) <= cachedCellDepositChance;
    }

    // ── Inlined Random chain (no allocations) ──
    // Roll and type pick share one PRNG state, matching computeCellDepositInstance.
    public OreDepositType getCellRolledType(long seed, int cx, int cz) {
        // Cached and saved deposits take precedence, so a stored deposit whose type differs from a
        // fresh roll reports the stored type. Otherwise the roll and the pick are replayed from
        // the cell hash exactly as computeCellDepositInstance draws them, so the type agrees with
        // full generation. A rolled type here can still end with no deposit if every candidate
        // fails placement.
        if (cachedCellDepositChance <= 0 || cachedActiveTypes.isEmpty()) return null;
        
        // 1. Cache check
        long cellKey = ((long) cx << 32) | (cz & 0xFFFFFFFFL);
        DepositInstance cached = cellInstanceCache.get(cellKey);
        if (cached != null) {
            return cached == DepositInstance.EMPTY ? null : cached.type;
        }
        
        // 2. Persistence check: if a saved deposit exists, use it instead of the fast roll.
        if (worldData != null && worldData.getCell(cellKey) != null) {
            DepositInstance inst = getCellDepositInstance(seed, cx, cz);
            return inst != null ? inst.type : null;
        }

        // 3. Inline cell hash and chance roll
        long cellHash = hashCell(seed, cx, cz);
        long s = (cellHash ^ 0x5DEECE66DL) & ((1L << 48) - 1);
        s = (s * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
        long n26 = s >>> 22;
        s = (s * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
        long n27 = s >>> 21;
        double roll = (double)((n26 << 27) + n27) / (double) (1L << 53);
        
        if (roll > cachedCellDepositChance) {
            return null;
        }
        
        // 4. Pick type without building the candidate geometry
        s = (s * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
        long p26 = s >>> 22;
        s = (s * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
        long p27 = s >>> 21;
        double pick = (double)((p26 << 27) + p27) / (double) (1L << 53);
        
        double accum = 0.0;
        for (int i = 0; i < cachedActiveTypes.size(); i++) {
            accum += cachedOreWeights[i];
            if (pick <= accum) return cachedActiveTypes.get(i);
        }
        return cachedActiveTypes.get(0);
    }

    // A found deposit and its squared distance from the search origin to the deposit center.
    public static class FoundDeposit {
        public final DepositInstance instance;
        public final double distSq;
        public FoundDeposit(DepositInstance instance, double distSq) {
            this.instance = instance;
            this.distSq = distSq;
        }
    }

    public enum DepositCategoryFilter {
        NEAREST,   // Any deposit, wet or dry.
        DRY,       // Dry deposits that are not raised bowls.
        WET,       // Submerged deposits.
        EXTRUDE;   // Dry raised-bowl deposits.

        /**
         * Case-insensitive, with aliases, using the default locale. Null, empty or unrecognised
         * text means NEAREST.
         */
        public static DepositCategoryFilter fromString(String s) {
            if (s == null || s.isEmpty()) return NEAREST;
            String lower = s.toLowerCase();
            if (lower.equals("dry")) return DRY;
            if (lower.equals("wet") || lower.equals("sub") || lower.equals("submerged")) return WET;
            if (lower.equals("extrude") || lower.equals("extruded") || lower.equals("edge_rise") || lower.equals("edgerise")) return EXTRUDE;
            return NEAREST;
        }

        /**
         * WET ignores isRaisedBowl, while DRY and EXTRUDE both require a dry deposit.
         */
        public boolean matches(DepositInstance inst) {
            if (inst == null) return false;
            return switch (this) {
                case NEAREST -> true;
                case DRY -> !inst.isSubmerged && !inst.isRaisedBowl;
                case WET -> inst.isSubmerged;
                case EXTRUDE -> !inst.isSubmerged && inst.isRaisedBowl;
            };
        }
    }

    /**
     * Finds the nearest deposit of the given ore; "any", "nearest", null or empty match all ores.
     */
    public FoundDeposit findNearestDeposit(ServerLevel level, int originX, int originZ, String oreFilter, int maxRadiusCells) {
        return findNearestDeposit(level, originX, originZ, oreFilter, DepositCategoryFilter.NEAREST, maxRadiusCells);
    }

    /**
     * The Boolean filter maps null to NEAREST, true to WET and false to DRY, so false also
     * excludes raised bowls.
     */
    public FoundDeposit findNearestDeposit(ServerLevel level, int originX, int originZ, String oreFilter, java.lang.Boolean submergedFilter, int maxRadiusCells) {
        DepositCategoryFilter cat = submergedFilter == null ? DepositCategoryFilter.NEAREST : (submergedFilter ? DepositCategoryFilter.WET : DepositCategoryFilter.DRY);
        return findNearestDeposit(level, originX, originZ, oreFilter, cat, maxRadiusCells);
    }

    public FoundDeposit findNearestDeposit(ServerLevel level, int originX, int originZ, String oreFilter, DepositCategoryFilter categoryFilter, int maxRadiusCells) {
        return searchNearestDeposit(level, originX, originZ, oreFilter, categoryFilter, maxRadiusCells, false);
    }

    public FoundDeposit findNearestDepositFast(ServerLevel level, int originX, int originZ, String oreFilter, int maxRadiusCells) {
        return searchNearestDeposit(level, originX, originZ, oreFilter, DepositCategoryFilter.NEAREST, maxRadiusCells, true);
    }

    public FoundDeposit findNearestDepositFast(ServerLevel level, int originX, int originZ, String oreFilter, java.lang.Boolean submergedFilter, int maxRadiusCells) {
        DepositCategoryFilter cat = submergedFilter == null ? DepositCategoryFilter.NEAREST : (submergedFilter ? DepositCategoryFilter.WET : DepositCategoryFilter.DRY);
        return searchNearestDeposit(level, originX, originZ, oreFilter, cat, maxRadiusCells, true);
    }

    public FoundDeposit findNearestDepositFast(ServerLevel level, int originX, int originZ, String oreFilter, DepositCategoryFilter categoryFilter, int maxRadiusCells) {
        return searchNearestDeposit(level, originX, originZ, oreFilter, categoryFilter, maxRadiusCells, true);
    }

    /**
     * Searches outward in square rings of cells around the origin's cell. Ring 0 is the origin
     * cell alone and returns at once on a match; ring r covers the 8r cells at Chebyshev distance
     * r. Within a ring the match with the nearest centre wins and the search stops there, so outer
     * rings are never compared even if a centre there lies closer. Returns null after
     * maxRadiusCells rings without a match, or at once for a negative limit.
     */
    private FoundDeposit searchNearestDeposit(ServerLevel level, int originX, int originZ, String oreFilter, DepositCategoryFilter categoryFilter, int maxRadiusCells, boolean fastCheck) {
        long seed = level.m_7328_();
        int currentCellX = Math.floorDiv(originX, CELL_SIZE);
        int currentCellZ = Math.floorDiv(originZ, CELL_SIZE);

        // Refreshes the shared context from the level's generator. If reading the sampler throws,
        // the earlier shared context stays in use.
        net.minecraft.world.level.biome.BiomeSource biomeSource = level.m_7726_().m_8481_().m_62218_();
        net.minecraft.world.level.biome.Climate.Sampler sampler = null;
        try {
            sampler = level.m_7726_().m_214994_().m_224579_();
        } catch (Exception ignored) {}
        if (sampler != null && biomeSource != null) {
            setContext(sampler, biomeSource);
        }

        // These keywords accept any ore; any other text is resolved through getType, aliases
        // included.
        boolean anyOre = oreFilter == null || oreFilter.isEmpty() || oreFilter.equalsIgnoreCase("any") || oreFilter.equalsIgnoreCase("nearest");

        DepositInstance found = null;
        double closestDistSq = Double.MAX_VALUE;

        for (int r = 0; r <= maxRadiusCells; r++) {
            if (r == 0) {
                DepositInstance inst = checkCandidateCell(seed, currentCellX, currentCellZ, anyOre, oreFilter, categoryFilter, sampler, biomeSource, fastCheck);
                if (inst != null) {
                    double dX = inst.centerX - originX;
                    double dZ = inst.centerZ - originZ;
                    return new FoundDeposit(inst, dX * dX + dZ * dZ);
                }
            } else {
                // Walk the perimeter of the square ring
                int zMin = currentCellZ - r;
                int zMax = currentCellZ + r;
                int xMin = currentCellX - r;
                int xMax = currentCellX + r;

                // Top edge and bottom edge
                for (int cx = xMin; cx <= xMax; cx++) {
                    DepositInstance inst1 = checkCandidateCell(seed, cx, zMin, anyOre, oreFilter, categoryFilter, sampler, biomeSource, fastCheck);
                    if (inst1 != null) {
                        double dX = inst1.centerX - originX;
                        double dZ = inst1.centerZ - originZ;
                        double distSq = dX * dX + dZ * dZ;
                        if (distSq < closestDistSq) {
                            closestDistSq = distSq;
                            found = inst1;
                        }
                    }
                    DepositInstance inst2 = checkCandidateCell(seed, cx, zMax, anyOre, oreFilter, categoryFilter, sampler, biomeSource, fastCheck);
                    if (inst2 != null) {
                        double dX = inst2.centerX - originX;
                        double dZ = inst2.centerZ - originZ;
                        double distSq = dX * dX + dZ * dZ;
                        if (distSq < closestDistSq) {
                            closestDistSq = distSq;
                            found = inst2;
                        }
                    }
                }

                // Left edge and right edge
                for (int cz = zMin + 1; cz < zMax; cz++) {
                    DepositInstance inst1 = checkCandidateCell(seed, xMin, cz, anyOre, oreFilter, categoryFilter, sampler, biomeSource, fastCheck);
                    if (inst1 != null) {
                        double dX = inst1.centerX - originX;
                        double dZ = inst1.centerZ - originZ;
                        double distSq = dX * dX + dZ * dZ;
                        if (distSq < closestDistSq) {
                            closestDistSq = distSq;
                            found = inst1;
                        }
                    }
                    DepositInstance inst2 = checkCandidateCell(seed, xMax, cz, anyOre, oreFilter, categoryFilter, sampler, biomeSource, fastCheck);
                    if (inst2 != null) {
                        double dX = inst2.centerX - originX;
                        double dZ = inst2.centerZ - originZ;
                        double distSq = dX * dX + dZ * dZ;
                        if (distSq < closestDistSq) {
                            closestDistSq = distSq;
                            found = inst2;
                        }
                    }
                }
            }

            // Stop at the first ring that contains a match
            if (found != null) {
                // The reported distance is the squared distance from the origin to the centre, not
                // to the edge.
                return new FoundDeposit(found, closestDistSq);
            }
        }

        return null;
    }

    /**
     * A DepositInstance and its distance in blocks to the deposit boundary.
     */
    public static class DepositDistance {
        public final DepositInstance instance;
        public final double distance;

        public DepositDistance(DepositInstance instance, double distance) {
            this.instance = instance;
            this.distance = distance;
        }
    }

    /**
     * Represents one mineral ore's calculated constitution in the soil sample.
     */
    public static class MineralResult {
        public final String oreId;
        public final String displayName;
        /**
         * rawPercentage is the share before jitter; displayedPercentage is jittered, floored at
         * 0.01 and rounded to hundredths.
         */
        public final double rawPercentage;
        public final double displayedPercentage;
        public final int color;

        public MineralResult(String oreId, String displayName, double rawPercentage, double displayedPercentage, int color) {
            this.oreId = oreId;
            this.displayName = displayName;
            this.rawPercentage = rawPercentage;
            this.displayedPercentage = displayedPercentage;
            this.color = color;
        }
    }

    /**
     * Represents the complete analytical report, including total metal content and constituent composition.
     */
    public static class SoilAnalysisReport {
        public final int sampleX;
        public final int sampleZ;
        /**
         * Rounded sum of the displayed percentages; 0 for an empty report.
         */
        public final double totalMineralPercentage;
        public final List<MineralResult> minerals;

        public SoilAnalysisReport(int sampleX, int sampleZ, double totalMineralPercentage, List<MineralResult> minerals) {
            this.sampleX = sampleX;
            this.sampleZ = sampleZ;
            this.totalMineralPercentage = totalMineralPercentage;
            this.minerals = minerals;
        }
    }

    /**
     * Finds all active deposits whose boundary surface is within a radius from the given coordinates,
     * calculating their surface distance relative to the normalized elliptical geometry.
     */
    public List<DepositDistance> findDepositsWithin(ServerLevel level, int originX, int originZ, double maxDistanceBlocks) {
        // Cells are searched ceil((d + 200) / 768) each way; for 15000 blocks that is 20, so 41 ×
        // 41 cells, and any cell whose square lies farther than d is dropped first. Each cell must
        // pass the fast roll before an instance is built. When the level gives no sampler,
        // deposits are listed without a survey.
        long seed = level.m_7328_();
        int currentCellX = Math.floorDiv(originX, CELL_SIZE);
        int currentCellZ = Math.floorDiv(originZ, CELL_SIZE);
        int cellRange = (int) Math.ceil((maxDistanceBlocks + 200.0) / CELL_SIZE);

        BiomeSource biomeSource = level.m_7726_().m_8481_().m_62218_();
        Climate.Sampler sampler = null;
        try {
            sampler = level.m_7726_().m_214994_().m_224579_();
        } catch (Exception ignored) {}
        if (sampler != null && biomeSource != null) {
            setContext(sampler, biomeSource);
        }

        List<DepositDistance> list = new ArrayList<>();
        double maxDistSq = maxDistanceBlocks * maxDistanceBlocks;

        for (int cx = currentCellX - cellRange; cx <= currentCellX + cellRange; cx++) {
            for (int cz = currentCellZ - cellRange; cz <= currentCellZ + cellRange; cz++) {
                // Check distance from point to cell boundary as a fast AABB test
                int cellMinX = cx * CELL_SIZE;
                int cellMaxX = cellMinX + CELL_SIZE;
                int cellMinZ = cz * CELL_SIZE;
                int cellMaxZ = cellMinZ + CELL_SIZE;
                // Clamps the origin into the cell square to find its nearest point, so a distance
                // of zero means the origin lies inside the cell.
                int closeX = Math.max(cellMinX, Math.min(originX, cellMaxX));
                int closeZ = Math.max(cellMinZ, Math.min(originZ, cellMaxZ));
                double cellDistSq = ((double) closeX - originX) * (closeX - originX) + ((double) closeZ - originZ) * (closeZ - originZ);
                if (cellDistSq > maxDistSq) {
                    continue; // Completely outside search radius
                }

                if (doesCellRollDeposit(seed, cx, cz)) {
                    DepositInstance inst = getCellDepositInstance(seed, cx, cz);
                    if (inst != null) {
                        if (sampler != null && biomeSource != null) {
                            if (!isDepositValid(inst, sampler, biomeSource)) {
                                continue;
                            }
                        }

                        // Calculate real distance to ellipse boundary
                        double dX = (double) originX - inst.centerX;
                        double dZ = (double) originZ - inst.centerZ;
                        double distCenter = Math.sqrt(dX * dX + dZ * dZ);

                        double distToBoundary;
                        if (distCenter < 1e-6) {
                            distToBoundary = 0.0;
                        } else {
                            // Rotates into the ellipse frame with the same formula as
                            // getNormalizedDistance, but the boundary here ignores the wobble.
                            // Example: a point 150 blocks from the centre along the major axis of
                            // a radiusA 100 ellipse has dEllipseUnit 1.5, a boundary 100 blocks
                            // out, and a gap of 50.
                            double xRot = dX * inst.cosRot + dZ * inst.sinRot;
                            double zRot = -dX * inst.sinRot + dZ * inst.cosRot;
                            double dEllipseUnit = Math.sqrt(xRot * xRot * inst.invRadiusASq + zRot * zRot * inst.invRadiusBSq);
                            if (dEllipseUnit <= 1.0) {
                                distToBoundary = 0.0;
                            } else {
                                double rBoundary = distCenter / dEllipseUnit;
                                distToBoundary = Math.max(0.0, distCenter - rBoundary);
                            }
                        }

                        if (distToBoundary <= maxDistanceBlocks) {
                            list.add(new DepositDistance(inst, distToBoundary));
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Analyzes the soil composition at a given coordinate, including detected ores and total concentration budget.
     */
    public SoilAnalysisReport analyzeSoilSample(ServerLevel level, int sampleX, int sampleZ) {
        // Packed sample key. xor gives the same result as or here, because z is masked to the low
        // 32 bits and x fills the high 32.
        long cacheKey = ((long) sampleX << 32) ^ (sampleZ & 0xFFFFFFFFL);
        SoilAnalysisReport cached = soilReportCache.get(cacheKey);
        if (cached != null) {
            return cached;
        }

        // Search radius of 15000 blocks; ore proximity falls off smoothly (as distance cubed) up to this range.
        double maxRange = 15000.0;

        // Find all nearby deposits within the maximum range
        List<DepositDistance> deposits = findDepositsWithin(level, sampleX, sampleZ, maxRange);
        if (deposits.isEmpty()) {
            SoilAnalysisReport empty = new SoilAnalysisReport(sampleX, sampleZ, 0.0, Collections.emptyList());
            if (soilReportCache.size() > 500) soilReportCache.clear();
            soilReportCache.put(cacheKey, empty);
            return empty;
        }

        // Calculate the soil mineral budget based on distance to the nearest deposit.
        int k = deposits.size();
        double minDist = Double.MAX_VALUE;
        double[] effectiveDist = new double[k];
        double[] weights = new double[k];
        double sumWeight = 0.0;
        // Each deposit's weight falls from 1 at 100 blocks to 0 at 15000 as p³, where p = (15000 −
        // d) / 14900. Example: gaps of 100 and 7550 give p of 1 and 0.5, so weights of 1 and
        // 0.125.
        for (int i = 0; i < k; i++) {
            // Clamp effective ore distance to at least 100 blocks (so the total never exceeds 12%)
            effectiveDist[i] = Math.max(100.0, Math.min(maxRange, deposits.get(i).distance));
            if (effectiveDist[i] < minDist) {
                minDist = effectiveDist[i];
            }
            // Smooth envelope: 1.0 at 100 blocks, 0.0 at 15000 blocks, cubic falloff shape
            double p = Math.max(0.0, (maxRange - effectiveDist[i]) / (maxRange - 100.0));
            weights[i] = p * p * p; // cubic falloff
            sumWeight += weights[i];
        }

        // Compute nearest distance ratio: 12.0 at 100 blocks, 0.0 at 15000+ blocks
        double distRatio = Math.max(0.0, Math.min(1.0, (minDist - 100.0) / (maxRange - 100.0)));
        // The budget depends on the nearest deposit only: 12% at 100 blocks or closer, falling
        // linearly to 0 at 15000. Example: a nearest gap of 7550 gives distRatio 0.5 and a 6%
        // budget; with the pair above, the nearest gap is 100, so the budget is 12%.
        double totalMineral = Math.max(0.0, 12.0 * (1.0 - distRatio));

        // A zero weight sum happens only when every gap reaches 15000; like a negligible budget,
        // it yields an empty report.
        if (totalMineral <= 0.001 || sumWeight <= 0.0) {
            SoilAnalysisReport empty = new SoilAnalysisReport(sampleX, sampleZ, 0.0, Collections.emptyList());
            if (soilReportCache.size() > 500) soilReportCache.clear();
            soilReportCache.put(cacheKey, empty);
            return empty;
        }

        // Distribute budget among nearby ores
        Map<String, Double> oreRawPcts = new LinkedHashMap<>();
        // The budget is shared by weight: weights 1 and 0.125 give shares of 0.889 and 0.111, so
        // 10.67% and 1.33%. Shares under 0.005% are dropped, and deposits of the same ore id are
        // added together. The linked map keeps first-seen order, which fixes the order in which
        // jitter values are drawn.
        for (int i = 0; i < k; i++) {
            DepositInstance inst = deposits.get(i).instance;
            // A typeless instance is reported as iron.
            String oreId = inst.type != null ? inst.type.getId().toLowerCase(Locale.ROOT) : "iron";
            
            double share = weights[i] / sumWeight;
            double pct = totalMineral * share;
            if (pct >= 0.005) {
                oreRawPcts.merge(oreId, pct, Double::sum);
            }
        }

        if (oreRawPcts.isEmpty()) {
            SoilAnalysisReport empty = new SoilAnalysisReport(sampleX, sampleZ, 0.0, Collections.emptyList());
            if (soilReportCache.size() > 500) soilReportCache.clear();
            soilReportCache.put(cacheKey, empty);
            return empty;
        }

        // Generate deterministic minor scan jitter (-0.05% to +0.05%) based on sample coordinates
        long jitterSeed = (long) sampleX * 3129871L ^ (long) sampleZ * 1161297L ^ level.m_7328_();
        Random rand = new Random(jitterSeed);

        List<MineralResult> results = new ArrayList<>();
        double displayedTotal = 0.0;

        for (Map.Entry<String, Double> entry : oreRawPcts.entrySet()) {
            String oreId = entry.getKey();
            double raw = entry.getValue();
            
            // Perturb slightly
            double error = (rand.nextDouble() * 0.10) - 0.05; // Between -0.05 and +0.05
            // The displayed value never drops below 0.01 and is rounded to hundredths; the raw
            // percentage is kept alongside it unchanged.
            double displayed = Math.max(0.01, raw + error);
            // Round to two decimals
            displayed = Math.round(displayed * 100.0) / 100.0;

            String displayName = formatOreName(oreId);
            int color = getOreColor(oreId);

            results.add(new MineralResult(oreId, displayName, raw, displayed, color));
            displayedTotal += displayed;
        }

        // Normalize if displayedTotal exceeds 12.0 due to rounding perturbations
        if (displayedTotal > 12.0) {
            double scale = 12.0 / displayedTotal;
            displayedTotal = 0.0;
            for (int i = 0; i < results.size(); i++) {
                MineralResult old = results.get(i);
                double adj = Math.max(0.01, Math.round(old.displayedPercentage * scale * 100.0) / 100.0);
                results.set(i, new MineralResult(old.oreId, old.displayName, old.rawPercentage, adj, old.color));
                displayedTotal += adj;
            }
        }

        // Sort results by displayedPercentage descending
        results.sort((a, b) -> Double.compare(b.displayedPercentage, a.displayedPercentage));
        displayedTotal = Math.round(displayedTotal * 100.0) / 100.0;

        SoilAnalysisReport report = new SoilAnalysisReport(sampleX, sampleZ, displayedTotal, results);
        if (soilReportCache.size() > 500) soilReportCache.clear();
        soilReportCache.put(cacheKey, report);
        return report;
    }

    /**
     * Known ids get a display name with an element symbol, and the three aluminum spellings share
     * one name. Any other id is capitalised, so "cobalt" becomes "Cobalt".
     */
    public static String formatOreName(String oreId) {
        if (oreId == null || oreId.isEmpty()) return "Unknown";
        String lower = oreId.toLowerCase(Locale.ROOT);
        return switch (lower) {
            case "coal" -> "Carbon [C]";
            case "iron" -> "Iron [Fe]";
            case "copper" -> "Copper [Cu]";
            case "gold" -> "Gold [Au]";
            case "tin" -> "Tin [Sn]";
            case "zinc" -> "Zinc [Zn]";
            case "lead" -> "Lead [Pb]";
            case "silver" -> "Silver [Ag]";
            case "nickel" -> "Nickel [Ni]";
            case "aluminum", "bauxite", "aluminium" -> "Aluminum [Al]";
            case "uranium" -> "Uranium [U]";
            case "osmium" -> "Osmium [Os]";
            case "platinum" -> "Platinum [Pt]";
            default -> {
                // Capitalize first letter of ID
                yield Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
            }
        };
    }

    /**
     * RGB value for each ore id; null gives 0xFFFFFF and any unknown id gives 0xCCCCCC.
     */
    public static int getOreColor(String oreId) {
        if (oreId == null) return 0xFFFFFF;
        return switch (oreId.toLowerCase(Locale.ROOT)) {
            case "iron" -> 0xD8AF93;
            case "gold" -> 0xF4D03F;
            case "copper" -> 0xE0734D;
            case "coal" -> 0x222222;
            case "tin" -> 0xB0C4DE;
            case "zinc" -> 0xA8C4B8;
            case "lead" -> 0x7B68EE;
            case "silver" -> 0xE6E8FA;
            case "nickel" -> 0x8FBC8F;
            case "aluminum", "bauxite", "aluminium" -> 0x87CEEB;
            case "uranium" -> 0x39FF14;
            case "osmium" -> 0x4682B4;
            case "platinum" -> 0xE5E4E2;
            default -> 0xCCCCCC;
        };
    }

    /**
     * Substring tests run in order, so "red_sand" has to come before "sand". Anything unmatched,
     * including null, gets the same default value.
     */
    public static int getSoilColor(String soilId) {
        if (soilId == null) return 0x866043;
        String id = soilId.toLowerCase(Locale.ROOT);
        if (id.contains("red_sand")) return 0xBF6732;
        if (id.contains("sand")) return 0xDBCFA3;
        if (id.contains("clay")) return 0xA0A7B5;
        if (id.contains("gravel")) return 0x827D7D;
        if (id.contains("mud")) return 0x3C3937;
        if (id.contains("soul")) return 0x514035;
        if (id.contains("mycelium")) return 0x6F6265;
        if (id.contains("podzol") || id.contains("grass")) return 0x6A4E35;
        return 0x866043;
    }

    /**
     * Checks if a candidate ore cell matches the criteria and returns its deposit instance
     */
    private DepositInstance checkCandidateCell(long seed, int cx, int cz, boolean anyOre, String oreFilter, 
                                               DepositCategoryFilter categoryFilter, 
                                               Climate.Sampler sampler, BiomeSource biomeSource, boolean fastCheck) {
        // The cheap roll filters first, and only matching cells build the full instance, which can
        // still be null if placement failed. The category filter applies to the built instance.
        OreDepositType rolled = getCellRolledType(seed, cx, cz);
        if (rolled != null && (anyOre || rolled == getType(oreFilter))) {
            DepositInstance inst = getCellDepositInstance(seed, cx, cz);
            if (inst == null) return null;

            if (categoryFilter != null && !categoryFilter.matches(inst)) {
                return null;
            }

            return inst;
        }
        return null;
    }

    // ── Generate deposit instance for a cell ──
    public DepositInstance getCellDepositInstance(long seed, int cx, int cz) {
        // Auto-sync world seed so callers that didn't explicitly set it still
        // get correct cell lookups and persistence.
        if (seed != 0L && currentWorldSeed != seed) {
            setWorldSeed(seed);
        }
        // Order of checks: cache, fast roll, saved data, then computation. A cell that fails the
        // fast roll is cached as EMPTY without reading saved data, so a stored deposit is used
        // only for a cell that still passes the roll.
        long cellKey = ((long) cx << 32) | (cz & 0xFFFFFFFFL);
        DepositInstance cached = cellInstanceCache.get(cellKey);
        // An EMPTY cache entry becomes null for callers.
        if (cached != null) return cached == DepositInstance.EMPTY ? null : cached;

        if (!doesCellRollDeposit(seed, cx, cz)) {
            cellInstanceCache.put(cellKey, DepositInstance.EMPTY);
            return null;
        }

        if (worldData != null) {
            CompoundTag savedTag = worldData.getCell(cellKey);
            if (savedTag != null) {
                DepositInstance inst = DepositInstance.fromTag(savedTag, this);
                DepositInstance toCache = (inst == null || inst == DepositInstance.EMPTY) ? DepositInstance.EMPTY : inst;
                cellInstanceCache.put(cellKey, toCache);
                return toCache == DepositInstance.EMPTY ? null : toCache;
            }
        }

        // A freshly computed deposit is written to world data when a store is set; misses are
        // cached but never persisted.
        DepositInstance computed = computeCellDepositInstance(seed, cx, cz);
        DepositInstance toCache = (computed == null || computed == DepositInstance.EMPTY) ? DepositInstance.EMPTY : computed;
        cellInstanceCache.put(cellKey, toCache);

        if (worldData != null && toCache != DepositInstance.EMPTY) {
            worldData.putCell(cellKey, toCache.toTag(cellKey));
        }

        return toCache == DepositInstance.EMPTY ? null : toCache;
    }

    /**
     * Mutation-free priority ordering for a cell.
     * Used to avoid infinite recursion: a cell only triggers higher-priority neighbors 
     * for separation checks.
     *
     * Uses the cell hash with a different seed mixing plus a 64-bit finalizer, so it 
     * is independent of the per-cell generation hash.
     */
    public static long getCellPriority(long seed, int cx, int cz) {
        long h = hashCell(seed ^ 0x55AA55AA55AAL, cx, cz);
        // Extra xorshift and multiply rounds spread the hash over all 64 bits before the signed
        // comparison in isCellHigherPriority.
        h ^= (h >>> 33);
        h *= 0xff51afd7ed558ccdL;
        h ^= (h >>> 33);
        return h;
    }

    /**
     * Returns true if cell (x1, z1) has strictly higher priority than (x2, z2).
     */
    private static boolean isCellHigherPriority(long seed, int x1, int z1, int x2, int z2) {
        // Priorities compare as signed longs; equal priorities fall back to the larger x, then the
        // larger z. So for two distinct cells exactly one is higher, and no two cells can each
        // wait on the other.
        long p1 = getCellPriority(seed, x1, z1);
        long p2 = getCellPriority(seed, x2, z2);
        if (p1 != p2) return p1 > p2;
        
        // Tie-break: use coordinates (strictly deterministic)
        if (x1 != x2) return x1 > x2;
        return z1 > z2;
    }

    /**
     * Thread-local recursion depth for separation checks in
     * {@link #getNeighboringDepositsForSeparation}.
     */
    private final java.lang.ThreadLocal<Integer> separationDepth =
            ThreadLocal.withInitial(() -> 0);

    /**
     * Collects deposits from the 8 surrounding cells for separation checks.
     *
     * Strategy:
     * 1. Check in-memory cache
     * 2. Check saved world data
     * 3. Otherwise compute the neighbor only if it rolls a deposit and has higher
     *    priority than the cell being computed, within a depth limit.
     */
    private List<DepositInstance> getNeighboringDepositsForSeparation(long seed, int cx, int cz) {
        // Lower-priority neighbours that are neither cached nor saved are left out, so the cell
        // being built ignores them. When such a neighbour is built later, this cell is its
        // higher-priority neighbour and is found in the cache.
        List<DepositInstance> neighbors = new ArrayList<>(8);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;

                int nx = cx + dx;
                int nz = cz + dz;
                long nKey = ((long) nx << 32) | (nz & 0xFFFFFFFFL);

                DepositInstance cached = cellInstanceCache.get(nKey);
                if (cached != null) {
                    if (cached != DepositInstance.EMPTY) neighbors.add(cached);
                    continue;
                }

                // Check saved data first — already computed deposits
                if (worldData != null && worldData.getCell(nKey) != null) {
                    // A saved neighbour is loaded through the normal path, which also caches it.
                    // That path applies the fast roll first, so a stored cell that no longer rolls
                    // counts as empty.
                    DepositInstance saved = getCellDepositInstance(seed, nx, nz);
                    if (saved != null && saved != DepositInstance.EMPTY) neighbors.add(saved);
                    continue;
                }

                // Recurse into the full instance-generation path only when the
                // neighbor has strictly higher priority AND the
                // separation-depth budget is not exhausted.
                if (doesCellRollDeposit(seed, nx, nz) && isCellHigherPriority(seed, nx, nz, cx, cz)) {
                    int depth = separationDepth.get();
                    // Each thread may nest at most four neighbour computations; beyond that, even
                    // higher-priority neighbours are skipped. The finally block restores the
                    // depth, so sibling neighbours start from the same level.
                    if (depth < 4) {
                        separationDepth.set(depth + 1);
                        try {
                            DepositInstance higher = getCellDepositInstance(seed, nx, nz);
                            if (higher != null && higher != DepositInstance.EMPTY) neighbors.add(higher);
                        } finally {
                            separationDepth.set(depth);
                        }
                    }
                }
            }
        }
        return neighbors;
    }

    /**
     * A candidate position with its climate fitness and the seed that fixes its shape.
     */
    private static final class ScoredCandidate {
        final int x, z;
        final double fitness;
        final long seed;
        ScoredCandidate(int x, int z, double fitness, long seed) {
            this.x = x;
            this.z = z;
            this.fitness = fitness;
            this.seed = seed;
        }
    }
    
    /**
     * Sorts by descending fitness. List.sort is stable, so equal fitness keeps grid order: x index
     * first, then z.
     */
    private static final java.util.Comparator<ScoredCandidate> CANDIDATE_COMPARATOR = (a, b) -> Double.compare(b.fitness, a.fitness);

    /**
     * Builds a cell's deposit from a Random seeded by the cell hash, drawing in a fixed order: the
     * presence roll, the type pick, then the 10% submerged roll, which lets getCellRolledType
     * replay the first two. Candidates come from a jittered 6×6 grid ranked by climate fitness.
     * The top ten are tried in order against neighbour separation and the strict biome survey.
     */
    private DepositInstance computeCellDepositInstance(long seed, int cx, int cz) {
        if (cachedCellDepositChance <= 0 || cachedActiveTypes.isEmpty()) return null;

        boolean wasValidating = validating.get();
        validating.set(true); 
        try {
            long cellHash = hashCell(seed, cx, cz);
            java.util.Random rand = new java.util.Random(cellHash);

            double roll = rand.nextDouble();
            if (roll > cachedCellDepositChance) {
                return null;
            }

            double pick = rand.nextDouble();
            double accum = 0.0;
            OreDepositType chosen = cachedActiveTypes.get(0);
            for (int i = 0; i < cachedActiveTypes.size(); i++) {
                accum += cachedOreWeights[i];
                if (pick <= accum) {
                    chosen = cachedActiveTypes.get(i);
                    break;
                }
            }

            // Drawn only after a successful roll, so it never shifts the roll or the pick.
            boolean rollSubmerged = rand.nextDouble() < 0.10;

            Climate.Sampler sampler = this.currentSampler;
            BiomeSource biomeSource = this.currentBiomeSource;

            // Generate a 6x6 grid of candidates sorted by fitness
            List<ScoredCandidate> candidates = new ArrayList<>(36);
            // Grid points sit 64, 192, …, 704 blocks into the cell, each jittered by −32 to +32
            // (nextInt(65) gives 0 to 64). Each point's Random is seeded from the cell hash and
            // grid index, so positions do not depend on the sampler.
            double step = CELL_SIZE / 6.0; // 128 blocks step, meaning candidates are spread over the cell
            for (int ix = 0; ix < 6; ix++) {
                for (int iz = 0; iz < 6; iz++) {
                    long pointSeed = cellHash ^ ((ix * 37L + iz) * -7046029254386353131L);
                    Random pRand = new Random(pointSeed);
                    int baseX = cx * CELL_SIZE + (int) ((ix + 0.5) * step);
                    int baseZ = cz * CELL_SIZE + (int) ((iz + 0.5) * step);
                    
                    int candX = baseX + pRand.nextInt(65) - 32; // Jitter around base point by ±32
                    int candZ = baseZ + pRand.nextInt(65) - 32;

                    double fitness = 0.0;
                    if (sampler != null) {
                        // Reads three climate values c, e and w at quart height 16. Dry fitness
                        // needs c of at least 0.18 and e of at most 0.05, then favours higher c,
                        // lower e and larger |w|; points outside that window score near −1000 and
                        // sort last. Submerged fitness needs c of at least 0.08, then favours
                        // higher e and smaller |w|.
                        Climate.TargetPoint target = sampler.m_183445_(candX >> 2, 16, candZ >> 2);
                        float c = Climate.m_186796_(target.f_187005_());
                        float e = Climate.m_186796_(target.f_187006_());
                        float w = Climate.m_186796_(target.f_187008_());
                        
                        if (!rollSubmerged) {
                            if (c < 0.18f || e > 0.05f) {
                                fitness = -1000.0 + (c * 50.0) - (e * 50.0);
                            } else {
                                fitness = (c * 5.0) - (e * 4.0) + (Math.abs(w) * 0.8);
                            }
                        } else {
                            if (c < 0.08f) {
                                fitness = -1000.0 + (c * 50.0);
                            } else {
                                fitness = (e * 20.0) + (c * 2.0) - (Math.abs(w) * 3.0);
                            }
                        }
                    } else {
                        // Without a sampler, the ranking is a seeded random order.
                        fitness = pRand.nextDouble();
                    }
                    
                    candidates.add(new ScoredCandidate(candX, candZ, fitness, pointSeed));
                }
            }

            // Sort descending by fitness
            candidates.sort(CANDIDATE_COMPARATOR);

            // Fetch neighbor cells for deposit separation checks
            List<DepositInstance> neighborDeposits = getNeighboringDepositsForSeparation(seed, cx, cz);
            
            // Keep track of fallback submerged candidate if we run out of valid dry candidates
            DepositInstance submergedFallback = null;

            // Evaluate the top 10 candidates in descending fitness order.
            int candidateCount = Math.min(candidates.size(), 10);
            for (int rank = 0; rank < candidateCount; rank++) {
                ScoredCandidate sc = candidates.get(rank);
                
                // For a dry roll, stop at the first poor-fitness candidate once a submerged fallback exists
                if (!rollSubmerged && sc.fitness < -500.0) {
                    // Fitness below −500 marks a point outside the dry climate window. Once such
                    // points are reached and a fallback is already stored, the search ends instead
                    // of surveying more.
                    if (submergedFallback != null) {
                        break;
                    }
                }

                // Shape draws come from the candidate's own seed, so one point always yields one
                // shape. Example for a type with maxRadius 120 at rank 0: radiusA is 90 to 120,
                // radiusB is 65% to 95% of radiusA, rotation is 0 to 2π, and plateauY is 74 to 85.
                // Ranks 6 to 9 scale radiusA by 0.85 first.
                Random candRand = new Random(sc.seed);
                // Reduce radius slightly for candidates deep down in the fitness list
                double sizeScale = (rank >= 6) ? 0.85 : 1.0; 
                
                double radiusA = chosen.getMaxRadius() * sizeScale * (0.75 + 0.25 * candRand.nextDouble());
                double radiusB = radiusA * (0.65 + 0.30 * candRand.nextDouble());
                double rotation = candRand.nextDouble() * Math.PI * 2.0;
                double skewSeed = candRand.nextDouble() * 1000.0;
                int plateauY = 74 + candRand.nextInt(12);
                boolean isRaisedBowl = candRand.nextBoolean();

                // 1. Separation distance check (boundary-to-boundary)
                boolean tooClose = false;
                // Separation is measured between centres, but must leave room for both deposits'
                // 1.3× bounds plus 500 blocks. Example: radiusA 100 next to a neighbour with
                // maxBoundingRadius 130 needs 130 + 130 + 500 = 760 blocks.
                double maxR = Math.max(radiusA, radiusB) * 1.30;
                for (DepositInstance neighbor : neighborDeposits) {
                    double dx = sc.x - neighbor.centerX;
                    double dz = sc.z - neighbor.centerZ;
                    double minRequiredDist = maxR + neighbor.maxBoundingRadius + 500.0;
                    if ((dx * dx + dz * dz) < (minRequiredDist * minRequiredDist)) {
                        tooClose = true;
                        break;
                    }
                }
                if (tooClose) continue;

                // Without a context, a dry candidate is accepted unsurveyed and marked valid,
                // while a submerged roll cannot be checked and the whole cell returns null.
                if (sampler == null || biomeSource == null) {
                    if (rollSubmerged) {
                        return null; // No sampler to validate a submerged candidate
                    }
                    DepositInstance inst = new DepositInstance(chosen, sc.x, sc.z, radiusA, radiusB, rotation, skewSeed, plateauY, isRaisedBowl, false);
                    validDepositCache.put(inst, true);
                    return inst;
                }

                // 2. Climate & biome boundary match check
                if (rollSubmerged) {
                    // Wet candidates are never raised bowls.
                    DepositInstance wetCand = new DepositInstance(chosen, sc.x, sc.z, radiusA, radiusB, rotation, skewSeed, plateauY, false, true);
                    if (computeStrictValidity(wetCand, sampler, biomeSource, true)) {
                        validDepositCache.put(wetCand, true);
                        return wetCand;
                    }
                    // Wet candidate failed, keep checking next candidates for wet deposits
                } else {
                    DepositInstance dryCand = new DepositInstance(chosen, sc.x, sc.z, radiusA, radiusB, rotation, skewSeed, plateauY, isRaisedBowl, false);
                    if (computeStrictValidity(dryCand, sampler, biomeSource, false)) {
                        validDepositCache.put(dryCand, true);
                        return dryCand;
                    }
                    // Dry placement failed; remember the first valid submerged alternative
                    if (submergedFallback == null) {
                        // Only the first candidate that also passes as a submerged non-bowl
                        // deposit is kept, and it is used only if none of the ten passes as dry.
                        DepositInstance fallbackCand = new DepositInstance(chosen, sc.x, sc.z, radiusA, radiusB, rotation, skewSeed, plateauY, false, true);
                        if (computeStrictValidity(fallbackCand, sampler, biomeSource, true)) {
                            submergedFallback = fallbackCand;
                        }
                    }
                }
            }

            // A dry roll with neither a dry success nor a fallback, or a submerged roll where all
            // ten fail, leaves the cell empty.
            if (!rollSubmerged && submergedFallback != null) {
                validDepositCache.put(submergedFallback, true);
                return submergedFallback;
            }
            return null;
        } finally {
            validating.set(wasValidating);
        }
    }

    // ==================== RECORDS ====================

    public static class DepositInfo {
        public final OreDepositType type;
        public final DepositInstance instance;
        /**
         * Result of getNormalizedDistance at the queried block; getDepositInfoAt only fills it
         * with values up to 1.25.
         */
        public final double normalizedDistance;

        public DepositInfo(OreDepositType type, DepositInstance instance, double normalizedDistance) {
            this.type = type;
            this.instance = instance;
            this.normalizedDistance = normalizedDistance;
        }
    }

    public static class DepositInstance {
        /**
         * Sentinel for a cell without a deposit: a null type and zero radii, which the constructor
         * turns into zero inverse radii and zero bounds. Callers compare against it by reference.
         */
        public static final DepositInstance EMPTY = new DepositInstance(null, 0, 0, 0, 0, 0, 0, 0);
        public final OreDepositType type;
        public final int centerX;
        public final int centerZ;
        public final double radiusA;
        public final double radiusB;
        public final double rotation;
        public final double skewSeed;
        public final int plateauY;

        /**
         * Rotation terms map a world offset into the ellipse frame: xRot = dx·cos + dz·sin and
         * zRot = −dx·sin + dz·cos.
         */
        public final double cosRot;
        public final double sinRot;
        /**
         * Squared inverse radii turn the ellipse test into a weighted sum without division; they
         * are zero for non-positive radii.
         */
        public final double invRadiusASq;
        public final double invRadiusBSq;
        /** Bounding radius (1.3×) used for lookups and validity checks. */
        public final double maxBoundingRadius;
        public final double maxBoundingRadiusSq;
        /** Structural shell bound (1.65×). */
        public final double maxBoundingRadiusStructure;
        public final double maxBoundingRadiusStructureSq;
        /**
         * Sine and cosine of skewSeed and of 2·skewSeed, used to expand the wobble harmonics in
         * getNormalizedDistance without calling trig functions on phase sums.
         */
        public final double sinSkew;
        public final double cosSkew;
        public final double sinSkew2;
        public final double cosSkew2;

        /**
         * Filled once in the constructor from a Random seeded by skewSeed's bits, so equal skew
         * seeds give identical bands.
         */
        private final boolean[] oreStrata = new boolean[512]; // Indices 0-511 map to Y = -128 to 383
        public final boolean isRaisedBowl;
        public final boolean isSubmerged;

        /**
         * Heights outside the 512-entry range count as stone.
         */
        public boolean isOreStrata(int y) {
            int idx = y + 128;
            if (idx < 0 || idx >= 512) return false;
            return oreStrata[idx];
        }

        /**
         * Vertical distance to the nearest ore band, checked up to 3 blocks each way; 4 means four
         * or more.
         */
        public int getDistanceToOreStrata(int y) {
            if (isOreStrata(y)) return 0;
            if (isOreStrata(y + 1) || isOreStrata(y - 1)) return 1;
            if (isOreStrata(y + 2) || isOreStrata(y - 2)) return 2;
            if (isOreStrata(y + 3) || isOreStrata(y - 3)) return 3;
            return 4;
        }
        
        // Cached: does any perimeter point or the center sample a snowy biome? Set in computeDynamicElevation.
        public volatile java.lang.Boolean hasSnowNearby = null;
        
        // ---- PERIMETER INTERPOLATED ELEVATION ----
        private final int[] perimeterHeights = new int[32];   // Terrain surface Y at 32 perimeter points
        /**
         * Integer.MIN_VALUE means not computed yet, and computeDynamicElevation sets it once. For
         * raised bowls it holds the top height, not a floor. The perimeter heights above are
         * indexed by direction in 11.25° steps.
         */
        private volatile int dynamicFloorY = Integer.MIN_VALUE; // Computed floor (or top, for raised bowls) Y
        private volatile int dynamicMinDepthY = Integer.MIN_VALUE; // Computed minimum ore depth Y
        /**
         * Lazily built ring of 64 smoothed snow weights; null until buildSnowProfile succeeds.
         */
        private volatile float[] smoothSnowProfile = null;

        public int getDynamicFloorY() {
            return dynamicFloorY != Integer.MIN_VALUE ? dynamicFloorY : plateauY;
        }

        public int getDynamicMinDepthY(int configMinDepthY) {
            return dynamicMinDepthY != Integer.MIN_VALUE ? dynamicMinDepthY : configMinDepthY;
        }

        /**
         * Get the interpolated rim Y for any horizontal position around the deposit.
         * Falls back to the dynamic floor when no heights were sampled.
         */
        public double getInterpolatedRimY(int blockX, int blockZ) {
            if (perimeterHeights[0] == 0) return getDynamicFloorY();

            double dx = blockX - centerX;
            double dz = blockZ - centerZ;
            double angle = Mth.m_14136_(dz, dx); // [-PI, PI]
            if (angle < 0) angle += Math.PI * 2.0;

            // Map angle to perimeter index (0..31)
            double normAngle = angle / (Math.PI * 2.0);
            // Each of the 32 entries covers 11.25°, matching the sampling angles of
            // computeDynamicElevation (entry i at 2πi/32, with x from cos and z from sin).
            // Example: a direction of 95.625° gives index 8.5 and smoothFrac 0.5, so the result is
            // the mean of entries 8 and 9; at exactly 90° it is entry 8.
            double idxDouble = normAngle * 32.0;
            // Masking with 31 wraps index 32 back to 0 at the seam.
            int i0 = ((int) idxDouble) & 31;
            int i1 = (i0 + 1) & 31;
            double frac = idxDouble - (int) idxDouble;
            // Smoothstep for rounder natural blend
            double smoothFrac = frac * frac * (3.0 - 2.0 * frac);

            return perimeterHeights[i0] * (1.0 - smoothFrac) + perimeterHeights[i1] * smoothFrac;
        }

        /**
         * Non-positive heights are skipped as unsampled; when none remain, plateauY stands in.
         */
        public int getMaxRimY() {
            int max = Integer.MIN_VALUE;
            for (int h : perimeterHeights) {
                if (h > max && h > 0) max = h;
            }
            return max == Integer.MIN_VALUE ? plateauY : max;
        }

        /**
         * Integer mean of positive heights, truncated, so heights 90 and 91 give 90.
         */
        public int getAverageRimY() {
            int sum = 0;
            int count = 0;
            for (int h : perimeterHeights) {
                if (h > 0) {
                    sum += h;
                    count++;
                }
            }
            return count > 0 ? sum / count : plateauY;
        }

        /**
         * Samples terrain heights at 32 points on the deposit boundary, detects nearby snow,
         * and derives the floor (or raised top) and minimum ore depth from the rim heights.
         */
        public synchronized void computeDynamicElevation(WorldGenLevel level, ChunkGenerator generator, RandomState randomState, int configMinDepthY) {
            // Runs once per instance: a floor computed earlier or restored from saved data returns
            // at once, and synchronization keeps two threads from sampling the same deposit
            // together. The floor, depth, snow flag and rim heights all come from 32 samples on
            // the boundary.
            if (dynamicFloorY != Integer.MIN_VALUE) return;

            int minRimY = Integer.MAX_VALUE;
            int maxRimY = Integer.MIN_VALUE;
            long sumRimY = 0;
            int validCount = 0;
            boolean snowDetected = false;
            double avgRadius = (radiusA + radiusB) * 0.5;
            
            if (generator != null && level != null && randomState != null) {
                // Sample the actual deposit perimeter
                int perimeterCount = 32;
                // Boundary points use the rotated ellipse and the two-harmonic wobble, the same
                // boundary computeStrictValidity surveys, at 11.25° steps.
                for (int i = 0; i < perimeterCount; i++) {
                    double angle = 2.0 * Math.PI * i / perimeterCount;
                    double cosA = Math.cos(angle - rotation);
                    double sinA = Math.sin(angle - rotation);
                    double dEllipse = Math.sqrt(cosA * cosA * invRadiusASq + sinA * sinA * invRadiusBSq);
                    
                    double phi = Math.atan2(sinA, cosA);
                    double awry = 1.0
                            + 0.14 * Math.sin(2.0 * phi + skewSeed)
                            + 0.08 * Math.cos(3.0 * phi + 2.0 * skewSeed);
                    double trueBoundaryDist = awry / Math.max(1e-6, dEllipse);

                    int px = centerX + (int) Math.round(trueBoundaryDist * Math.cos(angle));
                    int pz = centerZ + (int) Math.round(trueBoundaryDist * Math.sin(angle));

                    // Sample terrain at the exact deposit perimeter.
                    // Check if this perimeter point is snowy
                    net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> pb = null;
                    try {
                        // The biome comes from the generator's biome source first; if that throws,
                        // the level's own biome at the height m_5736_ returns is used instead.
                        pb = generator.m_62218_().m_203407_(px >> 2, 16, pz >> 2, randomState.m_224579_());
                    } catch (Exception ignored) {
                    }
                    if (pb == null) {
                        try {
                            pb = level.m_204166_(new net.minecraft.core.BlockPos(px, level.m_5736_(), pz));
                        } catch (Exception ignored) {
                        }
                    }
                    if (pb != null && OreDepositManager.isSnowyBiome(pb)) {
                        snowDetected = true;
                    }

                    boolean isRiverOrSea = pb != null && OreDepositManager.isRiverOrSeaBiome(pb);

                    try {
                        // A submerged deposit reads the ocean-floor heightmap where its boundary
                        // lies in a river or sea biome, so the rim follows the bed instead of the
                        // water surface; every other point reads the world-surface heightmap.
                        Heightmap.Types hType = (this.isSubmerged && isRiverOrSea) 
                                ? Heightmap.Types.OCEAN_FLOOR_WG 
                                : Heightmap.Types.WORLD_SURFACE_WG;
                        int h = generator.m_214096_(px, pz, hType, level, randomState);
                        // A height counts only if it lies strictly between the level's two height
                        // bounds. Other points store plateauY but are left out of the minimum,
                        // maximum and mean.
                        if (h > level.m_141937_() && h < level.m_151558_()) {
                            perimeterHeights[i] = h;
                            if (h < minRimY) minRimY = h;
                            if (h > maxRimY) maxRimY = h;
                            sumRimY += h;
                            validCount++;
                        } else {
                            // Height out of world range; use plateauY as a fallback anchor
                            perimeterHeights[i] = plateauY;
                        }
                    } catch (Exception ignored) {
                        perimeterHeights[i] = plateauY;
                    }
                }

                // Also check the center biome for snow
                try {
                    net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> cb = generator.m_62218_().m_203407_(centerX >> 2, 16, centerZ >> 2, randomState.m_224579_());
                    if (cb != null && OreDepositManager.isSnowyBiome(cb)) {
                        snowDetected = true;
                    }
                } catch (Exception ignored) {}
            }

            hasSnowNearby = snowDetected;

            // Fallback: if we couldn't sample enough rim heights, use the plateau and config depth
            if (validCount < 4) {
                // With fewer than four usable heights, including when no generator, level or
                // random state is given, the floor falls back to the plateau and the depth to the
                // configured value. The snow profile is not built on this path.
                this.dynamicFloorY = plateauY;
                this.dynamicMinDepthY = configMinDepthY;
                return;
            }

            // Mean over usable heights only.
            double avgRimY = (double) sumRimY / validCount;
            int rimDiff = maxRimY - minRimY;
            
            int targetFloorY;
            if (this.isSubmerged) {
                // Submerged wet zone
                int waterLevel = (level != null ? level.m_5736_() : 63) - 1;
                int submergedDepth = Math.max(14, Math.min(26, (int) Math.round(avgRadius * 0.28)));
                this.dynamicFloorY = waterLevel - submergedDepth;

                int dynamicOreThickness = Math.max(25, (int) Math.round(avgRadius * 0.65));
                this.dynamicMinDepthY = Math.max(configMinDepthY, this.dynamicFloorY - dynamicOreThickness);
            } else if (!this.isRaisedBowl) {
                // Land pit: floor sits below the average rim by a size-dependent crater depth.
                double sizeFactor = Math.min(1.0, Math.max(0.0, (avgRadius - 60.0) / 100.0));
                double depthFraction = 0.18 + 0.08 * sizeFactor;
                int craterDepth = Math.max(10, (int) Math.round(avgRadius * depthFraction));
                int baseFloorY = (int) Math.round(avgRimY - craterDepth);
                
                // Do not drop the floor below the average rim minus the radius
                int slopeFloorY = (int) Math.round(avgRimY - avgRadius);
                int maxExtrudeY = minRimY + 40;
                targetFloorY = Math.max(baseFloorY, slopeFloorY);
                // maxExtrudeY caps the floor at 40 blocks above the lowest rim point when the
                // other limits would place it higher.
                if (maxExtrudeY < targetFloorY) targetFloorY = Math.min(targetFloorY, maxExtrudeY);
                int minRimDrop = Math.max(7, (int) Math.round(avgRadius * 0.09));
                targetFloorY = Math.min(targetFloorY, (int) Math.round(avgRimY - minRimDrop));
                
                this.dynamicFloorY = targetFloorY;

                int dynamicOreThickness = Math.max(25, (int) Math.round(avgRadius * 0.65));
                this.dynamicMinDepthY = Math.max(configMinDepthY, this.dynamicFloorY - dynamicOreThickness);
            } else {
                // Raised bowl: the top rises above the rim, capped 20 blocks below the world top.
                long seedLong = Double.doubleToRawLongBits(skewSeed);
                java.util.Random riseRand = new java.util.Random(seedLong ^ 0x51A1FD7E9E3779B9L);
                
                // Interpolate the rise based on the bowl's size so that smaller bowls keep a small rise.
                double sizeFactor = Math.min(1.0, Math.max(0.0, (avgRadius - 35.0) / 85.0));
                double minRise = 24.0 + riseRand.nextDouble() * 12.0; // 24 to 36 blocks minimum rise
                double maxRise = 80.0 + riseRand.nextDouble() * 40.0; // 80 to 120 blocks maximum rise
                double baseRise = minRise + sizeFactor * (maxRise - minRise);
                
                // Always keep at least 15 blocks of clearance above the highest rim point.
                double minClearanceAboveMaxRim = Math.max(15.0, baseRise * 0.35);
                targetFloorY = (int) Math.round(Math.max(avgRimY + baseRise, maxRimY + minClearanceAboveMaxRim));
                
                int worldMaxY = level != null ? level.m_151558_() : 320;
                int maxAllowedTopY = worldMaxY - 20;
                targetFloorY = Math.min(maxAllowedTopY, targetFloorY);
                
                this.dynamicFloorY = targetFloorY;

                // Under a bowl, ore reaches 35 blocks or 75% of the radius below the lowest rim
                // point, bounded by the configured depth and by 5 blocks above the world bottom.
                int worldMinY = level != null ? level.m_141937_() : -64;
                int dynamicOreThickness = Math.max(35, (int) Math.round(avgRadius * 0.75));
                this.dynamicMinDepthY = Math.max(worldMinY + 5, Math.max(configMinDepthY, Math.round(minRimY - dynamicOreThickness)));
            }

            // Builds the snow profile right away, preferring the random state's sampler and the
            // generator's source and falling back to the shared context. If no complete pair is
            // available, the profile stays null and getSnowWeight tries again later.
            Climate.Sampler profSampler = null;
            if (randomState != null) {
                try {
                    profSampler = randomState.m_224579_();
                } catch (Exception ignored) {}
            }
            if (profSampler == null) {
                profSampler = OreDepositManager.getInstance().getCurrentSampler();
            }
            BiomeSource profBiomeSource = generator != null ? generator.m_62218_()
                    : OreDepositManager.getInstance().getCurrentBiomeSource();
            if (profSampler != null && profBiomeSource != null) {
                buildSnowProfile(profSampler, profBiomeSource);
            }
        }

        /**
         * Initializes rotation and skew constants and generates the ore strata
         */
        public DepositInstance(OreDepositType type, int centerX, int centerZ, double radiusA, double radiusB, double rotation, double skewSeed, int plateauY, boolean isRaisedBowl, boolean isSubmerged) {
            this.type = type;
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.radiusA = radiusA;
            this.radiusB = radiusB;
            this.rotation = rotation;
            this.skewSeed = skewSeed;
            this.plateauY = plateauY;
            this.isRaisedBowl = isRaisedBowl;
            this.isSubmerged = isSubmerged;

            this.cosRot = Math.cos(rotation);
            this.sinRot = Math.sin(rotation);

            this.invRadiusASq = radiusA > 0 ? 1.0 / (radiusA * radiusA) : 0;
            this.invRadiusBSq = radiusB > 0 ? 1.0 / (radiusB * radiusB) : 0;

            // Lookup bound at 1.3× and structural bound at 1.65× the larger radius; 1.65² = 2.7225
            // is the cut-off getNormalizedDistance applies in ellipse units.
            this.maxBoundingRadius = Math.max(radiusA, radiusB) * 1.3;
            this.maxBoundingRadiusSq = maxBoundingRadius * maxBoundingRadius;
            this.maxBoundingRadiusStructure = Math.max(radiusA, radiusB) * 1.65;
            this.maxBoundingRadiusStructureSq = maxBoundingRadiusStructure * maxBoundingRadiusStructure;

            this.sinSkew = Math.sin(skewSeed);
            this.cosSkew = Math.cos(skewSeed);
            this.sinSkew2 = Math.sin(2.0 * skewSeed);
            this.cosSkew2 = Math.cos(2.0 * skewSeed);

            // Generate randomized noisy stone strata thickness
            java.util.Random strataRand = new java.util.Random(Double.doubleToRawLongBits(skewSeed) ^ 0x7A5B3C1D9E2F4081L);
            // Bands repeat every 12 to 18 entries: 10 to 14 of stone, then 2 to 4 of ore, starting
            // at index 0 (Y −128), so the first ore band begins between Y −118 and −114. The last
            // band is cut off at index 511.
            int curY = 0;
            while (curY < 512) {
                // Solid stone depth (10-14 blocks)
                int stoneThickness = 10 + strataRand.nextInt(5);
                curY += stoneThickness;

                // Ore-bearing band depth (2-4 blocks)
                int oreThickness = 2 + strataRand.nextInt(3);
                for (int i = 0; i < oreThickness && curY < 512; i++, curY++) {
                    oreStrata[curY] = true;
                }
            }
        }

        /**
         * Dry, non-submerged instance.
         */
        public DepositInstance(OreDepositType type, int centerX, int centerZ, double radiusA, double radiusB, double rotation, double skewSeed, int plateauY, boolean isRaisedBowl) {
            this(type, centerX, centerZ, radiusA, radiusB, rotation, skewSeed, plateauY, isRaisedBowl, false);
        }

        public DepositInstance(OreDepositType type, int centerX, int centerZ, double radiusA, double radiusB, double rotation, double skewSeed, int plateauY) {
            this(type, centerX, centerZ, radiusA, radiusB, rotation, skewSeed, plateauY, false, false);
        }

        /**
         * Serializes this instance into a persistent tag
         */
        public CompoundTag toTag(long cellKey) {
            // The cell key is stored alongside the shape. Dynamic elevation values are written
            // only once known, with the MIN_VALUE sentinels left out, so a loaded instance
            // computes them again.
            CompoundTag tag = new CompoundTag();
            tag.m_128356_("Key", cellKey);
            if (this == EMPTY || type == null) {
                tag.m_128379_("Empty", true);
            } else {
                tag.m_128379_("Empty", false);
                tag.m_128359_("Type", type.getId());
                tag.m_128405_("CenterX", centerX);
                tag.m_128405_("CenterZ", centerZ);
                tag.m_128347_("RadiusA", radiusA);
                tag.m_128347_("RadiusB", radiusB);
                tag.m_128347_("Rotation", rotation);
                tag.m_128347_("SkewSeed", skewSeed);
                tag.m_128405_("PlateauY", plateauY);
                tag.m_128379_("IsRaisedBowl", isRaisedBowl);
                tag.m_128379_("IsSubmerged", isSubmerged);
                tag.m_128385_("PerimeterHeights", perimeterHeights);
                if (dynamicFloorY != Integer.MIN_VALUE) {
                    tag.m_128405_("DynamicFloorY", dynamicFloorY);
                }
                if (dynamicMinDepthY != Integer.MIN_VALUE) {
                    tag.m_128405_("DynamicMinDepthY", dynamicMinDepthY);
                }
            }
            return tag;
        }

        /**
         * Reconstructs a DepositInstance from a tag
         */
        public static DepositInstance fromTag(CompoundTag tag, OreDepositManager manager) {
            // Returns EMPTY for a null tag, an empty marker, or a type id this manager does not
            // know, so such cells stay empty. Derived fields, including the same ore strata from
            // the saved skewSeed, are rebuilt by the constructor. Perimeter heights are restored
            // only when exactly 32 were saved. The snow flag and snow profile are not stored, so
            // both are rebuilt on demand.
            if (tag == null || tag.m_128471_("Empty")) return EMPTY;
            String typeId = tag.m_128461_("Type");
            OreDepositType type = manager.getType(typeId);
            if (type == null) return EMPTY; // Unknown type; cell is inactive

            int cx = tag.m_128451_("CenterX");
            int cz = tag.m_128451_("CenterZ");
            double rA = tag.m_128459_("RadiusA");
            double rB = tag.m_128459_("RadiusB");
            double rot = tag.m_128459_("Rotation");
            double skew = tag.m_128459_("SkewSeed");
            int plateauY = tag.m_128451_("PlateauY");
            boolean isRaised = tag.m_128471_("IsRaisedBowl");
            boolean isSubmerged = tag.m_128471_("IsSubmerged");

            DepositInstance inst = new DepositInstance(type, cx, cz, rA, rB, rot, skew, plateauY, isRaised, isSubmerged);
            if (tag.m_128441_("PerimeterHeights")) {
                int[] saved = tag.m_128465_("PerimeterHeights");
                if (saved.length == inst.perimeterHeights.length) {
                    System.arraycopy(saved, 0, inst.perimeterHeights, 0, inst.perimeterHeights.length);
                }
            }
            if (tag.m_128441_("DynamicFloorY")) {
                inst.dynamicFloorY = tag.m_128451_("DynamicFloorY");
            }
            if (tag.m_128441_("DynamicMinDepthY")) {
                inst.dynamicMinDepthY = tag.m_128451_("DynamicMinDepthY");
            }
            return inst;
        }

        /**
         * Returns continuous normalized elliptical distance (1.0 = bounds, >1.0 = outside, 0.0 = center).
         */
        public double getNormalizedDistance(int blockX, int blockZ) {
            // Returns the point's ellipse-unit distance divided by the wobble, or 2.5 as a cheap
            // answer for points far outside. Example: a point on the major axis at radiusA has
            // dEllipse 1; with awry 1.1 the result is about 0.909, inside, and with awry 0.9 it is
            // about 1.11, outside.
            double dx = blockX - centerX;
            double dz = blockZ - centerZ;
            double distSq = dx * dx + dz * dz;
            if (distSq > maxBoundingRadiusStructureSq) return 2.5;

            double xRot = dx * cosRot + dz * sinRot;
            double zRot = -dx * sinRot + dz * cosRot;

            double dEllipseSq = xRot * xRot * invRadiusASq + zRot * zRot * invRadiusBSq;
            // 2.7225 is 1.65², the structural bound expressed in ellipse units.
            if (dEllipseSq > 2.7225) return 2.5; // Beyond 165% bound fast-check

            double dEllipse = Math.sqrt(dEllipseSq);

            double awry;
            double dRotSq = xRot * xRot + zRot * zRot;
            // At the exact centre the direction is undefined, so a fixed wobble built from the
            // skew terms is used instead.
            if (dRotSq > 1e-8) {
                double invDRot = 1.0 / Math.sqrt(dRotSq);
                double c = xRot * invDRot;
                double s = zRot * invDRot;

                // Double- and triple-angle identities give sin(2φ + skew) and cos(3φ + 2·skew)
                // from the unit direction (c, s): sin2φ = 2sc, cos2φ = 2c² − 1, cos3φ = c(4c² −
                // 3), sin3φ = s(3 − 4s²).
                double s2 = 2.0 * s * c;
                double c2 = 2.0 * c * c - 1.0;
                double sinHarmonic1 = s2 * cosSkew + c2 * sinSkew;

                double c3 = c * (4.0 * c * c - 3.0);
                double s3 = s * (3.0 - 4.0 * s * s);
                double cosHarmonic2 = c3 * cosSkew2 - s3 * sinSkew2;

                double phi = Mth.m_14136_(zRot, xRot); 
                // This third term mixes the direction with absolute block coordinates, so the
                // outline ripples with position and differs slightly from the two-harmonic
                // boundary that the surveys and perimeter sampling use.
                double sinHarmonic3 = Mth.m_14031_((float) (5.0 * phi + 0.02 * blockX + 0.02 * blockZ));

                awry = 1.0
                        + 0.14 * sinHarmonic1
                        + 0.08 * cosHarmonic2
                        + 0.05 * sinHarmonic3;
            } else {
                awry = 1.0 + 0.14 * sinSkew + 0.08 * cosSkew2;
            }
            return dEllipse / awry;
        }

        /**
         * Snow weight for the direction of the given position, interpolated from a
         * smoothed 64-sample ring probed just outside the deposit boundary.
         */
        public float getSnowWeight(int blockX, int blockZ, Climate.Sampler sampler, BiomeSource biomeSource) {
            // Builds the profile on first use if computeDynamicElevation has not, and returns 0
            // when no context exists to build it. A direction maps to one of 64 slots of 5.625°
            // and is blended linearly with the next slot.
            float[] profile = smoothSnowProfile;
            if (profile == null) {
                profile = buildSnowProfile(sampler, biomeSource);
            }
            if (profile == null) return 0.0f;

            double dx = blockX - centerX;
            double dz = blockZ - centerZ;
            double phi = Mth.m_14136_(dz, dx);
            if (phi < 0) phi += Math.PI * 2.0;

            double indexFloat = (phi / (Math.PI * 2.0)) * 64.0;
            int idx0 = ((int) indexFloat) & 63;
            int idx1 = (idx0 + 1) & 63;
            float frac = (float) (indexFloat - (int) indexFloat);
            frac = Math.max(0.0f, Math.min(1.0f, frac));
            return profile[idx0] * (1.0f - frac) + profile[idx1] * frac;
        }

        /**
         * Samples 64 directions. For each, probes 12 and 28 blocks beyond the wobbled boundary and
         * marks 1 when either probe lands in a snowy biome that is not one of this mod's deposit
         * biomes. The quart height follows the rim height in that direction, with every two slots
         * sharing one of the 32 perimeter entries, and is at least 16. Synchronized and cached
         * after the first successful build.
         */
        public synchronized float[] buildSnowProfile(Climate.Sampler sampler, BiomeSource biomeSource) {
            if (smoothSnowProfile != null) return smoothSnowProfile;
            if (sampler == null) sampler = OreDepositManager.getInstance().getCurrentSampler();
            if (biomeSource == null) biomeSource = OreDepositManager.getInstance().getCurrentBiomeSource();
            if (sampler == null || biomeSource == null) return null;

            float[] raw = new float[64];
            double avgR = (radiusA + radiusB) * 0.5;
            for (int i = 0; i < 64; i++) {
                double angle = i * (2.0 * Math.PI / 64.0);
                double cosA = Math.cos(angle - rotation);
                double sinA = Math.sin(angle - rotation);
                double dEllipse = Math.sqrt(cosA * cosA * invRadiusASq + sinA * sinA * invRadiusBSq);
                // A skipped direction keeps 0 in raw.
                if (dEllipse < 1e-6) continue;
                
                // Distorted boundary distance in this direction
                double phi = Math.atan2(sinA, cosA);
                double awry = 1.0
                        + 0.14 * Math.sin(2.0 * phi + skewSeed)
                        + 0.08 * Math.cos(3.0 * phi + 2.0 * skewSeed);
                double trueBoundaryDist = awry / dEllipse;
                
                boolean foundSnow = false;
                int sampleY = perimeterHeights[i >> 1];
                if (sampleY <= 0) sampleY = plateauY;
                
                // Sample the biome at the quart height of the surface in this direction
                int qY = Math.max(16, sampleY >> 2);
                
                // Probe outward at specific depths (12, 28) outside the exact rim to capture true snowy land
                for (int offset = 12; offset <= 28; offset += 16) {
                    int px = centerX + (int) Math.round((trueBoundaryDist + offset) * Math.cos(angle));
                    int pz = centerZ + (int) Math.round((trueBoundaryDist + offset) * Math.sin(angle));
                    Holder<Biome> b = biomeSource.m_203407_(
                            px >> 2, qY, pz >> 2, sampler
                    );
                    if (b != null && !OreDepositManager.isValtatroDepositBiome(b) && OreDepositManager.isSnowyBiome(b)) {
                        foundSnow = true;
                        break;
                    }
                }
                raw[i] = foundSnow ? 1.0f : 0.0f;
            }

            // 5-point 1D Gaussian smoothing along the circular ring
            float[] smooth = new float[64];
            // The weights 0.08, 0.22, 0.40, 0.22 and 0.08 sum to 1, so an all-snow ring stays at
            // 1. Example: a lone snowy slot becomes 0.40 there, 0.22 beside it and 0.08 two slots
            // away; indices wrap through masking with 63.
            for (int i = 0; i < 64; i++) {
                float v0 = raw[(i - 2 + 64) & 63];
                float v1 = raw[(i - 1 + 64) & 63];
                float v2 = raw[i];
                float v3 = raw[(i + 1) & 63];
                float v4 = raw[(i + 2) & 63];
                smooth[i] = v0 * 0.080f
                          + v1 * 0.220f
                          + v2 * 0.400f
                          + v3 * 0.220f
                          + v4 * 0.080f;
            }

            smoothSnowProfile = smooth;
            return smooth;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DepositInstance that = (DepositInstance) o;
            return centerX == that.centerX &&
                    centerZ == that.centerZ &&
                    Objects.equals(type != null ? type.getId() : null, that.type != null ? that.type.getId() : null);
        }

        @Override
        public int hashCode() {
            return Objects.hash(type != null ? type.getId() : null, centerX, centerZ);
        }
    }

    /**
     * Combines the seed and cell coordinates with a multiply-by-31 chain, then applies xorshift
     * and multiply rounds so neighbouring cells get unrelated values. The result seeds the cell's
     * Random and, with an altered seed, the cell priority.
     */
    private static long hashCell(long seed, int cx, int cz) {
        long h = seed ^ 0x5DEECE66DL;
        h = 31L * h + cx;
        h = 31L * h + cz;
        h ^= h >>> 16;
        h *= -2048144789L;
        h ^= h >>> 13;
        h *= -1028477387L;
        h ^= h >>> 16;
        return h;
    }
}
