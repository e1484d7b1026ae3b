// Stand-in for Minecraft's Item: an id and the item tags that data packs bind to it.
package net.minecraft.world.item;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Item {
    private final ResourceLocation id;
    private final Set<TagKey<Item>> tags = new HashSet<>();

    public Item(ResourceLocation id) { this.id = id; }

    public void addTag(TagKey<Item> tag) { tags.add(tag); }

    public boolean is(TagKey<Item> tag) { return tags.contains(tag); }

    @Override
    public String toString() { return id.toString(); }
}
