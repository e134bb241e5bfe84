// Stand-in for Minecraft's ChunkGenerator (not the real game): the overworld's seeded terrain, shaped by the climate.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class ChunkGenerator {
    public static final int SEA_LEVEL = 63;
    /** Quart y at which biomes are sampled (the climate does not vary with height). */
    public static final int BIOME_QUART_Y = 16;
    /** Decoration step in which structures are placed (GenerationStep.Decoration.SURFACE_STRUCTURES). */
    private static final int SURFACE_STRUCTURES = 4;
    /** Chunks a structure reaches around its start chunk (a village's pieces reach 80 blocks from its start). */
    private static final int STRUCTURE_REACH = 5;

    private final BiomeSource biomeSource;
    private final Map<Long, StructureStart> starts = new ConcurrentHashMap<>();

    public ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public BiomeSource m_62218_() {
        return biomeSource;
    }

    public int seaLevel() {
        return SEA_LEVEL;
    }

    /** Height of the column as generated: first free y above it (above the water for the surface kinds). */
    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        int top = surfaceY(x, z, randomState);
        int height = type == Heightmap.Types.OCEAN_FLOOR_WG ? top + 1 : Math.max(top, SEA_LEVEL - 1) + 1;
        return Math.max(level.m_141937_(), Math.min(level.m_151558_(), height));
    }

    /** Y of the column's highest solid block (before features): ocean floors deep, land rising inland, rivers cut in. */
    public int surfaceY(int x, int z, RandomState randomState) {
        // One height per column from the climate sampler, so there are no caves or overhangs,
        // unlike Minecraft's 3D noise terrain.
        Climate.Sampler sampler = randomState.m_224579_();
        float[] climate = sampler.climate(x, z);
        double c = climate[2];
        double e = climate[3];
        double w = Math.abs(climate[4]);
        double height;
        if (c < -0.455) {
            height = lerp((c + 1.0) / 0.545, 28.0, 40.0);
        } else if (c < -0.19) {
            height = lerp((c + 0.455) / 0.265, 40.0, 56.0);
        } else if (c < -0.11) {
            height = lerp((c + 0.19) / 0.08, 56.0, 64.0);
        } else {
            double inland = Math.min(1.0, c + 0.11);
            double rugged = Math.max(0.0, -e);
            height = 64.0 + inland * (24.0 + 72.0 * rugged)
                    + sampler.detail(x, z) * Math.min(1.0, inland * 4.0) * (3.0 + 9.0 * rugged);
            height = Math.max(height, 63.0);
            double valley = clamp((e + 0.475) / 0.1) * smoothstep((0.15 - w) / 0.1);
            height = lerp(valley, height, 64.0);
        }
        if (c >= -0.19 && e >= -0.375 && w < 0.05) {
            height = Math.min(height, 61.0 - 4.0 * (1.0 - w / 0.05));
        }
        return (int) Math.floor(height);
    }

    /** The biomes of the chunk from the biome source, one per 4x4 column. */
    public void fillBiomes(ChunkAccess chunk, RandomState randomState) {
        int qx0 = chunk.getPos().x() << 2;
        int qz0 = chunk.getPos().z() << 2;
        for (int qx = 0; qx < 4; qx++) {
            for (int qz = 0; qz < 4; qz++) {
                chunk.setBiome(qx, qz, biomeSource.m_203407_(qx0 + qx, BIOME_QUART_Y, qz0 + qz, randomState.m_224579_()));
            }
        }
    }

    /** Terrain of the chunk: bedrock, deepslate below y 0, stone, the soil of the chunk's biome, water up to sea level. */
    public void fillTerrain(ChunkAccess chunk, RandomState randomState) {
        BlockState bedrock = Blocks.f_50752_.m_49966_();
        BlockState deepslate = Blocks.f_152550_.m_49966_();
        BlockState stone = Blocks.f_50069_.m_49966_();
        BlockState water = Blocks.f_49990_.m_49966_();
        int x0 = chunk.getPos().x() << 4;
        int z0 = chunk.getPos().z() << 4;
        int minY = Level.MIN_BUILD_HEIGHT;
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = x0 + dx;
                int z = z0 + dz;
                int top = surfaceY(x, z, randomState);
                BlockState[] soil = soil(chunk.getBiome(x, z), top < SEA_LEVEL - 1, top);
                for (int y = minY; y <= Math.max(top, SEA_LEVEL - 1); y++) {
                    BlockState state;
                    if (y > top) {
                        state = water;
                    } else if (y == minY || (y < minY + 5 && hash(randomState.seed(), x, y, z) % 5 < minY + 5 - y)) {
                        state = bedrock;
                    } else if (top - y < soil.length) {
                        state = soil[top - y];
                    } else {
                        state = y < 0 ? deepslate : stone;
                    }
                    chunk.setBlockState(x, y, z, state);
                }
            }
        }
        chunk.compact();
    }


    /** Decoration: each step's placed features of the biomes in the chunk, each once, from the chunk's minimum corner; structure parts in their step. */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, long seed) {
        // Only this chunk's biomes here; Minecraft also gathers the biomes of the eight chunks
        // around it.
        Set<Holder<Biome>> biomes = new LinkedHashSet<>();
        for (int x = 0; x < 16; x += 4) {
            for (int z = 0; z < 16; z += 4) biomes.add(chunk.getBiome(x, z));
        }
        ChunkPos pos = chunk.getPos();
        BlockPos origin = new BlockPos(pos.x() * 16, level.m_141937_(), pos.z() * 16);
        for (int step = 0; step < BiomeGenerationSettings.STEPS; step++) {
            if (step == SURFACE_STRUCTURES) placeStructures(level, pos);
            Set<PlacedFeature> placed = new LinkedHashSet<>();
            for (Holder<Biome> biome : biomes) {
                List<HolderSet<PlacedFeature>> steps = biome.m_203334_().m_47536_().m_47818_();
                if (step < steps.size()) steps.get(step).forEach(feature -> placed.add(feature.m_203334_()));
            }
            int index = 0;
            for (PlacedFeature feature : placed) {
                // Feature randoms mix seed, chunk, step and index as shown, not as Minecraft's
                // decoration and feature seeds do, so placements differ from the game's for a
                // seed.
                feature.place(level, this, RandomSource.m_216335_(seed ^ ChunkPos.asLong(pos.x(), pos.z()) * 31 + step * 1000L + index++), origin);
            }
        }
    }
    /** The last decoration step (vanilla's freeze_top_layer): snow on the ground and ice on the sea of cold biomes. */
    public void freezeTopLayer(ChunkAccess chunk) {
        int x0 = chunk.getPos().x() << 4;
        int z0 = chunk.getPos().z() << 4;
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = x0 + dx;
                int z = z0 + dz;
                Biome biome = chunk.getBiome(x, z).m_203334_();
                if (!biome.m_264473_() || biome.m_47554_() > 0.15F) continue;
                int y = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
                BlockState top = chunk.getBlockState(x, y, z);
                if (top.m_60713_(Blocks.f_49990_)) {
                    // Ice only at sea level here; Minecraft freezes any top water source in a cold
                    // enough spot.
                    if (y == SEA_LEVEL - 1) chunk.setBlockState(x, y, z, Blocks.f_50126_.m_49966_());
                } else if (top.m_280296_() && chunk.getBlockState(x, y + 1, z).m_60795_()) {
                    chunk.setBlockState(x, y + 1, z, Blocks.f_50125_.m_49966_());
                    // Only grass is made snowy here; Minecraft sets snowy on any block below the
                    // snow that has that property.
                    if (top.m_60713_(Blocks.f_50440_)) chunk.setBlockState(x, y, z, top.m_61124_(BlockStateProperties.f_61451_, true));
                }
            }
        }
    }

    // Soil from the top block down.
    private static BlockState[] soil(Holder<Biome> biome, boolean underwater, int top) {
        BlockState grass = Blocks.f_50440_.m_49966_();
        BlockState dirt = Blocks.f_50493_.m_49966_();
        BlockState sand = Blocks.f_49992_.m_49966_();
        BlockState gravel = Blocks.f_49994_.m_49966_();
        BlockState redSand = Blocks.f_49993_.m_49966_();
        BlockState terracotta = Blocks.f_50352_.m_49966_();
        if (biome.m_203565_(Biomes.DEEP_OCEAN)) return new BlockState[] {gravel, gravel, gravel};
        if (biome.m_203565_(Biomes.BADLANDS)) return new BlockState[] {redSand, terracotta, terracotta, terracotta};
        if (biome.m_203565_(Biomes.DESERT) || biome.m_203565_(Biomes.BEACH) || biome.m_203565_(Biomes.OCEAN)) {
            return new BlockState[] {sand, sand, sand, sand};
        }
        if (biome.m_203565_(Biomes.RIVER) && top <= SEA_LEVEL) return new BlockState[] {sand, sand, dirt};
        if (underwater) return new BlockState[] {dirt, dirt, dirt};
        return new BlockState[] {grass, dirt, dirt, dirt};
    }

    private static int hash(long seed, int x, int y, int z) {
        long h = seed ^ (x * 0x9E3779B97F4A7C15L) ^ (y * 0xC2B2AE3D27D4EB4FL) ^ (z * 0x165667B19E3779F9L);
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        return (int) (h & 0x7FFFFFFF);
    }

    private static double lerp(double t, double a, double b) {
        return a + clamp(t) * (b - a);
    }

    private static double clamp(double t) {
        return t < 0.0 ? 0.0 : Math.min(t, 1.0);
    }

    private static double smoothstep(double t) {
        t = clamp(t);
        return t * t * (3.0 - 2.0 * t);
    }

    /** Structure starts of a chunk right after its terrain: the stand-in's one set tried where its spacing rule picks the chunk. */
    public void createStructures(WorldGenLevel level, ChunkAccess chunk, RandomState randomState) {
        ChunkPos pos = chunk.getPos();
        StructureSet set = StructureSet.VILLAGES;
        if (!set.isStructureChunk(level.m_7328_(), pos)) return;
        m_223104_(set.entry(), new StructureManager(), level.m_6018_().m_9598_(), randomState, new StructureTemplateManager(),
                level.m_7328_(), chunk, pos, new SectionPos(pos.x(), Level.MIN_BUILD_HEIGHT >> 4, pos.z()));
    }

    // Makes the structure's start in the chunk: its box over the chunk and the chunks within STRUCTURE_REACH of it.
    private boolean m_223104_(StructureSet.StructureSelectionEntry entry, StructureManager structureManager, RegistryAccess registryAccess,
                              RandomState randomState, StructureTemplateManager templateManager, long seed, ChunkAccess chunk,
                              ChunkPos chunkPos, SectionPos sectionPos) {
        // Always makes a start with a fixed box and returns true; Minecraft's builds the pieces
        // and returns false where the structure can't be placed.
        starts.put(ChunkPos.asLong(chunkPos.x(), chunkPos.z()), new StructureStart(chunksBox(chunkPos, STRUCTURE_REACH)));
        return true;
    }

    // The part in the chunk of each start whose box reaches it (the start chunks near it made first), placed with the chunk's box.
    private void placeStructures(WorldGenLevel level, ChunkPos pos) {
        BoundingBox box = chunksBox(pos, 0);
        StructureManager structureManager = new StructureManager();
        for (int dx = -STRUCTURE_REACH; dx <= STRUCTURE_REACH; dx++) {
            for (int dz = -STRUCTURE_REACH; dz <= STRUCTURE_REACH; dz++) {
                ChunkPos from = new ChunkPos(pos.x() + dx, pos.z() + dz);
                if (!StructureSet.VILLAGES.isStructureChunk(level.m_7328_(), from)) continue;
                level.m_6522_(from.x(), from.z(), ChunkStatus.NOISE, true);
                StructureStart start = starts.get(ChunkPos.asLong(from.x(), from.z()));
                if (start == null || !start.getBoundingBox().intersects(box)) continue;
                start.m_226850_(level, structureManager, this, RandomSource.m_216335_(level.m_7328_() ^ ChunkPos.asLong(pos.x(), pos.z())), box, pos);
            }
        }
    }

    // The blocks of the chunk and of the chunks within reach of it, over the whole build height.
    private static BoundingBox chunksBox(ChunkPos pos, int reach) {
        return new BoundingBox((pos.x() - reach) << 4, Level.MIN_BUILD_HEIGHT, (pos.z() - reach) << 4,
                ((pos.x() + reach) << 4) + 15, Level.MAX_BUILD_HEIGHT - 1, ((pos.z() + reach) << 4) + 15);
    }
}
