// Stand-in for Minecraft's GuiGraphics (not the real game): records what is drawn (fills, text, blits, items, tooltips) in screen coordinates.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class GuiGraphics {
    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    /** Visible text (§ codes removed) at its top-left corner, drawn at the given scale. */
    public record Text(String text, float x, float y, int color, float scale) {
    }

    /** A texture drawn; {@code found} tells whether the texture is among the resources. */
    public record Blit(ResourceLocation texture, int x, int y, int width, int height, float alpha, boolean found) {
    }

    public record Item(ItemStack stack, int x, int y) {
    }

    public record Tooltip(List<String> lines, int x, int y) {
    }

    private final PoseStack pose = new PoseStack();
    private final List<Fill> fills = new ArrayList<>();
    private final List<Text> texts = new ArrayList<>();
    private final List<Blit> blits = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();
    private final List<Tooltip> tooltips = new ArrayList<>();

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(Math.round(pose.x(Math.min(x1, x2))), Math.round(pose.y(Math.min(y1, y2))),
                Math.round(pose.x(Math.max(x1, x2))), Math.round(pose.y(Math.max(y1, y2))), color));
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        texts.add(new Text(ChatFormatting.stripFormatting(text.getString()), pose.x(x), pose.y(y), color, pose.scale()));
        return x + font.m_92852_(text) + (shadow ? 1 : 0);
    }

    public int m_280056_(Font font, @Nullable String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        texts.add(new Text(ChatFormatting.stripFormatting(text), pose.x(x), pose.y(y), color, pose.scale()));
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    /**
     * Only records the call: u, v and the texture size are ignored and the texture is looked up as
     * a classpath file, while Minecraft binds it through the texture manager and draws it.
     */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        boolean found = GuiGraphics.class.getClassLoader().getResource("assets/" + texture.m_135827_() + "/" + texture.m_135815_()) != null;
        blits.add(new Blit(texture, Math.round(pose.x(x)), Math.round(pose.y(y)), width, height, RenderSystem.drawAlpha(), found));
    }

    public void renderItem(ItemStack stack, int x, int y) {
        items.add(new Item(stack, Math.round(pose.x(x)), Math.round(pose.y(y))));
    }

    /**
     * Records the lines only; the font and image are ignored, while Minecraft also draws an image
     * tooltip component.
     */
    public void m_280677_(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y) {
        tooltips.add(new Tooltip(lines.stream().map(c -> ChatFormatting.stripFormatting(c.getString())).toList(), x, y));
    }

    public List<Fill> fills() {
        return fills;
    }

    public List<Text> texts() {
        return texts;
    }

    public List<Blit> blits() {
        return blits;
    }

    public List<Item> items() {
        return items;
    }

    public List<Tooltip> tooltips() {
        return tooltips;
    }
}
