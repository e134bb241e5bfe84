// Stand-in for Forge's TradeWithVillagerEvent (not the real Forge): a player took a villager trade's result.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;

public class TradeWithVillagerEvent extends PlayerEvent {
    private final AbstractVillager abstractVillager;

    public TradeWithVillagerEvent(Player player, AbstractVillager abstractVillager) {
        super(player);
        this.abstractVillager = abstractVillager;
    }

    public AbstractVillager getAbstractVillager() {
        return abstractVillager;
    }
}
