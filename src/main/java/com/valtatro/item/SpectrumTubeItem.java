/*
 * Defines test-tube items, each carrying an element id, chemical symbol and colour that are fixed
 * at construction and exposed through getters. The tooltip shows the element id as formatted by
 * OreDepositManager.formatOreName, plus a hint about the tester's sockets.
 */
package com.valtatro.item;

import com.valtatro.worldgen.OreDepositManager;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Spectrum test tubes for Mineral Tester.
 */
public class SpectrumTubeItem extends Item {
    /**
     * These fields are final and set only in the constructor, so every stack of one tube item
     * shares the same element, symbol and colour.
     */
    private final String elementId;
    private final String chemicalSymbol;
    private final int spectralColor;

    public SpectrumTubeItem(String elementId, String chemicalSymbol, int spectralColor, Item.Properties properties) {
        super(properties);
        this.elementId = elementId;
        this.chemicalSymbol = chemicalSymbol;
        this.spectralColor = spectralColor;
    }

    public String getElementId() {
        return elementId;
    }

    public String getChemicalSymbol() {
        return chemicalSymbol;
    }

    public int getSpectralColor() {
        return spectralColor;
    }

    public String getFormattedName() {
        // The name is formatted again on each call rather than cached.
        return OreDepositManager.formatOreName(elementId);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("§7Spectral Projection: §e" + getFormattedName()));
        tooltip.add(Component.m_237113_("§8Insert into Mineral Tester socket (CH.1 - CH.3)"));
    }
}
