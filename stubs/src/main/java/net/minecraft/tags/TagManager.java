// Stand-in for Minecraft's TagManager (not the real game): binds the tags of data/<ns>/tags/<registry>/**.json in the given registries.
package net.minecraft.tags;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagManager implements PreparableReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(TagManager.class);
    private final List<MappedRegistry<?>> registries;

    public TagManager(MappedRegistry<?>... registries) {
        this.registries = List.of(registries);
    }

    @Override
    public void reload(ResourceManager resourceManager) {
        for (MappedRegistry<?> registry : registries) load(registry, resourceManager);
    }

    private static <T> void load(MappedRegistry<T> registry, ResourceManager resourceManager) {
        String directory = "tags/" + registry.key().m_135782_().m_135815_() + "/";
        resourceManager.listJson(directory.substring(0, directory.length() - 1)).forEach((file, text) -> {
            String path = file.m_135815_();
            TagKey<T> tag = TagKey.create(registry.key(), new ResourceLocation(file.m_135827_(), path.substring(directory.length(), path.length() - ".json".length())));
            List<Holder<T>> members = new ArrayList<>();
            try {
                for (JsonElement value : JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("values")) {
                    String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                    // An unknown id is only skipped here, whereas in the game a missing required
                    // entry makes the whole tag fail to load.
                    registry.m_203636_(ResourceKey.m_135785_(registry.key(), new ResourceLocation(id))).ifPresentOrElse(members::add,
                            () -> LOGGER.warn("Tag {} lists the unknown entry {}", tag.location(), id));
                }
            } catch (RuntimeException e) {
                LOGGER.error("Couldn't load tag {}", tag.location(), e);
                return;
            }
            // The game combines a tag's files from every pack unless one sets replace, but here
            // only one file per id reaches this point.
            registry.bindTag(tag, members);
        });
    }
}
