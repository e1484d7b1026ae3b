// Stand-in for Spark Core's ModelIndex: identifies a model by type and location, e.g. [entity]minecraft:player.
package cn.solarmoon.spark_core.animation.model;

import net.minecraft.resources.ResourceLocation;

public record ModelIndex(String type, ResourceLocation location) {}
