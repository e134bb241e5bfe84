package com.valtatro.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.valtatro.TestHost;
import com.valtatro.worldgen.OreDepositManager;
import com.valtatro.worldgen.OreDepositType;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.placement.CountPlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import org.junit.jupiter.api.Test;

class ServerStartTest {
    @Test
    void serverStartHandsSeedAndBiomesToTheManagerAndFindsAnotherModsTinOre() {
        MinecraftServer server = TestHost.boot();
        // Another mod: a tin ore block and its ore feature in the plains, 12 veins of size 10 per chunk.
        Block tinOre = new Block(BlockBehaviour.Properties.m_284310_());
        BuiltInRegistries.BLOCK.register(ResourceKey.m_135785_(Registries.BLOCK, new ResourceLocation("othermod", "tin_ore")), tinOre);
        Feature<OreConfiguration> oreFeature = new Feature<>(null) {
            @Override
            public boolean m_142674_(FeaturePlaceContext<OreConfiguration> context) {
                return false;
            }
        };
        OreConfiguration config = new OreConfiguration(List.of(new OreConfiguration.TargetBlockState(tinOre.m_49966_())), 10);
        IntProvider twelve = new IntProvider() {
            @Override
            public int m_142737_() {
                return 12;
            }
        };
        PlacedFeature tinFeature = new PlacedFeature(Holder.direct(new ConfiguredFeature<>(oreFeature, config)), List.of(new CountPlacement(twelve)));
        MappedRegistry<PlacedFeature> placed = (MappedRegistry<PlacedFeature>) server.m_206579_().m_6632_(Registries.f_256988_).orElseThrow();
        Holder<PlacedFeature> holder = placed.register(ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("othermod", "ore_tin")), tinFeature);
        Biome plains = server.m_206579_().<Biome>m_6632_(Registries.f_256952_).orElseThrow().m_6246_(Biomes.f_48202_);
        plains.m_47536_().addFeature(6, holder);

        TestHost.server();

        OreDepositManager manager = OreDepositManager.getInstance();
        assertEquals(TestHost.SEED, manager.getWorldSeed());
        assertSame(server.m_206579_().m_6632_(Registries.f_256952_).orElseThrow(), manager.getBiomeRegistry());
        OreDepositType tin = manager.getType("tin");
        assertNotNull(tin, "tin type from the scanned ore feature");
        assertSame(tinOre, tin.getSurfaceOre().m_60734_());
        assertEquals(10, tin.getMaxClusterSpawnSize());
        assertEquals(12, tin.getMinSpawnTriesPerChunk());
    }
}
