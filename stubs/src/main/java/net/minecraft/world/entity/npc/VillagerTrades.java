// Stand-in for Minecraft's VillagerTrades (not the real game): the trade listing type and each profession's listings by level.
package net.minecraft.world.entity.npc;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;

import org.jetbrains.annotations.Nullable;

public class VillagerTrades {
    // Filled when the trades are built (VillagerTradesEvent per profession, at server start and reload).
    public static final Map<VillagerProfession, Int2ObjectMap<List<ItemListing>>> TRADES = new ConcurrentHashMap<>();

    public interface ItemListing {
        @Nullable
        MerchantOffer m_213663_(Entity trader, RandomSource random);
    }
}
