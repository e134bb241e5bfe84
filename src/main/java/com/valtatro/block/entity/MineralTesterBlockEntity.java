/*
 * Runs a mineral-testing station as a six-slot block container: a soil sample in the probe slot
 * drives a server-side ore analysis, up to three spectrum tubes choose which minerals go on a
 * printed report, and paper is spent to print that report into an output slot. Slot writes made
 * through the container methods either rerun recalculateSample (probe slot) or just sync. Both
 * paths mark the entity changed and, on the server, send a block update so clients receive the
 * full saved tag. The cached analysis (coordinates, total percentage, soil labels, mineral list)
 * is state shared by the getters, getMineralResult and printReport, and is saved alongside the
 * items.
 */
package com.valtatro.block.entity;

import com.valtatro.item.SoilAnalysisReportItem;
import com.valtatro.item.SoilSampleCollectorItem;
import com.valtatro.item.SpectrumTubeItem;
import com.valtatro.menu.MineralTesterMenu;
import com.valtatro.registry.ModBlockEntities;
import com.valtatro.worldgen.OreDepositManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * 矿质检测仪的方块实体 (BlockEntity)。
 * 核心处理类：处理物品槽位、分析土壤样品、比对插入的光谱试管。
 */
public class MineralTesterBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider {
    // Container slots
    public static final int PROBE_SLOT = 0;
    /**
     * Slots 1 to 3 are the tube channels; getTubeInSlot, canPlaceItem and printReport all rely on
     * them being contiguous.
     */
    public static final int TUBE_CH1_SLOT = 1;
    public static final int TUBE_CH2_SLOT = 2;
    public static final int TUBE_CH3_SLOT = 3;
    public static final int PAPER_SLOT = 4;
    /**
     * Filled only by printReport; hoppers and pipes may take from it but never insert.
     */
    public static final int REPORT_SLOT = 5;
    public static final int TOTAL_SLOTS = 6;

    /**
     * Sized by TOTAL_SLOTS and filled with empty stacks, so a slot read never yields null.
     */
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(TOTAL_SLOTS, ItemStack.f_41583_);

    // Test results (synced to the client)
    private boolean hasResult = false;
    /**
     * Coordinates of the last analysed sample, compared in recalculateSample to skip repeating an
     * unchanged analysis.
     */
    private int sampleX = 0;
    private int sampleZ = 0;
    private double totalPercentage = 0.0;
    private String soilName = "Soil";
    private String soilId = "minecraft:dirt";
    /**
     * Filled on the server from the analysis and on clients from the synced tag.
     */
    private final List<OreDepositManager.MineralResult> testResults = new ArrayList<>();

    public MineralTesterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MINERAL_TESTER.get(), pos, state);
    }

    /**
     * Also requires a non-empty probe slot, so a result with no sample present is never reported.
     */
    public boolean hasResult() { return hasResult && !items.get(PROBE_SLOT).m_41619_(); }
    public int getSampleX() { return sampleX; }
    public int getSampleZ() { return sampleZ; }
    public double getTotalPercentage() { return totalPercentage; }
    /**
     * Falls back to the same default as the field initializer when the name is null or empty; the
     * save path relies on this.
     */
    public String getSoilName() { return (soilName != null && !soilName.isEmpty()) ? soilName : "Soil"; }
    public String getSoilId() { return (soilId != null && !soilId.isEmpty()) ? soilId : "minecraft:dirt"; }
    /**
     * Returns the live list, so callers see later recalculations and must not modify it.
     */
    public List<OreDepositManager.MineralResult> getTestResults() { return testResults; }

    @Nullable
    public OreDepositManager.MineralResult getMineralResult(String oreId) {
        // Returns the first match in list order, compared through matchesOre aliases.
        if (oreId == null || oreId.isEmpty()) return null;
        for (OreDepositManager.MineralResult res : testResults) {
            if (matchesOre(res.oreId, oreId)) return res;
        }
        return null;
    }

    /**
     * Symmetric comparison, case-insensitive first, then by alias group; e.g. "Bauxite" vs
     * "aluminium" lowercases to two members of the aluminium group and returns true, while "coal"
     * vs "aluminum" returns false.
     */
    public static boolean matchesOre(String a, String b) {
        if (a == null || b == null) return false;
        if (a.equalsIgnoreCase(b)) return true;
        String la = a.toLowerCase(Locale.ROOT);
        String lb = b.toLowerCase(Locale.ROOT);
        // Treat coal/carbon and aluminum/bauxite/aluminium as aliases
        if ((la.equals("coal") || la.equals("carbon")) && (lb.equals("coal") || lb.equals("carbon"))) return true;
        if ((la.equals("aluminum") || la.equals("bauxite") || la.equals("aluminium")) && 
            (lb.equals("aluminum") || lb.equals("bauxite") || lb.equals("aluminium"))) return true;
        return false;
    }

    @Nullable
    public SpectrumTubeItem getTubeInSlot(int slot) {
        // Any slot outside the tube channels, or a non-tube item, yields null.
        if (slot >= TUBE_CH1_SLOT && slot <= TUBE_CH3_SLOT) {
            ItemStack stack = items.get(slot);
            if (stack.m_41720_() instanceof SpectrumTubeItem tube) {
                return tube;
            }
        }
        return null;
    }

    /**
     * 根据探针槽中的土壤样品 (SoilSampleCollectorItem) 重新计算检测结果；
     * 没有样品时重置所有结果。
     */
    public void recalculateSample() {
        ItemStack stack = items.get(PROBE_SLOT);
        if (stack.m_41720_() instanceof SoilSampleCollectorItem && SoilSampleCollectorItem.hasSample(stack)) {
            // 更新基本标签
            this.soilName = SoilSampleCollectorItem.getSoilName(stack);
            this.soilId = SoilSampleCollectorItem.getSoilId(stack);

            // 仅在服务端进行矿质分析
            if (this.f_58857_ instanceof ServerLevel serverLevel) {
                int sx = SoilSampleCollectorItem.getSampleX(stack);
                int sz = SoilSampleCollectorItem.getSampleZ(stack);
                
                // 如果座标已经发生变化，或者还未获取过结果，进行动态计算
                if (!this.hasResult || this.sampleX != sx || this.sampleZ != sz) {
                    OreDepositManager.SoilAnalysisReport report = OreDepositManager.getInstance().analyzeSoilSample(serverLevel, sx, sz);
                    this.hasResult = true;
                    // Stores the coordinates the report returns rather than the ones read from the
                    // stack.
                    this.sampleX = report.sampleX;
                    this.sampleZ = report.sampleZ;
                    this.totalPercentage = report.totalMineralPercentage;
                    this.testResults.clear();
                    this.testResults.addAll(report.minerals);
                }
            }
        } else {
            this.hasResult = false;
            this.sampleX = 0;
            this.sampleZ = 0;
            this.totalPercentage = 0.0;
            this.soilName = "Soil";
            this.soilId = "minecraft:dirt";
            this.testResults.clear();
        }
        // Runs on every call, including when nothing was recomputed.
        sync();
    }

    /**
     * 标记更新并向客户端触发数据包下发同步
     */
    public void sync() {
        // Marks the entity for saving; the block update below is what pushes the update packet to
        // clients.
        this.m_6596_();
        // Skipped on the client side and when the entity has no level yet.
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
        }
    }

    @Override
    public int m_6643_() {
        return items.size();
    }

    @Override
    public boolean m_7983_() {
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
        // Splits up to amount items from the slot; nothing is recalculated or synced when the slot
        // gave nothing.
        ItemStack res = ContainerHelper.m_18969_(items, slot, amount);
        if (!res.m_41619_()) {
            // Taking the sample out must clear the cached analysis, so the probe slot recalculates
            // instead of only syncing.
            if (slot == PROBE_SLOT) {
                recalculateSample();
            } else {
                sync();
            }
        }
        return res;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        // Empties the slot entirely, with the same probe-versus-other dispatch as partial removal.
        ItemStack res = ContainerHelper.m_18966_(items, slot);
        if (!res.m_41619_()) {
            if (slot == PROBE_SLOT) {
                recalculateSample();
            } else {
                sync();
            }
        }
        return res;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // The count is clamped after storing, which still works because the same stack object sits
        // in the slot.
        items.set(slot, stack);
        if (stack.m_41613_() > this.m_6893_()) {
            stack.m_41764_(this.m_6893_());
        }
        // Unlike the removal paths, this recalculates or syncs even when the new stack is empty.
        if (slot == PROBE_SLOT) {
            recalculateSample();
        } else {
            sync();
        }
    }

    @Override
    public int m_6893_() {
        return 64;
    }

    @Override
    public boolean m_6542_(Player player) {
        // Uses the Container interface's default reach check against this block entity.
        return Container.m_272074_(this, player);
    }

    @Override
    public void m_6211_() {
        items.clear();
        // The probe slot is now empty, so this resets all cached results and syncs.
        recalculateSample();
    }

    // WorldlyContainer interfaces for piping support
    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        // Each input slot accepts only its own item type; the report slot refuses everything.
        if (slot == PROBE_SLOT) {
            return stack.m_41720_() instanceof SoilSampleCollectorItem;
        } else if (slot >= TUBE_CH1_SLOT && slot <= TUBE_CH3_SLOT) {
            return stack.m_41720_() instanceof SpectrumTubeItem;
        } else if (slot == PAPER_SLOT) {
            return stack.m_150930_(Items.f_42516_); // 纸 Paper
        } else if (slot == REPORT_SLOT) {
            return false; // Results slot: output only
        }
        return false;
    }

    @Override
    public int[] m_7071_(Direction side) {
        // Every side exposes all six slots; the per-slot rules below decide what moves.
        return new int[]{PROBE_SLOT, TUBE_CH1_SLOT, TUBE_CH2_SLOT, TUBE_CH3_SLOT, PAPER_SLOT, REPORT_SLOT};
    }

    @Override
    public boolean m_7155_(int slot, ItemStack stack, @Nullable Direction side) {
        // Face insertion uses the same per-slot rules as manual placement.
        return this.m_7013_(slot, stack);
    }

    @Override
    public boolean m_7157_(int slot, ItemStack stack, Direction side) {
        // Only the printed report can be extracted by automation; sample, tubes and paper stay
        // put.
        return slot == REPORT_SLOT;
    }

    // MenuProvider interfaces
    @Override
    public Component m_5446_() {
        return Component.m_237115_("container.valtatro.mineral_tester");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int windowId, Inventory inventory, Player player) {
        // Passes this entity as the menu's container, so the menu reads and writes the same item
        // list.
        return new MineralTesterMenu(windowId, inventory, this);
    }

    /**
     * 打印报告核心逻辑：消耗一张纸，生成当前检测结果和正接入的光谱试管清单。
     * @return 是否打印成功
     */
    public boolean printReport() {
        // Each guard below returns false before anything is consumed, so a failed print leaves all
        // slots untouched.
        ItemStack paper = items.get(PAPER_SLOT);
        ItemStack output = items.get(REPORT_SLOT);
        ItemStack probe = items.get(PROBE_SLOT);

        // 检查输出槽是否为空
        if (!output.m_41619_()) return false;
        // 检查打印纸是否存在
        if (paper.m_41619_() || !paper.m_150930_(Items.f_42516_)) return false;
        // 检查探针中是否有有效的样品
        if (!(probe.m_41720_() instanceof SoilSampleCollectorItem) || !SoilSampleCollectorItem.hasSample(probe)) return false;

        // 获取已插入的光谱试管对应的元素结果，无检测结果时记为 0%
        List<OreDepositManager.MineralResult> activeTubeMinerals = new ArrayList<>();
        boolean hasTube = false;
        // Every tube yields one line in slot order, so two tubes of the same element produce two
        // entries; a tube with no matching result gets a 0% entry using its own name and colour.
        for (int i = TUBE_CH1_SLOT; i <= TUBE_CH3_SLOT; i++) {
            ItemStack tubeStack = items.get(i);
            if (tubeStack.m_41720_() instanceof SpectrumTubeItem tube) {
                hasTube = true;
                OreDepositManager.MineralResult res = getMineralResult(tube.getElementId());
                if (res != null) {
                    activeTubeMinerals.add(res);
                } else {
                    // 未含有的正常显示为 0.00%
                    activeTubeMinerals.add(new OreDepositManager.MineralResult(
                            tube.getElementId(),
                            tube.getFormattedName(),
                            0.0,
                            0.0,
                            tube.getSpectralColor()
                    ));
                }
            }
        }

        // With no tube there is nothing to list, so printing fails and the paper is kept.
        if (!hasTube) return false; // 必须至少接入一根试管才能打印对照清单

        // 提取收集数据
        int sx = SoilSampleCollectorItem.getSampleX(probe);
        int sy = SoilSampleCollectorItem.getSampleY(probe);
        int sz = SoilSampleCollectorItem.getSampleZ(probe);
        String sName = SoilSampleCollectorItem.getSoilName(probe);
        String sId = SoilSampleCollectorItem.getSoilId(probe);

        // The maximum covers all test results, not just tubed ones; e.g. results of 12.5 and 3.0
        // with only the 3.0 mineral tubed still give 12.5, and an empty list gives 0.
        double maxPct = 0.0;
        for (OreDepositManager.MineralResult res : testResults) {
            if (res.displayedPercentage > maxPct) {
                maxPct = res.displayedPercentage;
            }
        }

        // 制作并生成分析报告
        ItemStack report = SoilAnalysisReportItem.createReport(
                sx, sy, sz,
                sName, sId,
                totalPercentage,
                maxPct,
                activeTubeMinerals
        );

        // 消耗纸张
        paper.m_41774_(1);
        // 塞入产出槽
        items.set(REPORT_SLOT, report);
        // Syncs after both the paper change and the new report are in place so clients see both
        // together.
        sync();

        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            // A null player means everyone nearby hears the print sound, played at 0.8 volume and
            // 1.2 pitch.
            this.f_58857_.m_5594_(null, this.f_58858_, SoundEvents.f_12490_.get(), 
                    SoundSource.BLOCKS, 0.8f, 1.2f);
        }
        return true;
    }

    // Serialization methods
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Writes the item list, then the cached analysis, so one tag carries both for saving and
        // client sync.
        ContainerHelper.m_18973_(tag, items);
        tag.m_128379_("HasResult", hasResult);
        tag.m_128405_("SampleX", sampleX);
        tag.m_128405_("SampleZ", sampleZ);
        tag.m_128347_("TotalPercentage", totalPercentage);
        // Goes through the getters so a null or empty label is saved as its default.
        tag.m_128359_("SoilName", getSoilName());
        tag.m_128359_("SoilId", getSoilId());
        
        // Each mineral becomes a compound holding the five fields the constructor in load reads
        // back in the same order.
        ListTag list = new ListTag();
        for (OreDepositManager.MineralResult res : testResults) {
            CompoundTag mTag = new CompoundTag();
            mTag.m_128359_("OreId", res.oreId);
            mTag.m_128359_("DisplayName", res.displayName);
            mTag.m_128347_("RawPercentage", res.rawPercentage);
            mTag.m_128347_("DisplayedPercentage", res.displayedPercentage);
            mTag.m_128405_("Color", res.color);
            list.add(mTag);
        }
        tag.m_128365_("TestResults", list);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Clearing first matters because loading only fills slots present in the tag; stale stacks
        // would otherwise survive in emptied slots.
        items.clear();
        ContainerHelper.m_18980_(tag, items);
        hasResult = tag.m_128471_("HasResult");
        sampleX = tag.m_128451_("SampleX");
        sampleZ = tag.m_128451_("SampleZ");
        totalPercentage = tag.m_128459_("TotalPercentage");
        // Missing keys fall back to the same defaults as the field initializers.
        soilName = tag.m_128441_("SoilName") ? tag.m_128461_("SoilName") : "Soil";
        soilId = tag.m_128441_("SoilId") ? tag.m_128461_("SoilId") : "minecraft:dirt";

        // Cleared first so a tag without results leaves the list empty instead of keeping old
        // entries.
        testResults.clear();
        // Checks for a list tag (type 9), then reads its entries as compound tags (type 10).
        if (tag.m_128425_("TestResults", 9)) {
            ListTag list = tag.m_128437_("TestResults", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag mTag = list.m_128728_(i);
                testResults.add(new OreDepositManager.MineralResult(
                        mTag.m_128461_("OreId"),
                        mTag.m_128461_("DisplayName"),
                        mTag.m_128459_("RawPercentage"),
                        mTag.m_128459_("DisplayedPercentage"),
                        mTag.m_128451_("Color")
                ));
            }
        }
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // Builds the packet from getUpdateTag, so clients get items and results alike.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public Packet m_58483_() {
        // Returns the same packet as getUpdatePacket.
        return getUpdatePacket();
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        // Reuses the full save routine, so the client copy mirrors both the inventory and the
        // cached analysis.
        this.m_183515_(tag);
        return tag;
    }
}
