// Stand-in for Minecraft's FormattedText (not the real game): text that can be measured and drawn.
package net.minecraft.network.chat;

public interface FormattedText {
}
