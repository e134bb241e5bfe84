// Stand-in for Minecraft's Villager (not the real game): a villager that takes a profession at its job site, draws its offers level by level, and trades.
package net.minecraft.world.entity.npc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.TradeWithVillagerEvent;

public class Villager extends AbstractVillager {
    private static final TagKey<PoiType> ACQUIRABLE_JOB_SITE = TagKey.create(Registries.POINT_OF_INTEREST_TYPE, new ResourceLocation("acquirable_job_site"));
    private static final int MAX_LEVEL = 5;
    private final VillagerData villagerData;
    private final List<MerchantOffer> offers = new ArrayList<>();

    public Villager(Level level, VillagerData villagerData) {
        super(level);
        this.villagerData = villagerData;
    }

    public VillagerData m_7141_() {
        return villagerData;
    }

    public List<MerchantOffer> getOffers() {
        return offers;
    }

    /** What its brain does at a job site: without a profession, a point of interest in #acquirable_job_site gives the profession that holds it, and the first trades. */
    public boolean findJobSite(Level level, BlockPos pos) {
        if (villagerData.m_35571_() != null) return false;
        Optional<Holder<PoiType>> poi = PoiType.forState(level.m_8055_(pos));
        if (poi.isEmpty() || !poi.get().m_203656_(ACQUIRABLE_JOB_SITE)) return false;
        for (VillagerProfession profession : BuiltInRegistries.VILLAGER_PROFESSION) {
            if (profession.heldJobSite().test(poi.get())) {
                villagerData.setProfession(profession);
                updateTrades();
                return true;
            }
        }
        return false;
    }

    /** The next level (up to master) and its trades. */
    public void increaseMerchantCareer() {
        if (villagerData.m_35571_() == null || villagerData.getLevel() >= MAX_LEVEL) return;
        villagerData.setLevel(villagerData.getLevel() + 1);
        updateTrades();
    }

    // Two distinct listings of the level drawn at random (all when there are fewer); a listing may give no offer.
    private void updateTrades() {
        Int2ObjectMap<List<VillagerTrades.ItemListing>> trades = VillagerTrades.TRADES.get(villagerData.m_35571_());
        List<VillagerTrades.ItemListing> listings = trades == null ? null : trades.get(villagerData.getLevel());
        if (listings == null) return;
        RandomSource random = m_9236_().m_213780_();
        Set<Integer> chosen = new HashSet<>();
        while (chosen.size() < Math.min(2, listings.size())) {
            chosen.add(listings.size() > 2 ? random.m_188503_(listings.size()) : chosen.size());
        }
        for (int index : chosen) {
            MerchantOffer offer = listings.get(index).m_213663_(this, random);
            if (offer != null) offers.add(offer);
        }
    }

    /** The player pays the offer's cost from its inventory and gets the result; TradeWithVillagerEvent follows. False if it cannot pay or has no free slot. */
    public boolean trade(Player player, MerchantOffer offer) {
        List<ItemStack> slots = player.m_150109_().f_35974_;
        ItemStack cost = offer.getCost();
        int owned = 0;
        int free = -1;
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i).m_150930_(cost.m_41720_())) owned += slots.get(i).m_41613_();
            else if (slots.get(i).m_41619_() && free < 0) free = i;
        }
        if (owned < cost.m_41613_() || free < 0) return false;
        for (int i = 0, left = cost.m_41613_(); left > 0; i++) {
            ItemStack stack = slots.get(i);
            if (!stack.m_150930_(cost.m_41720_())) continue;
            int taken = Math.min(left, stack.m_41613_());
            stack.m_41774_(taken);
            left -= taken;
        }
        slots.set(free, offer.getResult().m_41777_());
        MinecraftForge.EVENT_BUS.post(new TradeWithVillagerEvent(player, this));
        return true;
    }
}
