// Stand-in for Forge's Tags (not the real Forge): the forge: tags the mod reads.
package net.minecraftforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class Tags {
    public static class Blocks {
        public static final TagKey<Block> GRAVEL = TagKey.create(Registries.BLOCK, new ResourceLocation("forge", "gravel"));
    }
}
