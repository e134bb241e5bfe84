// Stand-in for Minecraft's ChatFormatting (not the real game): text colours and formats with their § codes.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public enum ChatFormatting {
    DARK_GRAY('8', 0x555555),
    GRAY('7', 0xAAAAAA),
    GREEN('a', 0x55FF55),
    AQUA('b', 0x55FFFF),
    GOLD('6', 0xFFAA00),
    YELLOW('e', 0xFFFF55),
    ITALIC('o', -1);

    private static final char PREFIX_CODE = '\u00a7';

    private final char code;
    private final int color;

    ChatFormatting(char code, int color) {
        this.code = code;
        this.color = color;
    }

    public boolean isColor() {
        return color >= 0;
    }

    // Removes every § and the character after it.
    @Nullable
    public static String stripFormatting(@Nullable String text) {
        if (text == null) {
            return null;
        }
        // Drops § and the next character whatever it is, while Minecraft strips § only when a
        // valid format code follows.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == PREFIX_CODE) {
                i++;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "" + PREFIX_CODE + code;
    }
}
