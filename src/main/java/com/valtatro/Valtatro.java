/*
 * Connects the mod to Forge. The constructor registers deferred registries and the common config
 * on the mod bus, and subscribes handlers on the Forge bus. Server lifecycle handlers give the
 * OreDepositManager singleton its biome registry, world seed and per-world saved data, then
 * recalculate every deposit type. The advancement checks, anvil recipe and admin commands all
 * query that shared manager state. The /valtatro commands parse loose arguments into a category,
 * ore and radius, run the search on a worker executor, and reply or teleport in a second stage.
 */
package com.valtatro;

import com.valtatro.config.ValtatroConfig;
import com.valtatro.item.PlottingSurveyItem;
import com.valtatro.registry.ModBlockEntities;
import com.valtatro.registry.ModBlocks;
import com.valtatro.registry.ModCreativeTabs;
import com.valtatro.registry.ModFeatures;
import com.valtatro.registry.ModItems;
import com.valtatro.registry.ModMenuTypes;
import com.valtatro.registry.ModVillagers;
import com.valtatro.villager.ProspectorTrades;
import com.valtatro.worldgen.DepositDatapackLoader;
import com.valtatro.worldgen.FloatOreHelper;
import com.valtatro.worldgen.OreDepositManager;
import com.valtatro.worldgen.OreDepositType;
import com.mojang.logging.LogUtils;

import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Mod entry point. Forge builds one instance, and its constructor is the only place where the
 * registries and listeners are attached.
 */
@Mod(Valtatro.MOD_ID)
public class Valtatro {
    public static final String MOD_ID = "valtatro";

    /**
     * Shared logger. Other classes can use it through Valtatro.LOGGER, and this class logs seed
     * loading with it.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The registry, config and listener calls must all happen here, while the mod event bus is
     * still accepting registrations.
     */
    public Valtatro() {
        // Only deferred registers and commonSetup go on this mod bus. Gameplay, server and command
        // handlers go on MinecraftForge.EVENT_BUS further down.
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();

        // Each deferred register is attached to the mod bus before any of its entries are
        // resolved. Calling .get() on an entry before registration completes would fail.
        ModFeatures.FEATURES.register(bus);
        ModBlocks.BLOCKS.register(bus);
        ModItems.ITEMS.register(bus);
        ModBlockEntities.BLOCK_ENTITIES.register(bus);
        ModMenuTypes.MENU_TYPES.register(bus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(bus);
        ModVillagers.POI_TYPES.register(bus);
        ModVillagers.PROFESSIONS.register(bus);

        // Config upgrade check, then register
        ValtatroConfig.checkAndUpgradeConfig();
        // The config check runs before the spec is registered, so any upgrade it makes is in place
        // before Forge loads the COMMON config.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ValtatroConfig.COMMON_SPEC);

        // commonSetup listens on the mod bus because FMLCommonSetupEvent is a mod lifecycle event.
        bus.addListener(this::commonSetup);
        // The remaining handlers are method references on this instance. Each one receives the
        // event type named in its own parameter.
        MinecraftForge.EVENT_BUS.addListener(this::onServerAboutToStart);
        MinecraftForge.EVENT_BUS.addListener(this::onLevelLoad);
        MinecraftForge.EVENT_BUS.addListener(this::onLevelUnload);
        MinecraftForge.EVENT_BUS.addListener(this::onRegisterCommands);
        MinecraftForge.EVENT_BUS.addListener(this::onVillagerTrades);
        MinecraftForge.EVENT_BUS.addListener(this::onAddReloadListeners);
        MinecraftForge.EVENT_BUS.addListener(this::onPlayerLoggedIn);
        MinecraftForge.EVENT_BUS.addListener(this::onPlayerTick);
        MinecraftForge.EVENT_BUS.addListener(this::onTradeWithVillager);
        MinecraftForge.EVENT_BUS.addListener(this::onAnvilUpdate);
        MinecraftForge.EVENT_BUS.addListener(this::onItemTooltip);

        // Logged once, after all registrations and listeners are in place.
        LOGGER.info("Strata: Great Ore Deposits (VALTATRO) initialized.");
    }

    /**
     * Builds an anvil recipe that takes a resolved plotting survey and an Items.f_42522_ stack in
     * either slot order. It outputs a new Items.f_42522_ stack carrying the survey's target data.
     * Any other pair leaves the event untouched, so the anvil behaves normally.
     */
    private void onAnvilUpdate(AnvilUpdateEvent event) {
        net.minecraft.world.item.ItemStack left = event.getLeft();
        net.minecraft.world.item.ItemStack right = event.getRight();

        // Both slots must hold something before the pair is matched.
        if (left.m_41619_() || right.m_41619_()) return;

        net.minecraft.world.item.ItemStack compassStack = net.minecraft.world.item.ItemStack.f_41583_;
        net.minecraft.world.item.ItemStack surveyStack = net.minecraft.world.item.ItemStack.f_41583_;

        // Matching is tried both ways round. compassStack and surveyStack therefore always refer
        // to the same roles, whichever slot the player used.
        if (left.m_150930_(net.minecraft.world.item.Items.f_42522_) && right.m_41720_() instanceof PlottingSurveyItem) {
            compassStack = left;
            surveyStack = right;
        } else if (left.m_41720_() instanceof PlottingSurveyItem && right.m_150930_(net.minecraft.world.item.Items.f_42522_)) {
            compassStack = right;
            surveyStack = left;
        } else {
            return;
        }

        // Repeats the emptiness test on the assigned stacks, which still hold the starting
        // f_41583_ value only if neither branch matched.
        if (compassStack.m_41619_() || surveyStack.m_41619_()) return;

        // An unresolved survey never produces output, so a survey that is still ambiguous cannot
        // be turned into a pointer.
        if (!PlottingSurveyItem.isResolved(surveyStack)) return;

        // The survey's NBT holds all target data. Without a tag there is nothing to copy, so the
        // handler returns before setting any output.
        net.minecraft.nbt.CompoundTag tag = surveyStack.m_41783_();
        if (tag == null) return;

        // The estimated coordinates win when present. Otherwise candidate 1 is used. For example,
        // a tag with an estimated X of 1200 uses 1200, and a tag with only a candidate 1 X of 1180
        // uses 1180.
        int ex = tag.m_128441_(PlottingSurveyItem.TAG_ESTIMATED_X) ? tag.m_128451_(PlottingSurveyItem.TAG_ESTIMATED_X) : tag.m_128451_(PlottingSurveyItem.TAG_CANDIDATE1_X);
        int ez = tag.m_128441_(PlottingSurveyItem.TAG_ESTIMATED_Z) ? tag.m_128451_(PlottingSurveyItem.TAG_ESTIMATED_Z) : tag.m_128451_(PlottingSurveyItem.TAG_CANDIDATE1_Z);
        String targetOre = tag.m_128461_(PlottingSurveyItem.TAG_TARGET_ORE);
        String targetName = tag.m_128461_(PlottingSurveyItem.TAG_TARGET_NAME);
        int errorMargin = tag.m_128451_(PlottingSurveyItem.TAG_ERROR_MARGIN);

        // The output is a fresh stack built from the item alone. Nothing from the input compass
        // stack is carried over besides what is written below.
        net.minecraft.world.item.ItemStack outputCompass = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42522_);
        net.minecraft.nbt.CompoundTag compassTag = outputCompass.m_41784_();

        // Standard vanilla Lodestone compass configuration so it points directly!
        net.minecraft.core.BlockPos targetPos = new net.minecraft.core.BlockPos(ex, 64, ez);
        // The Y value is fixed at 64 whatever the deposit depth, because only X and Z come from
        // the survey.
        compassTag.m_128365_("LodestonePos", net.minecraft.nbt.NbtUtils.m_129224_(targetPos));
        // The dimension key is encoded through its codec. If encoding gives no result,
        // LodestoneDimension is simply not written.
        net.minecraft.world.level.Level.f_46427_.encodeStart(net.minecraft.nbt.NbtOps.f_128958_, net.minecraft.world.level.Level.f_46428_).result().ifPresent(dimTag -> {
            compassTag.m_128365_("LodestoneDimension", dimTag);
        });
        // A false LodestoneTracked flag means vanilla does not look for an actual lodestone block
        // at the stored position.
        compassTag.m_128379_("LodestoneTracked", false);

        // Custom mod metadata
        compassTag.m_128359_("ValtatroTargetOre", targetOre);
        // These Valtatro* keys are what onItemTooltip reads back. Renaming any of them here breaks
        // the tooltip.
        compassTag.m_128359_("ValtatroTargetName", targetName);
        compassTag.m_128405_("ValtatroTargetX", ex);
        compassTag.m_128405_("ValtatroTargetZ", ez);
        compassTag.m_128405_("ValtatroErrorMargin", errorMargin);

        // The anvil's rename text takes precedence. A null or blank name falls back to a gold
        // "Prospector's Compass" label holding the survey's target name.
        String customName = event.getName();
        if (customName != null && !customName.isBlank()) {
            outputCompass.m_41714_(net.minecraft.network.chat.Component.m_237113_(customName));
        } else {
            outputCompass.m_41714_(net.minecraft.network.chat.Component.m_237113_(String.format("§6Prospector's Compass §7(%s)", targetName)));
        }

        // The anvil charges 10 levels. A material cost of 1 means only one item is consumed from
        // the right-hand slot when the output is taken.
        event.setOutput(outputCompass);
        event.setCost(10);
        event.setMaterialCost(1);
    }

    /**
     * Adds four lines to the tooltip of an Items.f_42522_ stack, but only when its tag has a
     * ValtatroTargetOre key. Only anvil outputs from onAnvilUpdate write that key, so ordinary
     * stacks of the item get no extra lines.
     */
    private void onItemTooltip(net.minecraftforge.event.entity.player.ItemTooltipEvent event) {
        net.minecraft.world.item.ItemStack stack = event.getItemStack();
        // The tag-presence test runs before the tag is fetched, and the null check below guards
        // the fetch as well.
        if (stack.m_150930_(net.minecraft.world.item.Items.f_42522_) && stack.m_41782_()) {
            net.minecraft.nbt.CompoundTag tag = stack.m_41783_();
            // Presence of ValtatroTargetOre acts as the marker. The other keys are read without
            // their own checks.
            if (tag != null && tag.m_128441_("ValtatroTargetOre")) {
                String targetName = tag.m_128461_("ValtatroTargetName");
                int tx = tag.m_128451_("ValtatroTargetX");
                int tz = tag.m_128451_("ValtatroTargetZ");
                int margin = tag.m_128451_("ValtatroErrorMargin");

                // Lines are appended after the existing entries, so they appear below the item's
                // normal tooltip.
                java.util.List<net.minecraft.network.chat.Component> tooltips = event.getToolTip();
                tooltips.add(net.minecraft.network.chat.Component.m_237113_("§6════ PROSPECTOR'S COMPASS ════"));
                tooltips.add(net.minecraft.network.chat.Component.m_237113_(String.format("§7Target Deposit: §6%s", targetName)));
                tooltips.add(net.minecraft.network.chat.Component.m_237113_(String.format("§7Deposit Coordinates: §a[X: %d, Z: %d] §e±%dm", tx, tz, margin)));
                tooltips.add(net.minecraft.network.chat.Component.m_237113_("§8Points directly to the surveyed deposit core"));
            }
        }
    }

    // ── Advancement references ──────────────────────────────────────────────
    public static final net.minecraft.resources.ResourceLocation ADV_ROOT = new net.minecraft.resources.ResourceLocation("valtatro:root");
    /**
     * Each id must match an advancement JSON under the valtatro namespace. A lookup that finds
     * none returns null, and every award path below then skips it silently.
     */
    public static final net.minecraft.resources.ResourceLocation ADV_EXTRUDE = new net.minecraft.resources.ResourceLocation("valtatro:can_we_get_much_higher");
    public static final net.minecraft.resources.ResourceLocation ADV_SUBMERGED = new net.minecraft.resources.ResourceLocation("valtatro:better_not_swim_here");
    public static final net.minecraft.resources.ResourceLocation ADV_MAP = new net.minecraft.resources.ResourceLocation("valtatro:indiana_jones");
    public static final net.minecraft.resources.ResourceLocation ADV_FLOAT_ORE = new net.minecraft.resources.ResourceLocation("valtatro:there_is_always_a_sign");
    public static final net.minecraft.resources.ResourceLocation ADV_EL_DORADO = new net.minecraft.resources.ResourceLocation("valtatro:el_dorado");
    public static final net.minecraft.resources.ResourceLocation ADV_INDUSTRIAL = new net.minecraft.resources.ResourceLocation("valtatro:industrial_heart");
    public static final net.minecraft.resources.ResourceLocation ADV_SPECTROSCOPY = new net.minecraft.resources.ResourceLocation("valtatro:spectroscopy");
    public static final net.minecraft.resources.ResourceLocation ADV_GEOLOGICAL_CONSULTANT = new net.minecraft.resources.ResourceLocation("valtatro:geological_consultant");
    public static final net.minecraft.resources.ResourceLocation ADV_PYTHAGORAS = new net.minecraft.resources.ResourceLocation("valtatro:pythagoras");
    public static final net.minecraft.resources.ResourceLocation ADV_WHERE_ARE_WE = new net.minecraft.resources.ResourceLocation("valtatro:where_are_we");

    /**
     * Awards mod advancements by polling the player's inventory and position instead of hooking
     * item pickups or movement. It runs at most once per 20 ticks for each player.
     */
    private void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so each check runs once per tick instead of twice.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        if (!(event.player instanceof net.minecraft.server.level.ServerPlayer player)) return;

        // Check advancements only every 20 ticks
        if (player.f_19797_ % 20 != 0) return;
        // Deposits exist only in the Overworld, so players in other dimensions are skipped before
        // any inventory scan.
        if (player.m_9236_().m_46472_() != net.minecraft.world.level.Level.f_46428_) return; // Only Overworld

        // This pattern binding only supplies serverLevel for FloatOreHelper. On a server player
        // the test is expected to pass.
        if (!(player.m_9236_() instanceof net.minecraft.server.level.ServerLevel serverLevel)) return;

        // 1. Check Mineral Map Advancement
        net.minecraft.advancements.Advancement mapAdv = player.f_8924_.m_129889_().m_136041_(ADV_MAP);
        // Each check first confirms the advancement exists and is not yet done, so the inventory
        // scans stop costing anything once it is earned.
        if (mapAdv != null && !player.m_8960_().m_135996_(mapAdv).m_8193_()) {
            if (hasMineralMap(player)) {
                player.m_8960_().m_135988_(mapAdv, "purchased");
            }
        }

        // 2. Check Spectroscopy Advancement
        net.minecraft.advancements.Advancement spectroAdv = player.f_8924_.m_129889_().m_136041_(ADV_SPECTROSCOPY);
        if (spectroAdv != null && !player.m_8960_().m_135996_(spectroAdv).m_8193_()) {
            if (hasItem(player, ModBlocks.MINERAL_TESTER.get().m_5456_())) {
                player.m_8960_().m_135988_(spectroAdv, "acquired");
            }
        }

        // 3. Check Pythagoras Advancement
        net.minecraft.advancements.Advancement pythAdv = player.f_8924_.m_129889_().m_136041_(ADV_PYTHAGORAS);
        if (pythAdv != null && !player.m_8960_().m_135996_(pythAdv).m_8193_()) {
            if (hasResolvedSurvey(player)) {
                player.m_8960_().m_135988_(pythAdv, "drafted");
            }
        }

        // 4. Check Where Are We Advancement
        net.minecraft.advancements.Advancement whereAdv = player.f_8924_.m_129889_().m_136041_(ADV_WHERE_ARE_WE);
        if (whereAdv != null && !player.m_8960_().m_135996_(whereAdv).m_8193_()) {
            if (hasAmbiguousSurvey(player)) {
                player.m_8960_().m_135988_(whereAdv, "drafted");
            }
        }

        // 5. Check Float Ore Advancement (near a float ore sign)
        net.minecraft.advancements.Advancement signAdv = player.f_8924_.m_129889_().m_136041_(ADV_FLOAT_ORE);
        if (signAdv != null && !player.m_8960_().m_135996_(signAdv).m_8193_()) {
            if (FloatOreHelper.isPlayerNearFloatOre(serverLevel, player.m_146903_(), player.m_146904_(), player.m_146907_())) {
                player.m_8960_().m_135988_(signAdv, "discovered");
            }
        }

        // 6. Check deposit discovery advancements (root, extrude, submerged, El Dorado & Industrial Heart)
        long seed = com.valtatro.worldgen.OreDepositManager.getInstance().getWorldSeed();
        // The deposit lookup uses the seed stored on the manager, not the level's own seed. That
        // stored seed is set in onServerAboutToStart or onLevelLoad.
        com.valtatro.worldgen.OreDepositManager.DepositInfo info = com.valtatro.worldgen.OreDepositManager.getInstance().getDepositInfoAt(seed, player.m_146903_(), player.m_146907_());
        // A normalizedDistance of at most 1.0 counts as standing in the deposit. For example, 0.8
        // awards the root advancement, while 1.2 awards nothing in this block.
        if (info != null && info.normalizedDistance <= 1.0) {
            awardIfIncomplete(player, ADV_ROOT, "discovered");
            // The raised-bowl and submerged flags are checked separately, so a deposit with both
            // flags set awards both advancements.
            if (info.instance.isRaisedBowl) {
                awardIfIncomplete(player, ADV_EXTRUDE, "discovered");
            }
            if (info.instance.isSubmerged) {
                awardIfIncomplete(player, ADV_SUBMERGED, "discovered");
            }
            if (info.type != null) {
                // The id is lowercased with Locale.ROOT and matched by substring. Any id
                // containing "gold" counts for El Dorado, and any id containing "iron" or "coal"
                // counts for Industrial Heart.
                String typeId = info.type.getId().toLowerCase(java.util.Locale.ROOT);
                // El Dorado: gold
                if (typeId.contains("gold")) {
                    awardIfIncomplete(player, ADV_EL_DORADO, "discovered");
                }
                if (typeId.contains("iron") || typeId.contains("coal")) {
                    awardIfIncomplete(player, ADV_INDUSTRIAL, "discovered");
                }
            }
        }
    }

    /**
     * Grants one criterion of the given advancement. Nothing happens if the advancement cannot be
     * found or is already complete, so repeated calls every 20 ticks do no harm.
     */
    public static void awardIfIncomplete(net.minecraft.server.level.ServerPlayer player, net.minecraft.resources.ResourceLocation advId, String criterion) {
        net.minecraft.advancements.Advancement adv = player.f_8924_.m_129889_().m_136041_(advId);
        // The completion check avoids re-granting the criterion every poll.
        if (adv != null && !player.m_8960_().m_135996_(adv).m_8193_()) {
            player.m_8960_().m_135988_(adv, criterion);
        }
    }

    /**
     * Returns true as soon as any stack passes PlottingSurveyItem.isResolved. Only the two
     * inventory lists f_35974_ and f_35976_ are scanned.
     */
    private static boolean hasResolvedSurvey(net.minecraft.server.level.ServerPlayer player) {
        // Stacks of other items are passed straight to isResolved. That method must therefore
        // return false for anything that is not a survey.
        for (net.minecraft.world.item.ItemStack stack : player.m_150109_().f_35974_) {
            if (com.valtatro.item.PlottingSurveyItem.isResolved(stack)) return true;
        }
        // The second list is searched only if the first had no match. The result is the same
        // either way.
        for (net.minecraft.world.item.ItemStack stack : player.m_150109_().f_35976_) {
            if (com.valtatro.item.PlottingSurveyItem.isResolved(stack)) return true;
        }
        return false;
    }

    /**
     * Looks for a survey that holds data but is not yet resolved, which is the state the Where Are
     * We advancement rewards. It checks the same two lists as hasResolvedSurvey.
     */
    private static boolean hasAmbiguousSurvey(net.minecraft.server.level.ServerPlayer player) {
        for (net.minecraft.world.item.ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41720_() instanceof com.valtatro.item.PlottingSurveyItem) {
                // A survey needs both conditions. A blank survey with no data does not count, and
                // neither does a resolved one.
                if (com.valtatro.item.PlottingSurveyItem.hasData(stack) && !com.valtatro.item.PlottingSurveyItem.isResolved(stack)) {
                    return true;
                }
            }
        }
        for (net.minecraft.world.item.ItemStack stack : player.m_150109_().f_35976_) {
            if (stack.m_41720_() instanceof com.valtatro.item.PlottingSurveyItem) {
                if (com.valtatro.item.PlottingSurveyItem.hasData(stack) && !com.valtatro.item.PlottingSurveyItem.isResolved(stack)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Detects a mineral map by the boolean ValtatroMineralMap tag alone. It never checks the item
     * type, so any stack carrying that flag counts.
     */
    private static boolean hasMineralMap(net.minecraft.server.level.ServerPlayer player) {
        for (net.minecraft.world.item.ItemStack stack : player.m_150109_().f_35974_) {
            // The checks run left to right, so the tag is read only after the stack has passed the
            // non-empty and has-tag tests.
            if (!stack.m_41619_() && stack.m_41782_() && stack.m_41783_().m_128471_("ValtatroMineralMap")) return true;
        }
        for (net.minecraft.world.item.ItemStack stack : player.m_150109_().f_35976_) {
            if (!stack.m_41619_() && stack.m_41782_() && stack.m_41783_().m_128471_("ValtatroMineralMap")) return true;
        }
        return false;
    }

    /**
     * Compares by item, so stacks of any count or NBT match. The Spectroscopy check passes in the
     * mineral tester's item form.
     */
    private static boolean hasItem(net.minecraft.server.level.ServerPlayer player, net.minecraft.world.item.Item item) {
        for (net.minecraft.world.item.ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_41619_() && stack.m_150930_(item)) return true;
        }
        for (net.minecraft.world.item.ItemStack stack : player.m_150109_().f_35976_) {
            if (!stack.m_41619_() && stack.m_150930_(item)) return true;
        }
        return false;
    }

    /**
     * Grants the vanilla story root on every login where it is still incomplete. Only the
     * "crafting_table" criterion is granted.
     */
    private void onPlayerLoggedIn(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
            // Grant the vanilla 'Minecraft: Story' root advancement on login if not yet done
            net.minecraft.advancements.Advancement storyAdv = player.f_8924_.m_129889_().m_136041_(new net.minecraft.resources.ResourceLocation("minecraft:story/root"));
            // A null lookup, for example when the advancement is absent, skips the grant.
            if (storyAdv != null && !player.m_8960_().m_135996_(storyAdv).m_8193_()) {
                player.m_8960_().m_135988_(storyAdv, "crafting_table");
            }
        }
    }

    /**
     * Trade lists are added only for the Prospector profession. Events for every other profession
     * pass through unchanged.
     */
    private void onVillagerTrades(net.minecraftforge.event.village.VillagerTradesEvent event) {
        if (event.getType() == ModVillagers.PROSPECTOR.get()) {
            ProspectorTrades.registerTrades(event);
        }
    }

    /**
     * Any completed trade with a Prospector villager grants the Geological Consultant advancement.
     * Wandering traders and other non-Villager traders fail the instanceof test.
     */
    private void onTradeWithVillager(net.minecraftforge.event.entity.player.TradeWithVillagerEvent event) {
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player && event.getAbstractVillager() instanceof Villager villager) {
            // Only Prospector trades count. The profession comes from the villager's current data,
            // so a villager that has changed profession no longer counts.
            if (villager.m_7141_().m_35571_() == ModVillagers.PROSPECTOR.get()) {
                net.minecraft.advancements.Advancement adv = player.f_8924_.m_129889_().m_136041_(ADV_GEOLOGICAL_CONSULTANT);
                if (adv != null && !player.m_8960_().m_135996_(adv).m_8193_()) {
                    player.m_8960_().m_135988_(adv, "traded");
                }
            }
        }
    }

    /**
     * Registers DepositDatapackLoader as a reload listener, so it runs on server start and on each
     * /reload.
     */
    private void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new DepositDatapackLoader());
    }

    /**
     * Recalculates the deposit types known at setup time. onServerAboutToStart repeats this once
     * registries and datapack types are available.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the loop to the main thread after parallel setup, so it does not race
        // other mods' setup.
        event.enqueueWork(() -> {
            // Recalculate derived values of all deposit types
            for (OreDepositType type : OreDepositManager.getInstance().getAllTypes()) {
                type.recalculate();
            }
        });
    }


    /**
     * Prepares the manager before any level loads: first the biome registry, then the registry
     * scan, then the seed, then a recalculation of every type. Recalculation comes last so it can
     * see everything set before it.
     */
    private void onServerAboutToStart(ServerAboutToStartEvent event) {
        RegistryAccess.Frozen registryAccess = event.getServer().m_206579_();
        
        // Pass the dynamic biome registry to the OreDepositManager
        registryAccess.m_6632_(net.minecraft.core.registries.Registries.f_256952_)
                .ifPresent(biomeReg -> com.valtatro.worldgen.OreDepositManager.getInstance().setBiomeRegistry(biomeReg));

        // The scan runs after setBiomeRegistry, so it can use the biome registry just supplied.
        OreDepositManager.getInstance().scanRegistries(registryAccess);

        // Try to get the world seed before any level loads
        try {
            // Reading the seed from the server's world data can throw this early. The exception is
            // swallowed because onLevelLoad sets the seed again from the Overworld.
            long seed = event.getServer().m_129910_().m_246337_().m_245499_();
            OreDepositManager.getInstance().setWorldSeed(seed);
            Valtatro.LOGGER.info("VALTATRO initialized world seed early: {}", seed);
        } catch (Exception e) {
            // Seed not available yet; it is set again when the Overworld loads
        }

        // Recalculate derived values of all deposit types
        for (OreDepositType type : OreDepositManager.getInstance().getAllTypes()) {
            // This runs after the scan and the seed, so derived values reflect the current
            // registries and datapack.
            type.recalculate();
        }
    }

    /**
     * When the Overworld loads, this updates the manager's seed and biome registry and attaches
     * the saved data that persists deposits. No other level changes the manager.
     */
    private void onLevelLoad(LevelEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel serverLevel && serverLevel.m_46472_() == Level.f_46428_) {
            // The seed set here overwrites the early value from onServerAboutToStart, so the
            // loaded Overworld's seed is the one used.
            long seed = serverLevel.m_7328_();
            OreDepositManager.getInstance().setWorldSeed(seed);
            
            // Re-query the dynamic biome registry from the loaded level
            serverLevel.m_9598_().m_6632_(net.minecraft.core.registries.Registries.f_256952_)
                    .ifPresent(biomeReg -> com.valtatro.worldgen.OreDepositManager.getInstance().setBiomeRegistry(biomeReg));
            
            // 1. Pre-load (or create) our world data
            com.valtatro.worldgen.ValtatroWorldData worldData = serverLevel.m_8895_().m_164861_(
                    com.valtatro.worldgen.ValtatroWorldData::load,
                    com.valtatro.worldgen.ValtatroWorldData::new,
                    com.valtatro.worldgen.ValtatroWorldData.DATA_NAME
            );
            
            // 2. Hand it to the deposit manager
            OreDepositManager.getInstance().setWorldData(worldData);
            
            // The saved data is loaded if it exists and created with its no-arg constructor
            // otherwise, under DATA_NAME. From here on, deposit lookups write to this per-world
            // store.
            Valtatro.LOGGER.info("VALTATRO loaded Overworld seed: {} with persistent deposit data", seed);
        }
    }

    /**
     * Detaches the world data when the Overworld unloads, so the manager holds no reference to a
     * closed world's storage. The seed and biome registry are left as they are.
     */
    private void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel serverLevel && serverLevel.m_46472_() == Level.f_46428_) {
            // Detach our persistent data from manager on unload
            OreDepositManager.getInstance().setWorldData(null);
        }
    }

    /**
     * Builds /valtatro with four subcommands: list, locatefloat, locate and tp. Optional trailing
     * arguments each add a shorter executes path, so every prefix of the arguments is valid.
     * Search ranges are limited to 100–500000.
     */
    private void onRegisterCommands(RegisterCommandsEvent event) {
        // The permission requirement sits on the root literal, so it covers every subcommand.
        event.getDispatcher().register(net.minecraft.commands.Commands.m_82127_("valtatro")
                .requires(source -> source.m_6761_(2)) // Permission level 2
                .then(net.minecraft.commands.Commands.m_82127_("list")
                        .executes(ctx -> {
                            CommandSourceStack source = ctx.getSource();
                            // Used only when TOTAL_SURFACE_COVER is null. It equals 0.0025 × 100,
                            // which is the value the config branch produces for the rewritten
                            // setting.
                            double totalCoverage = 0.25;
                            if (ValtatroConfig.TOTAL_SURFACE_COVER != null) {
                                double cfg = ValtatroConfig.TOTAL_SURFACE_COVER.get();
                                // A stored value within 0.00001 of 0.003 is replaced with 0.0025
                                // and saved. If saving throws, the error is ignored, but the
                                // message still shows 0.0025, i.e. "0.25%".
                                if (Math.abs(cfg - 0.003) < 0.00001) {
                                    try {
                                        ValtatroConfig.TOTAL_SURFACE_COVER.set(0.0025);
                                        ValtatroConfig.COMMON_SPEC.save();
                                    } catch (Exception e) {}
                                    cfg = 0.0025;
                                }
                                // The stored fraction becomes a percentage. For example, 0.0025
                                // becomes 0.25, printed as 0.25%.
                                totalCoverage = cfg * 100.0;
                            }
                            final double finalCoverage = totalCoverage;
                            source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                                            String.format("§6=== Great Ore Deposit Sub-Types (Total World Coverage: %.2f%%) ===", finalCoverage)),
                                    false);
                            // Prints one line per registered type, in the manager's own order.
                            // Share is the spawn weight × 100, so a weight of 0.15 prints as
                            // 15.00%.
                            for (OreDepositType type : OreDepositManager.getInstance().getAllTypes()) {
                                // The type id is uppercased with the default locale, unlike the
                                // Locale.ROOT lowercasing used in onPlayerTick.
                                String info = String.format("§e%s§r: Spawn Size: §a%d§r | Spawn Tries: §a%d§r | Max Diameter: §b%dm§r | Share: §c%.2f%%§r",
                                        type.getId().toUpperCase(),
                                        type.getMaxClusterSpawnSize(),
                                        type.getMinSpawnTriesPerChunk(),
                                        (int) type.getMaxDiameter(),
                                        type.getSpawnWeight() * 100.0);
                                source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(info), false);
                            }
                            return 1;
                        }))
                .then(net.minecraft.commands.Commands.m_82127_("locatefloat")
                        .executes(ctx -> executeLocateFloat(ctx, "nearest", null))
                        .then(net.minecraft.commands.Commands.m_82129_("ore", com.mojang.brigadier.arguments.StringArgumentType.word())
                                .suggests((ctx, builder) -> suggestOresWithNearest(builder))
                                .executes(ctx -> executeLocateFloat(ctx, com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "ore"), null))
                                .then(net.minecraft.commands.Commands.m_82129_("searchrange", com.mojang.brigadier.arguments.IntegerArgumentType.integer(100, 500000))
                                        .executes(ctx -> executeLocateFloat(ctx, com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "ore"), com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "searchrange"))))))
                .then(net.minecraft.commands.Commands.m_82127_("locate")
                        .executes(ctx -> executeLocate(ctx, null, null, null))
                        .then(net.minecraft.commands.Commands.m_82129_("arg1", com.mojang.brigadier.arguments.StringArgumentType.word())
                                .suggests((ctx, builder) -> suggestArg1(builder))
                                .executes(ctx -> executeLocate(ctx, com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "arg1"), null, null))
                                .then(net.minecraft.commands.Commands.m_82129_("arg2", com.mojang.brigadier.arguments.StringArgumentType.word())
                                        .suggests((ctx, builder) -> suggestArg2(builder))
                                        .executes(ctx -> executeLocate(ctx, com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "arg1"), com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "arg2"), null))
                                        .then(net.minecraft.commands.Commands.m_82129_("searchrange", com.mojang.brigadier.arguments.IntegerArgumentType.integer(100, 500000))
                                                .executes(ctx -> executeLocate(ctx, com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "arg1"), com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "arg2"), com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "searchrange")))))))
                .then(net.minecraft.commands.Commands.m_82127_("tp")
                        .executes(ctx -> executeTp(ctx, null, null, null))
                        .then(net.minecraft.commands.Commands.m_82129_("arg1", com.mojang.brigadier.arguments.StringArgumentType.word())
                                .suggests((ctx, builder) -> suggestArg1(builder))
                                .executes(ctx -> executeTp(ctx, com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "arg1"), null, null))
                                .then(net.minecraft.commands.Commands.m_82129_("arg2", com.mojang.brigadier.arguments.StringArgumentType.word())
                                        .suggests((ctx, builder) -> suggestArg2(builder))
                                        .executes(ctx -> executeTp(ctx, com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "arg1"), com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "arg2"), null))
                                        .then(net.minecraft.commands.Commands.m_82129_("searchrange", com.mojang.brigadier.arguments.IntegerArgumentType.integer(100, 500000))
                                                .executes(ctx -> executeTp(ctx, com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "arg1"), com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "arg2"), com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "searchrange"))))))));
    }

    /**
     * The first argument can be a category or an ore, so the category words come first, followed
     * by every ore id. parseLocateArgs accepts either in this position.
     */
    private static java.util.concurrent.CompletableFuture<com.mojang.brigadier.suggestion.Suggestions> suggestArg1(com.mojang.brigadier.suggestion.SuggestionsBuilder builder) {
        builder.suggest("nearest");
        builder.suggest("dry");
        builder.suggest("wet");
        builder.suggest("extrude");
        for (OreDepositType type : OreDepositManager.getInstance().getAllTypes()) {
            builder.suggest(type.getId());
        }
        return builder.buildFuture();
    }

    /**
     * Same words as suggestArg1, but ore ids come first. The second argument is most often an ore
     * after a category.
     */
    private static java.util.concurrent.CompletableFuture<com.mojang.brigadier.suggestion.Suggestions> suggestArg2(com.mojang.brigadier.suggestion.SuggestionsBuilder builder) {
        builder.suggest("nearest");
        for (OreDepositType type : OreDepositManager.getInstance().getAllTypes()) {
            builder.suggest(type.getId());
        }
        builder.suggest("dry");
        builder.suggest("wet");
        builder.suggest("extrude");
        return builder.buildFuture();
    }

    /**
     * locatefloat takes only an ore filter, so no category words are offered besides "nearest".
     */
    private static java.util.concurrent.CompletableFuture<com.mojang.brigadier.suggestion.Suggestions> suggestOresWithNearest(com.mojang.brigadier.suggestion.SuggestionsBuilder builder) {
        builder.suggest("nearest");
        for (OreDepositType type : OreDepositManager.getInstance().getAllTypes()) {
            builder.suggest(type.getId());
        }
        return builder.buildFuture();
    }

    /**
     * Maps a word, case-insensitively, to a category filter. It returns null both for unknown
     * words and for null or empty input, so callers treat null as "not a category".
     */
    private static OreDepositManager.DepositCategoryFilter parseCategory(String s) {
        if (s == null || s.isEmpty()) return null;
        String lower = s.toLowerCase();
        if (lower.equals("dry")) return OreDepositManager.DepositCategoryFilter.DRY;
        // Several aliases map to each filter. "sub" and "submerged" mean WET, and "edge_rise" and
        // "edgerise" mean EXTRUDE.
        if (lower.equals("wet") || lower.equals("sub") || lower.equals("submerged")) return OreDepositManager.DepositCategoryFilter.WET;
        if (lower.equals("extrude") || lower.equals("extruded") || lower.equals("edge_rise") || lower.equals("edgerise")) return OreDepositManager.DepositCategoryFilter.EXTRUDE;
        if (lower.equals("nearest") || lower.equals("any")) return OreDepositManager.DepositCategoryFilter.NEAREST;
        return null;
    }

    /**
     * Immutable result of parseLocateArgs. A null oreId means any ore, and a null range means the
     * caller's default radius of 50 cells.
     */
    private static class LocateArgs {
        final OreDepositManager.DepositCategoryFilter category;
        final String oreId;
        final Integer range;

        LocateArgs(OreDepositManager.DepositCategoryFilter category, String oreId, Integer range) {
            this.category = category;
            this.oreId = oreId;
            this.range = range;
        }
    }

    /**
     * Lets arguments come in any order. Each one is tried as a category, then as a known ore id,
     * then as an integer range. For example, "wet gold" and "gold wet" both give WET plus gold
     * when gold is a registered type, and "dry 5000" gives DRY with range 5000.
     */
    private static LocateArgs parseLocateArgs(String arg1, String arg2, Integer explicitRange) {
        OreDepositManager.DepositCategoryFilter category = OreDepositManager.DepositCategoryFilter.NEAREST;
        String ore = null;
        Integer range = explicitRange;

        // Process arg1
        if (arg1 != null && !arg1.isEmpty()) {
            // Categories are tried before ore ids, so a word that is both a category alias and an
            // ore id is read as the category.
            OreDepositManager.DepositCategoryFilter cat1 = parseCategory(arg1);
            if (cat1 != null) {
                category = cat1;
            } else if (OreDepositManager.getInstance().getType(arg1) != null) {
                // Ore ids are lowercased before storage, so the later getType lookup in the
                // callers uses the lowercase form.
                ore = arg1.toLowerCase();
            } else {
                // A numeric first argument replaces explicitRange. An unparseable word is kept as
                // the ore id, so the caller reports it as an unknown ore.
                try {
                    range = Integer.parseInt(arg1);
                } catch (NumberFormatException e) {
                    ore = arg1.toLowerCase(); // fallback, though it won't match any ore
                }
            }
        }

        // Process arg2
        if (arg2 != null && !arg2.isEmpty() && !arg2.equalsIgnoreCase("nearest") && !arg2.equalsIgnoreCase("any")) {
            // "nearest" and "any" in the second position are skipped before this point. Otherwise,
            // after a category, they would fall through to the ore branch and be stored as an ore
            // name.
            OreDepositManager.DepositCategoryFilter cat2 = parseCategory(arg2);
            // A category in the second position only applies while the first left the filter at
            // NEAREST. The first argument's category wins.
            if (cat2 != null && category == OreDepositManager.DepositCategoryFilter.NEAREST) {
                category = cat2;
            } else if (OreDepositManager.getInstance().getType(arg2) != null && ore == null) {
                ore = arg2.toLowerCase();
            } else {
                // A numeric second argument overrides both explicitRange and any number given
                // first. For example, "5000 8000" searches with 8000.
                try {
                    range = Integer.parseInt(arg2);
                } catch (NumberFormatException e) {
                    if (ore == null) {
                        ore = arg2.toLowerCase();
                    }
                }
            }
        }

        // The category defaults to NEAREST and the ore to null when both arguments are missing,
        // which is how bare /valtatro locate finds any deposit.
        return new LocateArgs(category, ore, range);
    }

    /**
     * Checks the ore id, converts the range to cells and announces the search. The search runs on
     * a worker executor and the result is reported on the level's executor. The command always
     * returns 1 once the search is queued, whatever the search later finds.
     */
    private int executeLocate(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx, String arg1, String arg2, Integer explicitRange) {
        CommandSourceStack source = ctx.getSource();
        LocateArgs args = parseLocateArgs(arg1, arg2, explicitRange);
        
        // Rejects an unknown ore before any search, listing every registered id. A parseLocateArgs
        // fallback word ends up here.
        if (args.oreId != null && OreDepositManager.getInstance().getType(args.oreId) == null) {
            String available = OreDepositManager.getInstance().getAllTypes().stream()
                    .map(OreDepositType::getId)
                    .collect(Collectors.joining(", "));
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Unknown ore deposit: '" + args.oreId + "'. Available: " + available));
            return 0;
        }

        // The range becomes a radius in cells by integer division by CELL_SIZE, and the Math.max
        // keeps it at least 1. A range smaller than one cell still searches one cell around the
        // origin.
        int maxRadiusCells;
        // The parser can return a negative integer typed by hand. Such ranges and null both use
        // the default.
        if (args.range != null && args.range > 0) {
            maxRadiusCells = Math.max(1, args.range / OreDepositManager.CELL_SIZE);
        } else {
            // Default search radius: 50 cells (~38400 blocks)
            maxRadiusCells = 50;
        }
        // The reported range is rounded down to whole cells, so it can be smaller than the range
        // typed.
        final int searchedBlocks = maxRadiusCells * OreDepositManager.CELL_SIZE;

        // The search centres on the command source's position, which may be a command block or the
        // console's default position, not only a player.
        net.minecraft.world.phys.Vec3 pos = source.m_81371_();
        // Math.floor is used here, so a position x of -3.7 maps to block -4.
        final int originX = (int) Math.floor(pos.f_82479_);
        final int originZ = (int) Math.floor(pos.f_82481_);
        final ServerLevel level = source.m_81372_();

        // User feedback that we are searching (outside the async task so it shows instantly)
        String catName = switch (args.category) {
            case DRY -> "dry ";
            case WET -> "wet ";
            case EXTRUDE -> "extrude ";
            default -> "";
        };
        String filterName = args.oreId == null ? catName + "deposit" : catName + args.oreId + " deposit";
        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                String.format("§7Searching for nearest %s (within %d blocks)...§r", filterName, searchedBlocks)), false);

        // findNearestDeposit runs on the worker pool, so the server tick is not blocked by a large
        // radius.
        java.util.concurrent.CompletableFuture.supplyAsync(() -> {
            return OreDepositManager.getInstance().findNearestDeposit(level, originX, originZ, args.oreId, args.category, maxRadiusCells);
        }, net.minecraft.Util.m_183991_()).thenAcceptAsync(result -> {
            // A null result means nothing matched within the radius, which leads to the "No ...
            // found" message.
            if (result != null) {
                OreDepositManager.DepositInstance inst = result.instance;
                int targetX = inst.centerX;
                // The Y shown comes from getDynamicFloorY, and the "~" in the text marks it as
                // approximate.
                int targetY = inst.getDynamicFloorY();
                int targetZ = inst.centerZ;
                // distSq is a squared distance, so its root rounded gives blocks. For example, a
                // distSq of 250000 shows as 500 blocks.
                int distBlocks = (int) Math.round(Math.sqrt(result.distSq));

                // Category tag formatting
                String typeTag = inst.isSubmerged ? "§b[WET]§r " : (inst.isRaisedBowl ? "§d[EXTRUDE]§r " : "§e[DRY]§r ");
                // Submerged takes precedence over raised bowl, so a deposit with both flags is
                // tagged and re-searched as wet.
                String typeArg = inst.isSubmerged ? "wet" : (inst.isRaisedBowl ? "extrude" : "dry");

                // Create clickable text component
                net.minecraft.network.chat.MutableComponent coordComp = net.minecraft.network.chat.Component.m_237113_(
                                String.format("[%d, ~%d, %d]", targetX, targetY, targetZ))
                        .m_130938_(style -> style.m_131140_(net.minecraft.ChatFormatting.GREEN)
                                .m_131162_(true)
                                .m_131142_(new net.minecraft.network.chat.ClickEvent(
                                        net.minecraft.network.chat.ClickEvent.Action.SUGGEST_COMMAND,
                                        String.format("/tp @s %d %d %d", targetX, targetY, targetZ)))
                                .m_131144_(new net.minecraft.network.chat.HoverEvent(
                                        net.minecraft.network.chat.HoverEvent.Action.f_130831_,
                                        net.minecraft.network.chat.Component.m_237113_("Click to insert /tp command"))));

                // Create clickable [Teleport] button component
                String tpCmd = String.format("/valtatro tp %s %s %d", typeArg, inst.type.getId(), searchedBlocks);
                // The button reruns /valtatro tp with the found deposit's category, its ore id and
                // the same range. That search starts from the player's position when clicked, so
                // the destination can differ from the deposit listed here.
                net.minecraft.network.chat.MutableComponent tpButton = net.minecraft.network.chat.Component.m_237113_(" [Teleport]")
                        .m_130938_(style -> style.m_131140_(net.minecraft.ChatFormatting.GOLD)
                                .m_131136_(true)
                                .m_131142_(new net.minecraft.network.chat.ClickEvent(
                                        net.minecraft.network.chat.ClickEvent.Action.RUN_COMMAND,
                                        tpCmd))
                                .m_131144_(new net.minecraft.network.chat.HoverEvent(
                                        net.minecraft.network.chat.HoverEvent.Action.f_130831_,
                                        net.minecraft.network.chat.Component.m_237113_(String.format("Teleport safely to this %s deposit", inst.type.getId())))));

                // Assemble full message
                net.minecraft.network.chat.MutableComponent message = net.minecraft.network.chat.Component.m_237113_("The nearest " + typeTag + String.format("§6%s§r deposit is at ", inst.type.getId().toUpperCase()))
                        .m_7220_(coordComp)
                        .m_7220_(net.minecraft.network.chat.Component.m_237113_(String.format(" (§b%d blocks away§r, size: §e%.0fx%.0fm§r)",
                                distBlocks, inst.radiusA * 2, inst.radiusB * 2)))
                        .m_7220_(tpButton);

                // Send result to the command source
                source.m_288197_(() -> message, false);
            } else {
                // The cell count covers the full square around the origin. For the default radius
                // of 50, that is 101 × 101 = 10201 cells.
                int totalCells = (2 * maxRadiusCells + 1) * (2 * maxRadiusCells + 1);
                source.m_81352_(net.minecraft.network.chat.Component.m_237113_(String.format("No %s found within %d blocks (%d cells searched).", filterName, searchedBlocks, totalCells)));
            }
        }, level.m_7654_());

        // Returning 1 here means "queued", not "found". The outcome reaches the source only
        // through the messages sent later.
        return 1;
    }

    /**
     * Searches for the nearest float ore indicator instead of a deposit. It uses the same
     * range-to-cells rules and two-stage executor flow as executeLocate, but without
     * parseLocateArgs.
     */
    private int executeLocateFloat(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx, String oreStr, Integer explicitRange) {
        CommandSourceStack source = ctx.getSource();
        // A missing ore, "nearest" or "any" all search every ore, and they pass null to
        // FloatOreHelper as the filter.
        boolean anyOre = (oreStr == null || oreStr.isEmpty() || oreStr.equalsIgnoreCase("nearest") || oreStr.equalsIgnoreCase("any"));
        
        if (!anyOre && OreDepositManager.getInstance().getType(oreStr) == null) {
            String available = OreDepositManager.getInstance().getAllTypes().stream()
                    .map(OreDepositType::getId)
                    .collect(Collectors.joining(", "));
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Unknown ore: '" + oreStr + "'. Available: " + available));
            return 0;
        }

        // Only explicitRange sets the radius here, because the ore argument is never parsed as a
        // number.
        int maxRadiusCells;
        if (explicitRange != null && explicitRange > 0) {
            // Same conversion as in executeLocate: at least one cell, rounded down to whole cells.
            maxRadiusCells = Math.max(1, explicitRange / OreDepositManager.CELL_SIZE);
        } else {
            maxRadiusCells = 50;
        }
        final int searchedBlocks = maxRadiusCells * OreDepositManager.CELL_SIZE;

        net.minecraft.world.phys.Vec3 pos = source.m_81371_();
        final int originX = (int) Math.floor(pos.f_82479_);
        final int originZ = (int) Math.floor(pos.f_82481_);
        final ServerLevel level = source.m_81372_();

        // The ore string is shown as typed, not lowercased, in both the progress and failure
        // messages.
        String targetDesc = anyOre ? "float ore indicator" : (oreStr + " float ore indicator");
        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                String.format("§7Searching for nearest %s (within %d blocks)...§r", targetDesc, searchedBlocks)), false);

        // The search runs on the worker pool, and the reply is built back on the level's executor
        // by thenAcceptAsync.
        java.util.concurrent.CompletableFuture.supplyAsync(() -> {
            return FloatOreHelper.findNearestFloatRock(level, originX, originZ, anyOre ? null : oreStr, maxRadiusCells);
        }, net.minecraft.Util.m_183991_()).thenAcceptAsync(result -> {
            if (result != null) {
                int targetX = result.x;
                int targetY = result.y;
                int targetZ = result.z;
                // This is the distance from the command source to the indicator, not to the
                // deposit.
                int distBlocks = (int) Math.round(Math.sqrt(result.distSq));

                // Calculate distance from indicator to deposit core/center
                double dx = (double) result.instance.centerX - targetX;
                // Horizontal distance from the indicator to the deposit centre. For example, an
                // indicator at X 100, Z 200 with centre X 130, Z 240 gives dx 30 and dz 40, so
                // 50m.
                double dz = (double) result.instance.centerZ - targetZ;
                double dToDeposit = Math.sqrt(dx * dx + dz * dz);

                // Create clickable text component for teleport on the indicator itself
                net.minecraft.network.chat.MutableComponent coordComp = net.minecraft.network.chat.Component.m_237113_(
                                String.format("[%d, %d, %d]", targetX, targetY, targetZ))
                        .m_130938_(style -> style.m_131140_(net.minecraft.ChatFormatting.GREEN)
                                .m_131162_(true)
                                .m_131142_(new net.minecraft.network.chat.ClickEvent(
                                        net.minecraft.network.chat.ClickEvent.Action.SUGGEST_COMMAND,
                                        String.format("/tp @s %d %d %d", targetX, targetY + 1, targetZ)))
                                .m_131144_(new net.minecraft.network.chat.HoverEvent(
                                        net.minecraft.network.chat.HoverEvent.Action.f_130831_,
                                        net.minecraft.network.chat.Component.m_237113_("Click to insert /tp command"))));

                // Unlike the locate button, this runs a plain /tp to one block above the
                // indicator, so it goes to this exact spot instead of repeating a search.
                net.minecraft.network.chat.MutableComponent tpButton = net.minecraft.network.chat.Component.m_237113_(" [Teleport]")
                        .m_130938_(style -> style.m_131140_(net.minecraft.ChatFormatting.GOLD)
                                .m_131136_(true)
                                .m_131142_(new net.minecraft.network.chat.ClickEvent(
                                        net.minecraft.network.chat.ClickEvent.Action.RUN_COMMAND,
                                        String.format("/tp @s %d %d %d", targetX, targetY + 1, targetZ)))
                                .m_131144_(new net.minecraft.network.chat.HoverEvent(
                                        net.minecraft.network.chat.HoverEvent.Action.f_130831_,
                                        net.minecraft.network.chat.Component.m_237113_("Teleport directly onto this indicator"))));

                // A submerged deposit's indicator is labelled as placer ore, and every other
                // indicator as float rock.
                String indType = result.instance.isSubmerged ? "River Placer Ore" : "Float Rock";
                net.minecraft.network.chat.MutableComponent message = net.minecraft.network.chat.Component.m_237113_(
                                String.format("Nearest §6%s§r %s indicator is at ", result.type.getId().toUpperCase(), indType))
                        .m_7220_(coordComp)
                        .m_7220_(net.minecraft.network.chat.Component.m_237113_(
                                String.format(" (§b%d blocks away§r, leading to deposit %.0fm away)", distBlocks, dToDeposit)))
                        .m_7220_(tpButton);

                // Feedback is not broadcast to other operators, matching executeLocate.
                source.m_288197_(() -> message, false);
            } else {
                source.m_81352_(net.minecraft.network.chat.Component.m_237113_(
                        String.format("No %s found within %d blocks.", targetDesc, searchedBlocks)));
            }
        }, level.m_7654_());

        return 1;
    }

    /**
     * Finds the nearest matching deposit from the player's position and teleports the player above
     * its centre. The player is required, the search runs off-thread, and the move happens on the
     * level's executor.
     */
    private int executeTp(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx, String arg1, String arg2, Integer explicitRange) {
        CommandSourceStack source = ctx.getSource();
        LocateArgs args = parseLocateArgs(arg1, arg2, explicitRange);

        if (args.oreId != null && OreDepositManager.getInstance().getType(args.oreId) == null) {
            String available = OreDepositManager.getInstance().getAllTypes().stream()
                    .map(OreDepositType::getId)
                    .collect(Collectors.joining(", "));
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Unknown ore deposit: '" + args.oreId + "'. Available: " + available));
            return 0;
        }

        net.minecraft.server.level.ServerPlayer player;
        try {
            // Getting the player throws when the source is not a player, such as the console. That
            // case is reported as an error and returns 0.
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Only players can teleport to deposits."));
            return 0;
        }

        // The player's own level is searched, not the source's level.
        final ServerLevel level = player.m_284548_();
        int maxRadiusCells;
        if (args.range != null && args.range > 0) {
            maxRadiusCells = Math.max(1, args.range / OreDepositManager.CELL_SIZE);
        } else {
            maxRadiusCells = 50;
        }
        final int searchedBlocks = maxRadiusCells * OreDepositManager.CELL_SIZE;
        // A plain int cast truncates toward zero, so x = -3.7 gives -3. executeLocate uses
        // Math.floor instead.
        int playerBlockX = (int) player.m_20185_();
        int playerBlockZ = (int) player.m_20189_();

        String catName = switch (args.category) {
            case DRY -> "dry ";
            case WET -> "wet ";
            case EXTRUDE -> "extrude ";
            default -> "";
        };
        String filterName = args.oreId == null ? catName + "deposit" : catName + args.oreId + " deposit";

        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                String.format("§7Searching for nearest %s to teleport...§r", filterName)), false);

        // The level and coordinates are captured before the task starts, so the search uses where
        // the player stood when the command ran.
        java.util.concurrent.CompletableFuture.supplyAsync(() -> {
            return OreDepositManager.getInstance().findNearestDeposit(level, playerBlockX, playerBlockZ, args.oreId, args.category, maxRadiusCells);
        }, net.minecraft.Util.m_183991_()).thenAcceptAsync(res -> {
            if (res != null) {
                // Only the centre's X and Z are taken from the deposit. Y is worked out below from
                // the loaded terrain.
                OreDepositManager.DepositInstance deposit = res.instance;
                int targetX = deposit.centerX;
                int targetZ = deposit.centerZ;

                // Load the target chunk to full status so the heightmap is valid
                level.m_6522_(targetX >> 4, targetZ >> 4, net.minecraft.world.level.chunk.ChunkStatus.f_62326_, true);
                // The chunk is loaded before this read so the heightmap is filled in. Shifting by
                // 4 gives the chunk index, for example X = -17 → chunk -2.
                int targetY = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, targetX, targetZ);

                // Fall back to the surface heightmap, then to the deposit floor Y, if the height looks unusable
                if (targetY <= level.m_141937_() || targetY < deposit.getDynamicFloorY() - 20) {
                    // Falls back to WORLD_SURFACE when MOTION_BLOCKING is at or below the minimum
                    // height, or more than 20 blocks under the floor. For example, a floor Y of 60
                    // with a reading of 35 falls back, because 35 < 40.
                    targetY = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, targetX, targetZ);
                }
                // If the surface height is also unusable, the deposit floor Y is the last resort.
                if (targetY <= level.m_141937_()) {
                    targetY = deposit.getDynamicFloorY();
                }

                int finalTargetY = targetY;
                // Adding 0.5 centres the player on the block, and adding 1.0 to Y places them on
                // top of the surface block.
                player.m_6021_(targetX + 0.5, finalTargetY + 1.0, targetZ + 0.5);

                // The distance is measured from where the player started, before the teleport.
                int distBlocks = (int) Math.round(Math.sqrt(res.distSq));
                // Same precedence as executeLocate: wet before extrude before dry. The trailing §a
                // keeps the rest of the line green.
                String typeTag = deposit.isSubmerged ? "§b[WET]§a " : (deposit.isRaisedBowl ? "§d[EXTRUDE]§a " : "§e[DRY]§a ");

                source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                        String.format("§aTeleported to nearest " + typeTag + "§6%s§a deposit at (%d, %d, %d) [%d blocks away, radius: %.0fx%.0fm]",
                                deposit.type.getId().toUpperCase(), targetX, finalTargetY, targetZ, distBlocks, deposit.radiusA, deposit.radiusB)
                ), true); // Broadcast teleport to admins
            } else {
                // Same cell-count report as executeLocate. No teleport happens when nothing is
                // found.
                int totalCells = (2 * maxRadiusCells + 1) * (2 * maxRadiusCells + 1);
                source.m_81352_(net.minecraft.network.chat.Component.m_237113_(String.format("No %s found within %d blocks (%d cells searched).", filterName, searchedBlocks, totalCells)));
            }
        }, level.m_7654_());

        // Returns 1 as soon as the search is queued. The teleport and its message follow
        // asynchronously.
        return 1;
    }
}
