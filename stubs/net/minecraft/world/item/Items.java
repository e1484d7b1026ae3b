// Stand-in for Minecraft's Items: the few vanilla items the example and tests hand to NPCs.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item IRON_SWORD = new Item(ResourceLocation.withDefaultNamespace("iron_sword"));
    public static final Item IRON_AXE = new Item(ResourceLocation.withDefaultNamespace("iron_axe"));
    public static final Item IRON_PICKAXE = new Item(ResourceLocation.withDefaultNamespace("iron_pickaxe"));
}
