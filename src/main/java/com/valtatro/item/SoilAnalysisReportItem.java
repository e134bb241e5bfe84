/*
 * Builds and reads the report item that records one soil sample. createReport writes the sample
 * position, the soil name and id, the mineral totals and a list of per-mineral entries into the
 * stack's CompoundTag. The static getters read these values back and fall back to defaults when
 * the stack has no tag. The tooltip reads only through those getters, so each key written by
 * createReport must stay in step with its getter. The shorter createReport overload only computes
 * the highest mineral percentage and then delegates.
 */
package com.valtatro.item;

import com.valtatro.block.entity.MineralTesterBlockEntity;
import com.valtatro.registry.ModItems;
import com.valtatro.worldgen.OreDepositManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class SoilAnalysisReportItem extends Item {
    /**
     * These keys are shared by the writer and the readers below. SampleX also serves as the marker
     * that hasData checks, and the sample keys use the same strings as SoilSampleCollectorItem.
     */
    public static final String TAG_SAMPLE_X = "SampleX";
    public static final String TAG_SAMPLE_Y = "SampleY";
    public static final String TAG_SAMPLE_Z = "SampleZ";
    public static final String TAG_SOIL_NAME = "SoilName";
    public static final String TAG_SOIL_ID = "SoilId";
    public static final String TAG_SOIL_PERCENTAGE = "SoilPercentage";
    public static final String TAG_TOTAL_MINERAL = "TotalMineral";
    public static final String TAG_MAX_MINERAL_PCT = "MaxMineralPct";
    public static final String TAG_MINERALS = "Minerals";

    public SoilAnalysisReportItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Constructs a Soil Analysis Report item with a precise detection sample
     */
    public static ItemStack createReport(int x, int y, int z, String soilName, String soilId, double totalMineral, double maxMineralPct,
                                         List<OreDepositManager.MineralResult> activeMinerals) {
        ItemStack stack = new ItemStack(ModItems.SOIL_ANALYSIS_REPORT.get());
        CompoundTag tag = stack.m_41784_();
        
        tag.m_128405_(TAG_SAMPLE_X, x);
        tag.m_128405_(TAG_SAMPLE_Y, y);
        tag.m_128405_(TAG_SAMPLE_Z, z);
        // Null names and ids fall back to "Soil" and "minecraft:dirt", so the tag never holds a
        // null string.
        tag.m_128359_(TAG_SOIL_NAME, soilName != null ? soilName : "Soil");
        tag.m_128359_(TAG_SOIL_ID, soilId != null ? soilId : "minecraft:dirt");
        tag.m_128347_(TAG_TOTAL_MINERAL, totalMineral);
        tag.m_128347_(TAG_MAX_MINERAL_PCT, maxMineralPct);
        // The soil share is what remains of 100 after the minerals, clamped at zero and rounded to
        // two decimals. A totalMineral of 12.3456 gives 87.6544, times 100 is 8765.44, which
        // rounds to 8765 and is stored as 87.65. A total of 120 stores 0.0.
        double soilPct = Math.max(0, 100.0 - totalMineral);
        tag.m_128347_(TAG_SOIL_PERCENTAGE, Math.round(soilPct * 100.0) / 100.0);
        
        // Each mineral becomes its own CompoundTag. A null list still writes an empty list, so the
        // Minerals key is present on every report built here.
        ListTag minList = new ListTag();
        if (activeMinerals != null) {
            for (OreDepositManager.MineralResult res : activeMinerals) {
                CompoundTag mTag = new CompoundTag();
                mTag.m_128359_("OreId", res.oreId);
                mTag.m_128359_("DisplayName", res.displayName);
                mTag.m_128347_("Percentage", res.displayedPercentage);
                mTag.m_128405_("Color", res.color);
                minList.add(mTag);
            }
        }
        tag.m_128365_(TAG_MINERALS, minList);
        return stack;
    }
    
    /**
     * Overload that derives the max percentage from the given minerals
     */
    public static ItemStack createReport(int x, int y, int z, String soilName, String soilId, double totalMineral,
                                         List<OreDepositManager.MineralResult> activeMinerals) {
        // The maximum starts at 0.0, so a null or empty list, or one with only zero or negative
        // percentages, yields 0.0. Entries at 3.2 and 7.5 give 7.5.
        double maxPct = 0.0;
        if (activeMinerals != null) {
            for (OreDepositManager.MineralResult m : activeMinerals) {
                maxPct = Math.max(maxPct, m.displayedPercentage);
            }
        }
        return createReport(x, y, z, soilName, soilId, totalMineral, maxPct, activeMinerals);
    }

    public static boolean hasData(ItemStack stack) {
        // Only the SampleX key marks a filled report, so a tag lacking it gets the unrecorded
        // tooltip even if other keys exist.
        return stack.m_41782_() && stack.m_41783_().m_128441_(TAG_SAMPLE_X);
    }

    public static int getSampleX(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128451_(TAG_SAMPLE_X) : 0;
    }

    public static int getSampleY(ItemStack stack) {
        // Without a tag the Y default is 64, while X and Z default to 0. With a tag, a missing key
        // reads as 0 for every coordinate.
        return stack.m_41782_() ? stack.m_41783_().m_128451_(TAG_SAMPLE_Y) : 64;
    }

    public static int getSampleZ(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128451_(TAG_SAMPLE_Z) : 0;
    }

    public static String getSoilName(ItemStack stack) {
        // Unlike the other getters, this one checks for the key itself, so a tag without SoilName
        // still yields "Soil".
        return stack.m_41782_() && stack.m_41783_().m_128441_(TAG_SOIL_NAME) ? stack.m_41783_().m_128461_(TAG_SOIL_NAME) : "Soil";
    }
    
    public static double getSoilPercentage(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128459_(TAG_SOIL_PERCENTAGE) : 100.0;
    }

    public static List<OreDepositManager.MineralResult> getMinerals(ItemStack stack) {
        List<OreDepositManager.MineralResult> list = new ArrayList<>();
        // When there is no tag or no Minerals key, the result is a fresh empty list, so callers
        // can iterate without null checks. Every call rebuilds the list from the tag.
        if (stack.m_41782_() && stack.m_41783_().m_128441_(TAG_MINERALS)) {
            ListTag minList = stack.m_41783_().m_128437_(TAG_MINERALS, 10); // 10 = CompoundTag
            for (int i = 0; i < minList.size(); i++) {
                CompoundTag mTag = minList.m_128728_(i);
                String oreId = mTag.m_128461_("OreId");
                String name = mTag.m_128461_("DisplayName");
                double pct = mTag.m_128459_("Percentage");
                int color = mTag.m_128451_("Color");
                // Only one percentage is stored per mineral, so the same value fills both
                // percentage arguments. Entries come back in the order createReport wrote them.
                list.add(new OreDepositManager.MineralResult(oreId, name, pct, pct, color));
            }
        }
        return list;
    }
    
    public static double getMineralPercentage(ItemStack stack, String oreId) {
        if (!stack.m_41782_() || oreId == null) return 0.0;
        List<OreDepositManager.MineralResult> minerals = getMinerals(stack);
        for (OreDepositManager.MineralResult m : minerals) {
            // Matching goes through MineralTesterBlockEntity.matchesOre rather than string
            // equality, and the first matching entry wins. A null id, no tag or no match all give
            // 0.0.
            if (MineralTesterBlockEntity.matchesOre(m.oreId, oreId)) {
                return m.displayedPercentage;
            }
        }
        return 0.0;
    }
    
    public static double getTotalMineral(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128459_(TAG_TOTAL_MINERAL) : 0.0;
    }

    /**
     * Safely retrieves the max mineral percentage from NBT or calculates it as fallback
     */
    public static double getMaxMineralPercentage(ItemStack stack) {
        if (!stack.m_41782_()) return 0.0;
        // Reports built by createReport carry this key, so the scan below runs only for tags that
        // lack it.
        if (stack.m_41783_().m_128441_(TAG_MAX_MINERAL_PCT)) {
            return stack.m_41783_().m_128459_(TAG_MAX_MINERAL_PCT);
        }
        // Fallback when the tag is missing: compute from the stored minerals
        double max = 0.0;
        for (OreDepositManager.MineralResult m : getMinerals(stack)) {
            max = Math.max(max, m.displayedPercentage);
        }
        return max;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (!hasData(stack)) {
            tooltip.add(Component.m_237113_("§7[Unrecorded Survey Sheet]").m_130940_(ChatFormatting.ITALIC));
            return;
        }
        
        int sx = getSampleX(stack);
        int sy = getSampleY(stack);
        int sz = getSampleZ(stack);
        String soil = getSoilName(stack);
        double soilPct = getSoilPercentage(stack);
        double totalMineral = getTotalMineral(stack);
        
        tooltip.add(Component.m_237113_("§6════ SPECTROMETRY REPORT ════"));
        tooltip.add(Component.m_237113_(String.format("§7Sample Location: §f[X: %d, Y: %d, Z: %d]", sx, sy, sz)));
        tooltip.add(Component.m_237113_(String.format("§7Matrix Soil: §e%s §7(§f%.2f%%§7)", soil, soilPct)));
        // Totals of 11.5 or more print with the green code §a, and totals above zero but below
        // that print with yellow §e. A total of zero or less adds no yield line at all.
        if (totalMineral >= 11.5) {
            tooltip.add(Component.m_237113_(String.format("§7Total Mineral Yield: §a%.2f%%", totalMineral)));
        } else if (totalMineral > 0.0) {
            tooltip.add(Component.m_237113_(String.format("§7Total Mineral Yield: §e%.2f%%", totalMineral)));
        }
        
        // Add individual mineral info
        List<OreDepositManager.MineralResult> minerals = getMinerals(stack);
        // An empty list, whether from no tubes or from a missing Minerals key, prints a single
        // note instead of the heading.
        if (minerals.isEmpty()) {
            tooltip.add(Component.m_237113_("§8No active spectrum tubes were inserted during analysis."));
        } else {
            tooltip.add(Component.m_237113_("§7Measured Spectral Lines:"));
            for (OreDepositManager.MineralResult m : minerals) {
                // Entries at zero or below are still listed, greyed and marked below threshold, so
                // every stored mineral gets a line.
                if (m.displayedPercentage > 0.0) {
                    tooltip.add(Component.m_237113_(String.format("  §a• %s: §e%.2f%%", m.displayName, m.displayedPercentage)));
                } else {
                    tooltip.add(Component.m_237113_(String.format("  §8• %s: §70.00%% (Below detection threshold)", m.displayName)));
                }
            }
        }
        tooltip.add(Component.m_237113_("§8Insert into Drafting Table to plot deposit distance."));
    }
}
