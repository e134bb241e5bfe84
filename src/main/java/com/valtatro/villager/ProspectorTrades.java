/*
 * Builds the prospector villager's trade table for levels 1 to 5 from a set of reusable trade
 * listings. registerTrades adds fixed trades and gates the optional metals on isOrePresent.
 * isOrePresent keeps one cached yes/no answer for each metal name in a concurrent map. The nested
 * listings build a MerchantOffer each time a villager rolls the trade, and each picks a price or
 * count within an inclusive range. NearDepositSoilCollectorTrade asks OreDepositManager for a
 * deposit near the trader and binds a soil collector to a point far from it.
 * RandomChoiceItemListing hands the roll to one member of a pool.
 */
package com.valtatro.villager;

import com.valtatro.item.SoilSampleCollectorItem;
import com.valtatro.registry.ModItems;
import com.valtatro.worldgen.OreDepositManager;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers custom prospector villager trades for the Valtatro spectrum tubes, soil collectors and mineral maps.
 */
public class ProspectorTrades {

    /**
     * Adds the prospector's trades to each villager level.
     */
    public static void registerTrades(VillagerTradesEvent event) {
        // The map is keyed by villager level, 1 for Novice up to 5 for Master; without it there is
        // nothing to add to.
        Int2ObjectMap<List<VillagerTrades.ItemListing>> trades = event.getTrades();
        if (trades == null) return;

        // Conditional trades use isOrePresent() to skip metals that aren't available.

        // ── Level 1 (Novice) ──
        List<VillagerTrades.ItemListing> lvl1 = trades.get(1);
        // Any level whose list is missing is skipped, and the other levels are still filled.
        if (lvl1 != null) {
            // Soil Sample Collector
            // Emeralds * 12-24 -> Sample Collector
            lvl1.add(new ItemsForEmeraldsTrade(ModItems.SOIL_SAMPLE_COLLECTOR.get(), 12, 24, 12, 1));
            
            // Buying bulk items
            lvl1.add(new EmeraldsForItemsTrade(Items.f_42329_, 32, 64, 16, 2)); // 32-64 items -> 1 Emerald
            // Each bulk buy asks for 32 to 64 of the item in exchange for one emerald, with 16
            // uses and 2 XP.
            lvl1.add(new EmeraldsForItemsTrade(Items.f_41830_, 32, 64, 16, 2)); // 32-64 items -> 1 Emerald
        }

        // ── Level 2 (Apprentice) ──
        List<VillagerTrades.ItemListing> lvl2 = trades.get(2);
        // Carbon and copper tubes are always offered; tin needs a presence check first.
        if (lvl2 != null) {
            // Sell basic spectrum tubes
            // Emeralds * 8-12 -> Carbon tube
            lvl2.add(new ItemsForEmeraldsTrade(ModItems.CARBON_SPECTRUM_TUBE.get(), 8, 12, 12, 5));
            // Emeralds * 10-14 -> Copper tube
            lvl2.add(new ItemsForEmeraldsTrade(ModItems.COPPER_SPECTRUM_TUBE.get(), 10, 14, 12, 5));
            // Emeralds * 10-14 -> Tin tube
            if (isOrePresent("tin")) {
                // The presence check runs here, at registration, so the trade list stays fixed
                // even if the cache is cleared later.
                lvl2.add(new ItemsForEmeraldsTrade(ModItems.TIN_SPECTRUM_TUBE.get(), 10, 14, 12, 5));
            }
            // Buying bulk materials
            lvl2.add(new EmeraldsForItemsTrade(Items.f_41983_, 32, 64, 16, 10)); // 32-64 items -> 1 Emerald
            lvl2.add(new EmeraldsForItemsTrade(Items.f_41832_, 32, 64, 16, 10)); // 32-64 items -> 1 Emerald
        }

        // ── Level 3 (Journeyman) ──
        List<VillagerTrades.ItemListing> lvl3 = trades.get(3);
        if (lvl3 != null) {
            // Sell basic but valuable spectrum tubes
            lvl3.add(new ItemsForEmeraldsTrade(ModItems.IRON_SPECTRUM_TUBE.get(), 12, 16, 12, 10));
            // Each gate adds at most one listing, while the iron tube above is added
            // unconditionally.
            if (isOrePresent("zinc")) lvl3.add(new ItemsForEmeraldsTrade(ModItems.ZINC_SPECTRUM_TUBE.get(), 12, 16, 12, 10));
            if (isOrePresent("lead")) lvl3.add(new ItemsForEmeraldsTrade(ModItems.LEAD_SPECTRUM_TUBE.get(), 12, 16, 12, 10));
            if (isOrePresent("nickel")) lvl3.add(new ItemsForEmeraldsTrade(ModItems.NICKEL_SPECTRUM_TUBE.get(), 12, 16, 12, 10));
            if (isOrePresent("aluminum")) lvl3.add(new ItemsForEmeraldsTrade(ModItems.ALUMINUM_SPECTRUM_TUBE.get(), 12, 16, 12, 10));
            
            // Soil collectors bound to a sample position derived from a nearby deposit
            lvl3.add(new NearDepositSoilCollectorTrade("coal", 18, 28, 12, 10));
            // Coal and copper collectors take no gate; checkOrePresent would report both as
            // present anyway.
            lvl3.add(new NearDepositSoilCollectorTrade("copper", 20, 30, 12, 10));
            if (isOrePresent("tin")) lvl3.add(new NearDepositSoilCollectorTrade("tin", 20, 30, 12, 10));
        }

        // ── Level 4 (Expert) ──
        List<VillagerTrades.ItemListing> lvl4 = trades.get(4);
        if (lvl4 != null) {
            // Sell spectrum tubes
            lvl4.add(new ItemsForEmeraldsTrade(ModItems.GOLD_SPECTRUM_TUBE.get(), 14, 18, 12, 15));
            // Gold is always sold; each rarer metal tube is added only if that metal is detected.
            if (isOrePresent("silver")) lvl4.add(new ItemsForEmeraldsTrade(ModItems.SILVER_SPECTRUM_TUBE.get(), 14, 18, 12, 15));
            if (isOrePresent("osmium")) lvl4.add(new ItemsForEmeraldsTrade(ModItems.OSMIUM_SPECTRUM_TUBE.get(), 14, 18, 12, 15));
            if (isOrePresent("platinum")) lvl4.add(new ItemsForEmeraldsTrade(ModItems.PLATINUM_SPECTRUM_TUBE.get(), 14, 18, 12, 15));
            if (isOrePresent("uranium")) lvl4.add(new ItemsForEmeraldsTrade(ModItems.URANIUM_SPECTRUM_TUBE.get(), 14, 18, 12, 15));

            // Near-deposit soil collectors.
            // Target Iron, Zinc, Lead, Nickel, Aluminum.
            lvl4.add(new NearDepositSoilCollectorTrade("iron", 22, 32, 12, 15));
            // The level 4 collectors mirror the level 3 tube gates, with a higher price and more
            // XP.
            if (isOrePresent("zinc")) lvl4.add(new NearDepositSoilCollectorTrade("zinc", 22, 32, 12, 15));
            if (isOrePresent("lead")) lvl4.add(new NearDepositSoilCollectorTrade("lead", 22, 32, 12, 15));
            if (isOrePresent("nickel")) lvl4.add(new NearDepositSoilCollectorTrade("nickel", 22, 32, 12, 15));
            if (isOrePresent("aluminum")) lvl4.add(new NearDepositSoilCollectorTrade("aluminum", 22, 32, 12, 15));
        }

        // ── Level 5 (Master) ──
        List<VillagerTrades.ItemListing> lvl5 = trades.get(5);
        if (lvl5 != null) {
            // Added without a gate; the listing can still produce no offer when no deposit is
            // found.
            lvl5.add(new MineralMapTrade());
            
            // One soil collector picked at random among gold and the rarer metals
            List<VillagerTrades.ItemListing> lvl5Collectors = new ArrayList<>();
            // Gold goes in first and unconditionally, so the pool is never empty here.
            lvl5Collectors.add(new NearDepositSoilCollectorTrade("gold", 24, 34, 12, 30));
            if (isOrePresent("silver")) lvl5Collectors.add(new NearDepositSoilCollectorTrade("silver", 24, 34, 12, 30));
            if (isOrePresent("osmium")) lvl5Collectors.add(new NearDepositSoilCollectorTrade("osmium", 24, 34, 12, 30));
            if (isOrePresent("platinum")) lvl5Collectors.add(new NearDepositSoilCollectorTrade("platinum", 24, 34, 12, 30));
            if (isOrePresent("uranium")) lvl5Collectors.add(new NearDepositSoilCollectorTrade("uranium", 24, 34, 12, 30));
            
            // Only one collector slot is added. For example, with all four optional metals
            // present, each of the five pool entries has a 1 in 5 chance per roll.
            lvl5.add(new RandomChoiceItemListing(lvl5Collectors));
        }
    }

    /**
     * Formats an ore ID (e.g. "zinc_iron") to a human-readable name (e.g. "Zinc Iron").
     */
    public static String formatOreName(String oreId) {
        // A null ID yields the placeholder "Ore".
        if (oreId == null) return "Ore";
        // Tracing "zinc__IRON": the parts are "zinc", "" and "IRON"; the empty part is skipped and
        // the result is "Zinc Iron".
        String[] parts = oreId.split("_");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p.isEmpty()) continue;
            if (sb.length() > 0) sb.append(" ");
            // The rest of each word is lowercased with Locale.ROOT, so the output does not depend
            // on the server's locale.
            sb.append(Character.toUpperCase(p.charAt(0)))
              .append(p.substring(1).toLowerCase(Locale.ROOT));
        }
        return sb.toString();
    }

    /**
     * Keyed by lowercased metal name, and it holds false answers too. A metal absent on first
     * check stays absent until clearCache runs.
     */
    private static final Map<String, Boolean> ORE_PRESENT_CACHE = new ConcurrentHashMap<>();

    /**
     * Checks if a given ore/metal is available in the current registry (dynamically detected).
     * Results are cached to avoid repeated registry scans.
     */
    public static boolean isOrePresent(String metalName) {
        // Lowercasing first means "Tin" and "tin" share one cache entry.
        if (metalName == null) return false;
        String lower = metalName.toLowerCase(Locale.ROOT);
        // computeIfAbsent runs the scan only for a name not yet cached, so repeated gates cost one
        // map lookup.
        return ORE_PRESENT_CACHE.computeIfAbsent(lower, ProspectorTrades::checkOrePresent);
    }

    /**
     * The checks run cheapest first and stop at the first success, so the full registry scan
     * happens only for unknown names.
     */
    private static boolean checkOrePresent(String lower) {
        // The four vanilla metals count as present with no lookup at all.
        if (lower.equals("coal") || lower.equals("iron") || lower.equals("copper") || lower.equals("gold")) {
            return true;
        }
        // 1. Check if it's registered as an ore type in valtatro (fastest)
        if (OreDepositManager.getInstance().getType(lower) != null) return true;

        // 2. Scan all blocks to see if any ore blocks map to this metal
        for (Block block : ForgeRegistries.BLOCKS) {
            // Any block whose registry key resolves to a canonical metal with the same ID is
            // enough to count the metal as present.
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
            if (key != null) {
                OreDepositManager.CanonicalMetal metal = OreDepositManager.resolveCanonicalMetal(key);
                if (metal != null && metal.getId().equals(lower)) return true;
            }
        }

        // 3. Fallback: Probe common forge item and block tags directly
        // Check raw_materials, ores, and ingots
        String[] tagsToCheck = {"raw_materials/" + lower, "ores/" + lower, "ingots/" + lower};
        // For "tin" this probes forge:raw_materials/tin, forge:ores/tin and forge:ingots/tin. A
        // non-empty item tag or block tag counts as present.
        for (String tag : tagsToCheck) {
            TagKey<net.minecraft.world.item.Item> itag = ItemTags.create(new ResourceLocation("forge", tag));
            TagKey<Block> btag = BlockTags.create(new ResourceLocation("forge", tag));
            if (ForgeRegistries.ITEMS.tags().getTag(itag).size() > 0 || ForgeRegistries.BLOCKS.tags().getTag(btag).size() > 0) {
                return true;
            }
        }
        
        // Special case for Aluminum/Bauxite
        if (lower.equals("aluminum")) {
            // Aluminum also accepts bauxite tags and the "aluminium" spelling.
            String[] altTags = {"raw_materials/bauxite", "ores/bauxite", "raw_materials/aluminium", "ores/aluminium", "ingots/aluminium"};
            for (String tag : altTags) {
                TagKey<net.minecraft.world.item.Item> itag = ItemTags.create(new ResourceLocation("forge", tag));
                TagKey<Block> btag = BlockTags.create(new ResourceLocation("forge", tag));
                if (ForgeRegistries.ITEMS.tags().getTag(itag).size() > 0 || ForgeRegistries.BLOCKS.tags().getTag(btag).size() > 0) {
                    return true;
                }
            }
        }

        // This false result is cached as well.
        return false;
    }

    /**
     * Call this if registry changes (e.g. reload) to clear cached presence checks.
     */
    public static void clearCache() {
        // Trade lists already built by registerTrades keep their listings; only later isOrePresent
        // calls are recomputed.
        ORE_PRESENT_CACHE.clear();
    }

    /**
     * Sells a soil sample collector already holding a sample position, placed relative to a
     * deposit of one ore type near the trader.
     */
    public static class NearDepositSoilCollectorTrade implements VillagerTrades.ItemListing {
        private final String oreType;
        private final int minEmeralds;
        private final int maxEmeralds;
        private final int maxUses;
        private final int villagerXp;
        private final float priceMultiplier;

        /**
         * The ore type is passed straight to the deposit search as its filter, and the price
         * multiplier is always 0.05.
         */
        public NearDepositSoilCollectorTrade(String oreType, int minEmeralds, int maxEmeralds, int maxUses, int villagerXp) {
            this.oreType = oreType;
            this.minEmeralds = minEmeralds;
            this.maxEmeralds = maxEmeralds;
            this.maxUses = maxUses;
            this.villagerXp = villagerXp;
            this.priceMultiplier = 0.05f;
        }

        @Override
        public MerchantOffer m_213663_(Entity trader, RandomSource random) {
            // Outside a server level no offer is made.
            if (trader.m_9236_() instanceof ServerLevel serverLevel) {
                // A null random falls back to the level's own random source.
                if (random == null) random = trader.m_9236_().m_213780_();
                
                BlockPos traderPos = trader.m_20183_();
                
                // Find a nearby deposit of this type as the "anchor"
                OreDepositManager.FoundDeposit found = OreDepositManager.getInstance().findNearestDepositFast(
                        serverLevel, traderPos.m_123341_(), traderPos.m_123343_(), oreType, 60);
                
                // The search widens from radius 60 to 120 to 200 for the requested ore before
                // giving up on it.
                if (found == null) {
                    found = OreDepositManager.getInstance().findNearestDepositFast(
                        serverLevel, traderPos.m_123341_(), traderPos.m_123343_(), oreType, 120);
                }
                
                if (found == null) {
                    found = OreDepositManager.getInstance().findNearestDepositFast(
                        serverLevel, traderPos.m_123341_(), traderPos.m_123343_(), oreType, 200);
                }

                // Last resort: any ore type nearby
                if (found == null) {
                     // The any-ore fallback searches only radius 60, not the widest radius.
                     found = OreDepositManager.getInstance().findNearestDepositFast(
                        serverLevel, traderPos.m_123341_(), traderPos.m_123343_(), "any", 60);
                }

                int targetX, targetY, targetZ;
                // The deposit's center X/Z and its dynamic floor Y become the anchor for the
                // sample.
                if (found != null) {
                    // Use the deposit center and its floor Y
                    targetX = found.instance.centerX;
                    targetY = found.instance.getDynamicFloorY();
                    targetZ = found.instance.centerZ;
                } else {
                    // Fallback to traderPos at Y 64
                    targetX = traderPos.m_123341_();
                    // With no deposit found, the anchor is the trader's own column at Y 64.
                    targetY = 64;
                    targetZ = traderPos.m_123343_();
                }

                // Calculate a position ~3000-5000 blocks away from the anchor/ore
                double angle = random.m_188500_() * 2 * Math.PI;
                // The distance falls in [3000, 5000) and the angle in [0, 2π). For example, an
                // anchor at (100, 200) with angle 0 and distance 3000 gives sample X 3100 and Z
                // 200.
                double dist = 3000 + (random.m_188500_() * 2000);
                int sampleX = (int) Math.round(targetX + dist * Math.cos(angle));
                int sampleZ = (int) Math.round(targetZ + dist * Math.sin(angle));
                // Non-positive Y falls back to 64
                int sampleY = (targetY > 0) ? targetY : 64;

                // Create the bound collector (the product)
                ItemStack collector = new ItemStack(ModItems.SOIL_SAMPLE_COLLECTOR.get());
                // The collector's tag is filled with a sample flag, the coordinates and the
                // dimension, so it arrives already bound.
                CompoundTag tag = collector.m_41784_();
                tag.m_128379_(SoilSampleCollectorItem.TAG_HAS_SAMPLE, true);
                tag.m_128405_(SoilSampleCollectorItem.TAG_SAMPLE_X, sampleX);
                tag.m_128405_(SoilSampleCollectorItem.TAG_SAMPLE_Y, sampleY);
                tag.m_128405_(SoilSampleCollectorItem.TAG_SAMPLE_Z, sampleZ);
                // The dimension is stored as the text form of the level's dimension key.
                tag.m_128359_(SoilSampleCollectorItem.TAG_DIMENSION, serverLevel.m_46472_().m_135782_().toString());
                // The soil name and ID are always dirt, whatever the ore type.
                tag.m_128359_(SoilSampleCollectorItem.TAG_SOIL_NAME, "Dirt"); 
                tag.m_128359_(SoilSampleCollectorItem.TAG_SOIL_ID, "minecraft:dirt");

                // The range is inclusive: min 18 and max 28 give nextInt(11), so the cost is 18 to
                // 28. maxEmeralds must not be below minEmeralds.
                int emeraldCost = minEmeralds + random.m_188503_(maxEmeralds - minEmeralds + 1);
                return new MerchantOffer(
                        new ItemStack(Items.f_42616_, emeraldCost),
                        collector,
                        maxUses,
                        villagerXp,
                        priceMultiplier
                );
            }
            // A non-server level reaches this point and gets no offer.
            return null;
        }
    }

    /**
     * Picks randomly from a list of item listings.
     */
    public static class RandomChoiceItemListing implements VillagerTrades.ItemListing {
        /**
         * The pool is stored as passed, not copied, so changes to that list change the choices.
         */
        private final List<VillagerTrades.ItemListing> pool;

        public RandomChoiceItemListing(List<VillagerTrades.ItemListing> pool) {
            this.pool = pool;
        }

        @Override
        public MerchantOffer m_213663_(Entity trader, RandomSource random) {
            // A null or empty pool yields no offer instead of failing on an index.
            if (pool == null || pool.isEmpty()) return null;
            if (random == null) random = trader.m_9236_().m_213780_();
            // Each pool entry has an equal chance of being chosen.
            int index = random.m_188503_(pool.size());
            // The chosen listing gets the same random, and its own result, including null, is
            // returned as is.
            return pool.get(index).m_213663_(trader, random);
        }
    }

    /**
     * Buys a random amount of one item for a single emerald.
     */
    public static class EmeraldsForItemsTrade implements VillagerTrades.ItemListing {
        private final Item item;
        private final int minCount;
        private final int maxCount;
        private final int maxUses;
        private final int villagerXp;
        private final float priceMultiplier;

        public EmeraldsForItemsTrade(net.minecraft.world.level.ItemLike item, int minCount, int maxCount, int maxUses, int villagerXp) {
            // The ItemLike is reduced to its Item once, at construction.
            this.item = item.m_5456_();
            this.minCount = minCount;
            this.maxCount = maxCount;
            this.maxUses = maxUses;
            this.villagerXp = villagerXp;
            this.priceMultiplier = 0.05f;
        }

        @Override
        public MerchantOffer m_213663_(Entity trader, RandomSource random) {
            // With 32 to 64 this calls nextInt(33), so the count is 32 to 64 inclusive.
            int count = minCount + random.m_188503_(maxCount - minCount + 1);
            return new MerchantOffer(
                    new ItemStack(item, count),
                    new ItemStack(Items.f_42616_, 1), // 1 Emerald
                    maxUses,
                    villagerXp,
                    priceMultiplier
            );
        }
    }

    /**
     * Sells a stored item stack for a random emerald price.
     */
    public static class ItemsForEmeraldsTrade implements VillagerTrades.ItemListing {
        private final ItemStack itemStack;
        private final int minEmeralds;
        private final int maxEmeralds;
        private final int maxUses;
        private final int villagerXp;
        private final float priceMultiplier;

        public ItemsForEmeraldsTrade(net.minecraft.world.level.ItemLike item, int minEmeralds, int maxEmeralds, int maxUses, int villagerXp) {
            // A one-item stack is built from the ItemLike, and the price multiplier defaults to
            // 0.05.
            this(new ItemStack(item), minEmeralds, maxEmeralds, maxUses, villagerXp, 0.05f);
        }

        public ItemsForEmeraldsTrade(ItemStack stack, int minEmeralds, int maxEmeralds, int maxUses, int villagerXp, float priceMultiplier) {
            this.itemStack = stack;
            this.minEmeralds = minEmeralds;
            this.maxEmeralds = maxEmeralds;
            this.maxUses = maxUses;
            this.villagerXp = villagerXp;
            this.priceMultiplier = priceMultiplier;
        }

        @Override
        public MerchantOffer m_213663_(Entity trader, RandomSource random) {
            // With 10 to 14 this calls nextInt(5), so the cost is 10 to 14 emeralds.
            int cost = minEmeralds + random.m_188503_(maxEmeralds - minEmeralds + 1);
            return new MerchantOffer(
                    new ItemStack(Items.f_42616_, cost),
                    itemStack.m_41777_(),
                    maxUses,
                    villagerXp,
                    priceMultiplier
            );
        }
    }
}
