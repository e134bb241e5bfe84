/*
 * Checks what the mod puts into Forge's registries and into its creative tab once TestHost has
 * booted the mod, before any world starts. modEntries counts the entries of a registry whose key
 * matches the mod id. Because the counts are exact, adding or removing an entry means changing the
 * numbers here as well.
 */
package com.valtatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtatro.registry.ModCreativeTabs;
import com.valtatro.registry.ModItems;

import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BootTest {
    @BeforeAll
    static void boot() {
        // boot builds the server without starting it, so these checks need no world and no player.
        TestHost.boot();
    }

    private static long modEntries(IForgeRegistry<?> registry) {
        // The raw cast to IForgeRegistry<Object> lets getKey accept values of the wildcard type;
        // the string m_135827_ gives for each key is compared with MOD_ID.
        return StreamSupport.stream(registry.spliterator(), false)
                .filter(v -> Valtatro.MOD_ID.equals(((IForgeRegistry<Object>) registry).getKey(v).m_135827_())).count();
    }

    @Test
    void registriesHoldTheModsEntries() {
        assertEquals(2, modEntries(ForgeRegistries.BLOCKS));
        assertEquals(18, modEntries(ForgeRegistries.ITEMS));
        assertEquals(2, modEntries(ForgeRegistries.BLOCK_ENTITY_TYPES));
        assertEquals(2, modEntries(ForgeRegistries.MENU_TYPES));
        assertEquals(2, modEntries(ForgeRegistries.FEATURES));
        assertEquals(1, modEntries(ForgeRegistries.POI_TYPES));
        assertEquals(1, modEntries(ForgeRegistries.VILLAGER_PROFESSIONS));
        assertTrue(ForgeRegistries.BLOCKS.getKey(com.valtatro.registry.ModBlocks.MINERAL_TESTER.get()).toString().equals("valtatro:mineral_tester"));
    }

    @Test
    void creativeTabShowsTheEighteenItems() {
        List<ItemStack> shown = ModCreativeTabs.VALTATRO_TAB.get().getDisplayItems();
        assertEquals(18, shown.size());
        // Counting distinct items as well as stacks proves the eighteen stacks are eighteen
        // different items, not one item shown twice.
        assertEquals(18, shown.stream().map(ItemStack::m_41720_).distinct().count());
        assertTrue(shown.stream().allMatch(s -> "valtatro".equals(ForgeRegistries.ITEMS.getKey(s.m_41720_()).m_135827_())));
        assertEquals(ModItems.SOIL_SAMPLE_COLLECTOR.get(), ModCreativeTabs.VALTATRO_TAB.get().getIconItem().m_41720_());
        assertEquals("valtatro:valtatro_tab", BuiltInRegistries.CREATIVE_MODE_TAB.m_7981_(ModCreativeTabs.VALTATRO_TAB.get()).toString());
    }
}
