// Stand-in for Minecraft's HoverEvent (not the real game): what hovering a chat text shows.
package net.minecraft.network.chat;

import org.jetbrains.annotations.Nullable;

public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public Action<?> getAction() {
        return action;
    }

    @Nullable
    public <T> T getValue(Action<T> wanted) {
        return action == wanted ? wanted.cast(value) : null;
    }

    public static class Action<T> {
        /**
         * Only show_text exists here; Minecraft also defines show_item and show_entity.
         */
        public static final Action<Component> f_130831_ = new Action<>("show_text", Component.class);

        private final String name;
        private final Class<T> type;

        private Action(String name, Class<T> type) {
            this.name = name;
            this.type = type;
        }

        T cast(Object value) {
            return type.cast(value);
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "<action " + name + ">";
        }
    }
}
