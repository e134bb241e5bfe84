// Stand-in for Minecraft's Style (not the real game): immutable colour, format and click/hover events of a text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

public class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    @Nullable
    private final ChatFormatting color;
    @Nullable
    private final Boolean bold;
    @Nullable
    private final Boolean italic;
    @Nullable
    private final Boolean underlined;
    @Nullable
    private final ClickEvent clickEvent;
    @Nullable
    private final HoverEvent hoverEvent;

    private Style(@Nullable ChatFormatting color, @Nullable Boolean bold, @Nullable Boolean italic,
                  @Nullable Boolean underlined, @Nullable ClickEvent clickEvent, @Nullable HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public boolean m_131154_() {
        return bold == Boolean.TRUE;
    }

    public Style m_131140_(@Nullable ChatFormatting color) {
        return new Style(color != null && color.isColor() ? color : null, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public Style m_131136_(@Nullable Boolean bold) {
        return new Style(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public Style m_131162_(@Nullable Boolean underlined) {
        return new Style(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public Style m_131142_(@Nullable ClickEvent clickEvent) {
        return new Style(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public Style m_131144_(@Nullable HoverEvent hoverEvent) {
        return new Style(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    // Applies one ChatFormatting: a colour replaces the colour, a format switches itself on.
    Style applyFormat(ChatFormatting format) {
        if (format.isColor()) {
            return m_131140_(format);
        }
        if (format == ChatFormatting.ITALIC) {
            return new Style(color, bold, true, underlined, clickEvent, hoverEvent);
        }
        // Reset and non-italic formats come back unchanged here; Minecraft switches bold,
        // underline and the rest on, and reset gives the empty style.
        return this;
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", clickEvent=" + clickEvent + ", hoverEvent=" + hoverEvent + "}";
    }
}
