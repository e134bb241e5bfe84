/*
 * Holds five item slots for a drafting table (three soil report inputs, one paper input, one
 * survey output) plus the id of the selected ore. Reports with data offer each ore they show above
 * zero as a choice, and for the selected ore each such report yields a station built from its
 * sample position and percentages. draftSurvey passes those stations to TriangulationHelper and,
 * given two or more stations and a usable result, spends one paper and places a resolved or a
 * two-candidate survey in the output slot. Changes go through sync, and the same slot rules serve
 * the menu, side access and NBT save and load.
 */
package com.valtatro.block.entity;

import com.valtatro.Valtatro;
import com.valtatro.item.PlottingSurveyItem;
import com.valtatro.item.SoilAnalysisReportItem;
import com.valtatro.menu.DraftingTableMenu;
import com.valtatro.registry.ModBlockEntities;
import com.valtatro.worldgen.OreDepositManager;
import com.valtatro.worldgen.TriangulationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class DraftingTableBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider {
    
    // Slots
    public static final int REPORT_SLOT_1 = 0;
    public static final int REPORT_SLOT_2 = 1;
    public static final int REPORT_SLOT_3 = 2;
    public static final int PAPER_SLOT = 3;
    public static final int SURVEY_SLOT = 4;
    public static final int TOTAL_SLOTS = 5;

    /**
     * Fixed at TOTAL_SLOTS entries, each starting as the empty stack; indices match the slot
     * constants above.
     */
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(TOTAL_SLOTS, ItemStack.f_41583_);
    /**
     * Empty means nothing is selected; getSelectedOreId may replace it lazily, and it is saved
     * under the SelectedOreId key.
     */
    private String selectedOreId = "";

    public DraftingTableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DRAFTING_TABLE.get(), pos, state);
    }

    // Selected Ore ID
    public String getSelectedOreId() {
        // The getter has a side effect: when the stored id is empty or no longer offered by the
        // current reports, it switches to the first available ore, without calling sync. Example:
        // stored iron, reports now showing copper then gold, so it returns copper and stores it.
        // If no report offers any ore, the old id, empty or stale, is returned unchanged.
        List<String> available = getAvailableOres();
        if (selectedOreId.isEmpty() || !available.contains(selectedOreId)) {
            if (!available.isEmpty()) {
                selectedOreId = available.get(0); // Auto-select first detected ore
            }
        }
        return selectedOreId;
    }

    public void setSelectedOreId(String oreId) {
        this.selectedOreId = oreId != null ? oreId : "";
        sync();
    }

    // Ores detected across the inserted reports
    public List<String> getAvailableOres() {
        // LinkedHashSet drops ores repeated across reports while keeping first-seen order (slot 0
        // first, then each report's mineral order), and that order decides the auto-selected
        // default.
        Set<String> ores = new LinkedHashSet<>();
        // Only indices 0 to 2, the report slots, are scanned; the paper and survey slots never
        // contribute.
        for (int i = 0; i < 3; i++) {
            ItemStack stack = items.get(i);
            if (stack.m_41720_() instanceof SoilAnalysisReportItem && SoilAnalysisReportItem.hasData(stack)) {
                List<OreDepositManager.MineralResult> minerals = SoilAnalysisReportItem.getMinerals(stack);
                for (OreDepositManager.MineralResult m : minerals) {
                    // Minerals shown at zero percent are left out, so a report can list an ore
                    // that still cannot be selected.
                    if (m.displayedPercentage > 0.0) {
                        ores.add(m.oreId);
                    }
                }
            }
        }
        return new ArrayList<>(ores);
    }

    public String getOreDisplayName(String oreId) {
        return OreDepositManager.formatOreName(oreId);
    }

    // Get stations corresponding to the selected ore!
    public List<TriangulationHelper.Station> getStationsForSelectedOre() {
        // Goes through the getter so the selection is checked against the reports, and possibly
        // replaced, before any station is built.
        String target = getSelectedOreId();
        if (target.isEmpty()) {
            return Collections.emptyList();
        }

        List<TriangulationHelper.Station> stations = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ItemStack stack = items.get(i);
            if (stack.m_41720_() instanceof SoilAnalysisReportItem && SoilAnalysisReportItem.hasData(stack)) {
                double perc = SoilAnalysisReportItem.getMineralPercentage(stack, target);
                // Each report adds at most one station and only when it shows the target ore above
                // zero, so three reports give between zero and three stations.
                if (perc > 0.0) {
                    int sx = SoilAnalysisReportItem.getSampleX(stack);
                    int sz = SoilAnalysisReportItem.getSampleZ(stack);
                    double totalMineral = SoilAnalysisReportItem.getTotalMineral(stack);
                    double maxPerc = SoilAnalysisReportItem.getMaxMineralPercentage(stack);
                    stations.add(TriangulationHelper.Station.of(sx, sz, perc, totalMineral, maxPerc));
                }
            }
        }
        return stations;
    }

    // Compute trig result
    public TriangulationHelper.Result getTriangulationResult() {
        List<TriangulationHelper.Station> stations = getStationsForSelectedOre();
        // No minimum is enforced here, unlike draftSurvey, which needs two stations; an empty or
        // single-station list is passed on as is.
        return TriangulationHelper.calculate(stations);
    }

    // Draft survey without a player to credit advancements to
    public boolean draftSurvey() {
        // Same checks and output as the player version, but with no player no advancement is
        // granted.
        return draftSurvey(null);
    }

    // Draft survey logic
    public boolean draftSurvey(@Nullable Player player) {
        ItemStack papers = items.get(PAPER_SLOT);
        ItemStack currentSurvey = items.get(SURVEY_SLOT);

        // Every check returns false before anything is consumed, so a failed draft leaves all five
        // slots as they were.
        if (!currentSurvey.m_41619_()) {
            return false; // Output slot is occupied
        }
        if (papers.m_41619_() || !papers.m_150930_(Items.f_42516_)) {
            return false; // Paper missing
        }

        String targetId = getSelectedOreId();
        if (targetId.isEmpty()) {
            return false;
        }

        List<TriangulationHelper.Station> stations = getStationsForSelectedOre();
        if (stations.size() < 2) {
            return false; // Minimum 2 valid stations to intersect
        }

        TriangulationHelper.Result result = TriangulationHelper.calculate(stations);
        String orePretty = getOreDisplayName(targetId);

        ItemStack drafted;
        // A resolved result with one point gives a resolved survey at that point and awards
        // ADV_PYTHAGORAS to a server player.
        if (result.resolved() && result.singleSolution() != null) {
            drafted = PlottingSurveyItem.createResolvedSurvey(
                    targetId,
                    orePretty,
                    result.singleSolution().x(),
                    result.singleSolution().z(),
                    result.errorMargin(),
                    stations.size()
            );
            if (player instanceof ServerPlayer sp) {
                Valtatro.awardIfIncomplete(sp, Valtatro.ADV_PYTHAGORAS, "drafted");
            }
        } else if (result.candidateA() != null && result.candidateB() != null) {
            // Candidates that coincide or lie within 32 blocks count as one point
            if (result.candidateA().equals(result.candidateB()) || 
                Math.hypot(result.candidateA().x() - result.candidateB().x(), result.candidateA().z() - result.candidateB().z()) <= 32) {
                drafted = PlottingSurveyItem.createResolvedSurvey(
                        targetId, orePretty, result.candidateA().x(), result.candidateA().z(), result.errorMargin(), stations.size()
                );
                if (player instanceof ServerPlayer sp) {
                    Valtatro.awardIfIncomplete(sp, Valtatro.ADV_PYTHAGORAS, "drafted");
                }
            } else {
                // Distant candidates keep both points and the helper's status message, and award
                // ADV_WHERE_ARE_WE rather than ADV_PYTHAGORAS.
                drafted = PlottingSurveyItem.createCandidateSurvey(
                        targetId,
                        orePretty,
                        result.candidateA().x(),
                        result.candidateA().z(),
                        result.candidateB().x(),
                        result.candidateB().z(),
                        result.errorMargin(),
                        stations.size(),
                        result.statusMessage()
                );
                if (player instanceof ServerPlayer sp) {
                    Valtatro.awardIfIncomplete(sp, Valtatro.ADV_WHERE_ARE_WE, "drafted");
                }
            }
        } else {
            // Reached when the result has neither a resolved single point nor both candidates;
            // nothing has been consumed at this point.
            return false; // Unsolvable
        }

        // One paper is spent per draft, and the survey goes into the slot already checked empty
        // above, only after a survey stack was built.
        papers.m_41774_(1);
        items.set(SURVEY_SLOT, drafted);
        sync();

        // The sound is skipped when the level field is null or belongs to the client.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_5594_(null, f_58858_, SoundEvents.f_12493_, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        return true;
    }

    // Mark dirty and sync
    public void sync() {
        // Per the comment above, the entity is marked dirty first; the level call after it runs
        // only on the server, passes the current state as both old and new, and uses flag 3.
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    // WorldlyContainer implementation

    @Override
    public int m_6643_() {
        return items.size();
    }

    @Override
    public boolean m_7983_() {
        // True only when all five slots are empty; it returns at the first non-empty stack.
        for (ItemStack stack : items) {
            if (!stack.m_41619_()) return false;
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack res = ContainerHelper.m_18969_(items, slot, amount);
        // sync runs only when something was actually removed, so taking from an empty slot sends
        // no update.
        if (!res.m_41619_()) {
            sync();
        }
        return res;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack res = ContainerHelper.m_18966_(items, slot);
        if (!res.m_41619_()) {
            sync();
        }
        return res;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // The stack is stored first and then trimmed in place, so the stored count is capped at 64
        // for paper and 1 for reports and the survey; putting 3 reports into slot 1 leaves a count
        // of 1 there.
        items.set(slot, stack);
        int maxStack = (slot == PAPER_SLOT) ? 64 : 1;
        if (stack.m_41613_() > maxStack) {
            stack.m_41764_(maxStack);
        }
        sync();
    }

    @Override
    public int m_6893_() {
        return 64;
    }

    @Override
    public boolean m_6542_(Player player) {
        return Container.m_272074_(this, player);
    }

    @Override
    public void m_6211_() {
        // All slots are emptied, but selectedOreId is kept; with no reports left, the getter
        // returns it unchanged.
        items.clear();
        sync();
    }

    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        // Reports must already carry data to enter slots 0 to 2; any other item or a blank report
        // is refused.
        if (slot >= REPORT_SLOT_1 && slot <= REPORT_SLOT_3) {
            return stack.m_41720_() instanceof SoilAnalysisReportItem && SoilAnalysisReportItem.hasData(stack);
        }
        if (slot == PAPER_SLOT) {
            return stack.m_150930_(Items.f_42516_);
        }
        if (slot == SURVEY_SLOT) {
            // The survey slot is filled only by draftSurvey, which writes to the list directly and
            // so never meets this check.
            return false; // Output only
        }
        return false;
    }

    @Override
    public int[] m_7071_(Direction side) {
        // Every side exposes all five slots; what may enter or leave is filtered by m_7155_ and
        // m_7157_ instead.
        return new int[]{REPORT_SLOT_1, REPORT_SLOT_2, REPORT_SLOT_3, PAPER_SLOT, SURVEY_SLOT};
    }

    @Override
    public boolean m_7155_(int slot, ItemStack stack, @Nullable Direction side) {
        return m_7013_(slot, stack);
    }

    @Override
    public boolean m_7157_(int slot, ItemStack stack, Direction side) {
        // From any side only the drafted survey can be taken out; reports and paper cannot leave
        // through side access.
        return slot == SURVEY_SLOT;
    }

    // MenuProvider Impl
    @Override
    public Component m_5446_() {
        return Component.m_237115_("container.valtatro.drafting_table");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int windowId, Inventory playerInventory, Player player) {
        return new DraftingTableMenu(windowId, playerInventory, this);
    }

    // NBT & Update Sync
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
        // The null guard keeps the write from failing even if the field is set directly, since
        // setSelectedOreId already maps null to empty.
        tag.m_128359_("SelectedOreId", selectedOreId != null ? selectedOreId : "");
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Clearing first means slots absent from the tag end up empty instead of keeping the
        // stacks held before the load.
        items.clear();
        ContainerHelper.m_18980_(tag, items);
        // Loaded without checking it against the reports; getSelectedOreId re-checks it on its
        // next call.
        selectedOreId = tag.m_128461_("SelectedOreId");
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        // The update tag carries the full save data, items and selected ore, so a client receiving
        // it can rebuild the same slots and selection.
        m_183515_(tag);
        return tag;
    }

    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // Delegates to getUpdatePacket, which builds the packet from this entity.
        return this.getUpdatePacket();
    }
}
