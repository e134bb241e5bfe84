/*
 * Defines the plotting survey item, whose stack tag holds one survey result. That result is the
 * target ore id and display name, the station count, an error margin, and either one estimated X/Z
 * position or two candidate positions with an optional reason. The static factories build such
 * stacks, hasData and isResolved classify them, and the tooltip override renders them. Two
 * candidates with identical coordinates are treated as one resolved position, both when a stack is
 * created and when it is read. A stack holding such a pair therefore counts and displays as
 * resolved.
 */
package com.valtatro.item;

import com.valtatro.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class PlottingSurveyItem extends Item {
    /**
     * Tag keys shared by the factories, the checks and the tooltip. They are public so other code
     * can read or write the same entries.
     */
    public static final String TAG_TARGET_ORE = "TargetOre";
    public static final String TAG_TARGET_NAME = "TargetName";
    public static final String TAG_STATIONS_COUNT = "StationsCount";
    public static final String TAG_ERROR_MARGIN = "ErrorMargin";
    public static final String TAG_ESTIMATED_X = "EstimatedX";
    public static final String TAG_ESTIMATED_Z = "EstimatedZ";
    public static final String TAG_CANDIDATE1_X = "Candidate1X";
    public static final String TAG_CANDIDATE1_Z = "Candidate1Z";
    public static final String TAG_CANDIDATE2_X = "Candidate2X";
    public static final String TAG_CANDIDATE2_Z = "Candidate2Z";
    public static final String TAG_AMBIGUOUS_REASON = "AmbiguousReason";

    public PlottingSurveyItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Writes only the estimate keys, never candidate keys, so a resolved stack is identified by
     * the presence of EstimatedX and EstimatedZ.
     */
    public static ItemStack createResolvedSurvey(String targetOre, String targetName, int estX, int estZ, int errorMargin, int stationsCount) {
        ItemStack stack = new ItemStack(ModItems.PLOTTING_SURVEY.get());
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_(TAG_TARGET_ORE, targetOre);
        tag.m_128359_(TAG_TARGET_NAME, targetName);
        tag.m_128405_(TAG_STATIONS_COUNT, stationsCount);
        tag.m_128405_(TAG_ERROR_MARGIN, errorMargin);
        tag.m_128405_(TAG_ESTIMATED_X, estX);
        tag.m_128405_(TAG_ESTIMATED_Z, estZ);
        return stack;
    }

    public static ItemStack createCandidateSurvey(String targetOre, String targetName, int c1x, int c1z, int c2x, int c2z, int errorMargin, int stationsCount, String reason) {
        // Identical candidates collapse into a resolved survey, and any reason is dropped. For
        // example, candidates (100, -40) and (100, -40) give a stack with EstimatedX 100 and
        // EstimatedZ -40.
        if (c1x == c2x && c1z == c2z) {
            return createResolvedSurvey(targetOre, targetName, c1x, c1z, errorMargin, stationsCount);
        }
        ItemStack stack = new ItemStack(ModItems.PLOTTING_SURVEY.get());
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_(TAG_TARGET_ORE, targetOre);
        tag.m_128359_(TAG_TARGET_NAME, targetName);
        tag.m_128405_(TAG_STATIONS_COUNT, stationsCount);
        tag.m_128405_(TAG_ERROR_MARGIN, errorMargin);
        tag.m_128405_(TAG_CANDIDATE1_X, c1x);
        tag.m_128405_(TAG_CANDIDATE1_Z, c1z);
        tag.m_128405_(TAG_CANDIDATE2_X, c2x);
        tag.m_128405_(TAG_CANDIDATE2_Z, c2z);
        // With a null or empty reason the key is omitted, and the tooltip falls back to a message
        // chosen by station count.
        if (reason != null && !reason.isEmpty()) {
            tag.m_128359_(TAG_AMBIGUOUS_REASON, reason);
        }
        return stack;
    }

    /**
     * Passing "" means no AmbiguousReason entry is stored.
     */
    public static ItemStack createCandidateSurvey(String targetOre, String targetName, int c1x, int c1z, int c2x, int c2z, int errorMargin, int stationsCount) {
        return createCandidateSurvey(targetOre, targetName, c1x, c1z, c2x, c2z, errorMargin, stationsCount, "");
    }

    /**
     * The TargetOre key alone marks a plotted survey. A stack that has a tag but lacks that key is
     * treated as blank.
     */
    public static boolean hasData(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_() != null && stack.m_41783_().m_128441_(TAG_TARGET_ORE);
    }

    public static boolean isResolved(ItemStack stack) {
        if (!hasData(stack) || stack.m_41783_() == null) {
            return false;
        }
        CompoundTag tag = stack.m_41783_();
        // A stored estimate takes precedence over any candidates.
        if (tag.m_128441_(TAG_ESTIMATED_X) && tag.m_128441_(TAG_ESTIMATED_Z)) {
            return true;
        }
        // Presence is checked only on the two X keys; the Z values are read without their own
        // presence check.
        if (tag.m_128441_(TAG_CANDIDATE1_X) && tag.m_128441_(TAG_CANDIDATE2_X)) {
            int c1x = tag.m_128451_(TAG_CANDIDATE1_X);
            int c1z = tag.m_128451_(TAG_CANDIDATE1_Z);
            int c2x = tag.m_128451_(TAG_CANDIDATE2_X);
            int c2z = tag.m_128451_(TAG_CANDIDATE2_Z);
            return c1x == c2x && c1z == c2z;
        }
        return false;
    }

    /**
     * Rendering follows the same rules as isResolved but is computed inline from the tag.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Blank stacks get a single italic line and nothing else.
        if (!hasData(stack)) {
            tooltip.add(Component.m_237113_("§7[Unplotted Blank Survey]").m_130940_(ChatFormatting.ITALIC));
            return;
        }

        CompoundTag tag = stack.m_41783_();
        String targetName = tag.m_128461_(TAG_TARGET_NAME);
        int stations = tag.m_128451_(TAG_STATIONS_COUNT);
        int margin = tag.m_128451_(TAG_ERROR_MARGIN);

        tooltip.add(Component.m_237113_("§6════ PLOTTING SURVEY ════"));
        tooltip.add(Component.m_237113_(String.format("§7Target Deposit: §6%s", targetName)));

        // Only EstimatedX is checked here. Candidate values are read up front because the resolved
        // branch may fall back to candidate 1.
        boolean resolved = tag.m_128441_(TAG_ESTIMATED_X);
        int c1x = tag.m_128451_(TAG_CANDIDATE1_X);
        int c1z = tag.m_128451_(TAG_CANDIDATE1_Z);
        int c2x = tag.m_128451_(TAG_CANDIDATE2_X);
        int c2z = tag.m_128451_(TAG_CANDIDATE2_Z);

        if (!resolved && tag.m_128441_(TAG_CANDIDATE1_X) && tag.m_128441_(TAG_CANDIDATE2_X) && c1x == c2x && c1z == c2z) {
            resolved = true;
        }

        if (resolved) {
            // When the estimate keys are absent, resolution came from equal candidates, so
            // candidate 1 supplies the coordinates.
            int ex = tag.m_128441_(TAG_ESTIMATED_X) ? tag.m_128451_(TAG_ESTIMATED_X) : c1x;
            int ez = tag.m_128441_(TAG_ESTIMATED_Z) ? tag.m_128451_(TAG_ESTIMATED_Z) : c1z;

            tooltip.add(Component.m_237113_(String.format("§7Resolved Location: §a[X: %d, Z: %d] §e±%dm", ex, ez, margin)));
            tooltip.add(Component.m_237113_("§8Combine with Compass in Anvil (10 Lvls) to track deposit."));
        } else {
            tooltip.add(Component.m_237113_(String.format("§7Candidate Site A: §e[X: %d, Z: %d] §7(±%dm)", c1x, c1z, margin)));
            tooltip.add(Component.m_237113_(String.format("§7Candidate Site B: §e[X: %d, Z: %d] §7(±%dm)", c2x, c2z, margin)));
            
            String reason = tag.m_128461_(TAG_AMBIGUOUS_REASON);
            // The reason is matched case-insensitively by substring and is checked before the
            // station count. A low-intensity reason therefore wins even with three or more
            // stations.
            if (reason != null && reason.toLowerCase().contains("low ore intensity")) {
                tooltip.add(Component.m_237113_("§c⚠ Ambiguous Solution §7(low ore intensity)"));
                tooltip.add(Component.m_237113_("§8Sample soil with higher ore intensity (≥3.0%) to isolate exact position."));
            } else if (stations >= 3) {
                tooltip.add(Component.m_237113_("§c⚠ Ambiguous Solution §7(3 Clustered / Collinear Stations)"));
                tooltip.add(Component.m_237113_("§8Take samples further apart to isolate exact position."));
            } else {
                tooltip.add(Component.m_237113_("§c⚠ Ambiguous Solution §7(2 Intersecting Stations)"));
                tooltip.add(Component.m_237113_("§8Add a 3rd distant station to isolate exact position."));
            }
        }
    }
}
