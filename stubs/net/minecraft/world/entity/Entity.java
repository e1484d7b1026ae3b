// Stand-in for Minecraft's Entity: id, level, position, motion, tick count; Spark Core injects
// getAbilitySystemComponent() here and ticks the entity's animation and abilities with it.
package net.minecraft.world.entity;

import cn.solarmoon.spark_core.animation.IEntityAnimatable;
import cn.solarmoon.spark_core.gas.AbilitySystemComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static int nextId;
    private final int id = ++nextId;
    private final EntityType<?> type;
    private final Level level;
    private Vec3 position = Vec3.ZERO;
    /**
     * This motion is only stored: tick() never adds it to the position, so motion such as
     * knockback moves nothing here, unlike Minecraft, where living entities travel by it each
     * tick.
     */
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed;
    private AbilitySystemComponent abilitySystemComponent;
    public int tickCount;
    public int invulnerableTime;
    public boolean hurtMarked;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public Level level() { return level; }

    public int getId() { return id; }

    /**
     * Minecraft gives the custom name or the entity type's name; this stub gives the class name
     * and id.
     */
    public Component getName() { return Component.literal(getClass().getSimpleName() + "#" + id); }

    public Vec3 position() { return position; }

    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }

    public double distanceToSqr(Entity other) { return position.distanceToSqr(other.position); }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }

    public float getBbWidth() { return type.width(); }

    public boolean isAlive() { return !removed; }

    public boolean isRemoved() { return removed; }

    public void setRemoved() { removed = true; }

    public AbilitySystemComponent getAbilitySystemComponent() {
        if (abilitySystemComponent == null) abilitySystemComponent = new AbilitySystemComponent(this);
        return abilitySystemComponent;
    }

    public void tick() {
        tickCount++;
        if (invulnerableTime > 0) invulnerableTime--;
        if (this instanceof IEntityAnimatable<?> animatable) animatable.getAnimController().tick();
        if (abilitySystemComponent != null) abilitySystemComponent.tick();
    }
}
