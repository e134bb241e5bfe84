package com.valtatro.villager;

import com.valtatro.Valtatro;
import com.valtatro.worldgen.OreDepositManager;
import com.valtatro.worldgen.OreDepositType;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * Sells a map pointing to a mineral deposit for a high emerald price.
 */
public class MineralMapTrade  implements VillagerTrades.ItemListing {
    /**
     * Builds one trade slot's offer. It returns null, meaning no offer, when the level is not a
     * server level, when no deposit turns up after every search, or when anything throws.
     */
    @Override
    public MerchantOffer m_213663_(Entity trader, RandomSource random) {
        // Deposit lookup and map creation need the server level. On any other level no offer is
        // made.
        if (trader.m_9236_() instanceof ServerLevel serverLevel) {
            try {
                // Scan from trader's current position so map is closer to trade location
                BlockPos traderPos = trader.m_20183_();
                
                // Pick a target ore with the standard rarity-weighted picker
                if (random == null) {
                    // Falls back to the level's random so the rarity pick and the price roll below
                    // never get a null source.
                    random = trader.m_9236_().m_213780_();
                }
                OreDepositType chosenType = OreDepositManager.getInstance().getRandomTypeByRarity(random);
                // If the rarity pick returns no type, the searches use "any" instead of failing.
                String oreFilter = (chosenType != null) ? chosenType.getId() : "any";

                OreDepositManager.FoundDeposit found = OreDepositManager.getInstance().findNearestDepositFast(
                    serverLevel, traderPos.m_123341_(), traderPos.m_123343_(), oreFilter, 60);
                
                // If nothing turns up within 60, widen the search radius to 120
                if (found == null) {
                    found = OreDepositManager.getInstance().findNearestDepositFast(
                        serverLevel, traderPos.m_123341_(), traderPos.m_123343_(), oreFilter, 120);
                }

                // If the specific ore filter didn't find it, try any ore type as a last resort
                if (found == null) {
                    // This last search ignores the picked type, so the map may lead to a different
                    // ore. The title below is built from the found deposit's type, not from
                    // chosenType.
                    found = OreDepositManager.getInstance().findNearestDepositFast(
                        serverLevel, traderPos.m_123341_(), traderPos.m_123343_(), "any", 120);
                }
                
                if (found == null) {
                    return null; // Still nothing found.
                }

                // Use the deposit center for the map marker
                int targetX = found.instance.centerX;
                int targetZ = found.instance.centerZ;
                // The floor Y is used only for the marker position. The map itself is centred on X
                // and Z alone.
                int targetY = found.instance.getDynamicFloorY();
                
                // Create a zoomed-out exploration map at the deposit location
                ItemStack mapStack = net.minecraft.world.item.MapItem.m_42886_(
                        serverLevel, targetX, targetZ, (byte) 2, true, true);
                net.minecraft.world.level.saveddata.maps.MapItemSavedData.m_77925_(
                        mapStack, new BlockPos(targetX, targetY, targetZ), "+", 
                        net.minecraft.world.level.saveddata.maps.MapDecoration.Type.TARGET_X);
                
                // Turns each underscore-separated word into a capitalised word, e.g. "gold_desert"
                // gives "Gold Desert". Unlike formatOreName, the rest of each word keeps its case,
                // so "gold_DESERT" gives "Gold DESERT". Empty parts from doubled underscores are
                // skipped.
                String rawId = found.instance.type.getId();
                // Beautify ID: gold_desert -> Gold Desert
                String[] words = rawId.split("_");
                StringBuilder title = new StringBuilder();
                for (String w : words) {
                    if (w.isEmpty()) continue;
                    if (title.length() > 0) title.append(" ");
                    title.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
                }
                
                // §6 and §r are Minecraft formatting codes: gold colour for the name, then a
                // reset.
                mapStack.m_41714_(net.minecraft.network.chat.Component.m_237113_(
                        "§6" + title + " Deposit Explorer Map§r"));
                
                // Tag the map as a mineral map
                mapStack.m_41784_().m_128379_("ValtatroMineralMap", true);
                
                // The random part is 0 to 16, so the price is 32 to 48 emeralds.
                int emeraldCost = 32 + random.m_188503_(17); // 32-48 emeralds
                return new MerchantOffer(
                        new ItemStack(Items.f_42616_, emeraldCost), 
                        mapStack, 
                        12, // Max uses
                        30, // Trader XP
                        0.20f // Price multiplier
                );
            } catch (Exception e) {
                // Errors are logged and the slot gets no offer, so a failure does not escape trade
                // generation.
                Valtatro.LOGGER.error("Error creating mineral map trade offer for prospector", e);
                return null;
            }
        }
        return null;
    }

}
