// Stand-in for Minecraft's MenuProvider (not the real game): a menu constructor with a screen title.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public interface MenuProvider extends MenuConstructor {
    Component m_5446_();
}
