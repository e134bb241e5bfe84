// Stand-in for Minecraft's Font (not the real game): measures text with the default font's glyph advances (bold glyphs one pixel wider).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

public class Font {
    private static final String ADVANCE_2 = "i!.,:;|'";
    private static final String ADVANCE_3 = "l`";
    private static final String ADVANCE_4 = "It[] \"";
    private static final String ADVANCE_5 = "fk<>(){}*";
    private static final String ADVANCE_7 = "@~";

    public int m_92852_(FormattedText text) {
        // A FormattedText that is not a Component measures 0 here; Minecraft measures all.
        return text instanceof Component component ? width(component, false) : 0;
    }

    /** Width of a plain string; § codes switch bold on (l), off (a colour) or back (r). */
    public int width(String text) {
        return width(text, false);
    }

    // A component's own text in its style, then its siblings, which inherit that style.
    private int width(Component component, boolean parentBold) {
        boolean bold = parentBold || component.m_7383_().m_131154_();
        String all = component.getString();
        int siblingChars = component.getSiblings().stream().mapToInt(s -> s.getString().length()).sum();
        int width = width(all.substring(0, all.length() - siblingChars), bold);
        for (Component sibling : component.getSiblings()) width += width(sibling, bold);
        return width;
    }

    private static int width(String text, boolean baseBold) {
        int width = 0;
        boolean bold = baseBold;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(++i));
                if (code == 'l') bold = true;
                else if (code == 'r') bold = baseBold;
                else if (Character.digit(code, 16) >= 0) bold = false;
                continue;
            }
            width += advance(c) + (bold ? 1 : 0);
        }
        return width;
    }

    private static int advance(char c) {
        if (ADVANCE_2.indexOf(c) >= 0) return 2;
        if (ADVANCE_3.indexOf(c) >= 0) return 3;
        if (ADVANCE_4.indexOf(c) >= 0) return 4;
        if (ADVANCE_5.indexOf(c) >= 0) return 5;
        if (ADVANCE_7.indexOf(c) >= 0) return 7;
        return 6;
    }
}
