package com.valtatro.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.valtatro.TestHost;
import com.valtatro.worldgen.OreDepositManager;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

import org.junit.jupiter.api.Test;

/** The deposit fog: ClientFogHandler as the client's fog set-up reaches it, in single player. */
class ClientFogTest {
    /**
     * The static fields run in order: the client starts, then player() starts the server, and only
     * then can the client join.
     */
    private static final Minecraft MINECRAFT = Minecraft.start(TestHost.GAME_DIR);
    private static final ServerPlayer PLAYER = TestHost.player();
    private static final ServerLevel LEVEL = TestHost.level();

    static {
        MINECRAFT.joinWorld(PLAYER);
    }

    private static BlockPos surface(int x, int z) {
        return new BlockPos(x, LEVEL.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z), z);
    }

    /** The fog planes of a frame with the camera at the eyes of the player standing at feet. */
    private static List<Float> fogAt(BlockPos feet, float renderDistance) {
        // Only the position is set. The camera then takes the eye position from the client player.
        PLAYER.setPos(feet.m_123341_() + 0.5, feet.m_123342_(), feet.m_123343_() + 0.5);
        Camera camera = new Camera();
        camera.setup(MINECRAFT.player);
        FogRenderer.setupFog(camera, renderDistance);
        return List.of(RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd());
    }

    @Test
    void fogIsPushedBackInADepositBiomeOnly() {
        // DRY keeps the deposit surface out of water, so the water fog case below is set up on
        // purpose.
        OreDepositManager.DepositInstance deposit = OreDepositManager.getInstance().findNearestDeposit(LEVEL, 0, 0, null,
                OreDepositManager.DepositCategoryFilter.DRY, 20).instance;
        BlockPos feet = surface(deposit.centerX, deposit.centerZ);
        assertTrue(OreDepositManager.isValtatroDepositBiome(LEVEL.m_204166_(feet)));
        // 1.25 times the far plane, within 160 and 260 blocks; the near plane at 36.
        assertEquals(List.of(36F, 240F), fogAt(feet, 192F));
        // 64 times 1.25 is 80, raised to the floor of 160.
        assertEquals(List.of(36F, 160F), fogAt(feet, 64F));
        // 256 times 1.25 is 320, capped at 260.
        assertEquals(List.of(36F, 260F), fogAt(feet, 256F));

        // Elsewhere vanilla's terrain fog stays.
        BlockPos away = surface(PLAYER.m_146903_() + 2000, 0);
        assertFalse(OreDepositManager.isValtatroDepositBiome(LEVEL.m_204166_(away)));
        // Vanilla starts terrain fog at 0.9 of the far plane: 0.9 times 192 is 172.8.
        assertEquals(List.of(172.8F, 192F), fogAt(away, 192F));

        // Under water in the deposit the water fog stays.
        LEVEL.m_7731_(feet.above(), Blocks.f_49990_.m_49966_(), 3);
        // Water fog takes precedence over the deposit fog even inside the deposit biome.
        assertEquals(List.of(-8F, 96F), fogAt(feet, 192F));
    }
}
