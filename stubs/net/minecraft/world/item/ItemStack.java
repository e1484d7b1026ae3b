// Stand-in for Minecraft's ItemStack: an item (or nothing) held in a hand.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);
    private final Item item;

    public ItemStack(Item item) { this.item = item; }

    /**
     * Only a null item is empty here; Minecraft also treats air and a zero count as empty.
     */
    public boolean isEmpty() { return item == null; }

    public boolean is(TagKey<Item> tag) { return item != null && item.is(tag); }
}
