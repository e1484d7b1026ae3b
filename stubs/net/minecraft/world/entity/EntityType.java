// Stand-in for Minecraft's EntityType: here only the entity's bounding-box width.
package net.minecraft.world.entity;

public record EntityType<T extends Entity>(float width) {}
