// Stand-in for Minecraft's PlayerAdvancements (not the real game): one player's progress on each advancement, announced when done.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerAdvancementManager manager;
    private final Map<Advancement, AdvancementProgress> progress = new LinkedHashMap<>();
    private ServerPlayer player;

    public PlayerAdvancements(ServerAdvancementManager manager) {
        this.manager = manager;
    }

    public void setPlayer(ServerPlayer player) {
        this.player = player;
    }

    public synchronized AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, AdvancementProgress::new);
    }

    /** Grants one criterion; true if it was not granted before. Once all are, the advancement is done and announced to the players. */
    public synchronized boolean m_135988_(Advancement advancement, String criterion) {
        AdvancementProgress done = m_135996_(advancement);
        boolean wasDone = done.m_8193_();
        if (!done.grant(criterion)) return false;
        // Rewards are not given and the announceAdvancements rule is not checked, unlike the game.
        if (!wasDone && done.m_8193_() && advancement.announceToChat() && player != null) {
            Component message = Component.m_237110_("chat.type.advancement." + advancement.getFrame(), player.name(),
                    Component.m_237113_("[").m_7220_(advancement.getTitle()).m_7220_(Component.m_237113_("]")));
            for (ServerPlayer target : player.f_8924_.players()) target.m_5661_(message, false);
        }
        return true;
    }
}
