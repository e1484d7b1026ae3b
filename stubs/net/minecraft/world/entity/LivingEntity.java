// Stand-in for Minecraft's LivingEntity: health, hands, swinging, and hurt() with NeoForge's
// LivingIncomingDamageEvent and Minecraft's invulnerability rule; dies at 0 health and leaves the level 20 ticks later.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public class LivingEntity extends Entity {
    private float health = 20.0F;
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    public int hurtTime;
    public int deathTime;
    /** Protected in Minecraft; public through the mod's META-INF/accesstransformer.cfg. */
    public float lastHurt;
    public boolean swinging;

    public LivingEntity(EntityType<?> type, Level level) { super(type, level); }

    public float getHealth() { return health; }

    /**
     * Health is clamped only at zero; Minecraft also caps it at the entity's maximum health, which
     * this stub lacks.
     */
    public void setHealth(float health) { this.health = Math.max(0.0F, health); }

    @Override
    public boolean isAlive() { return super.isAlive() && health > 0.0F; }

    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack; else offHand = stack;
    }

    /**
     * This only sets the flag, and nothing here clears it; Minecraft also records the hand and
     * counts the swing down over several ticks.
     */
    public void swing(InteractionHand hand) { swinging = true; }

    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || !isAlive()) return false;
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount)).isCanceled()) return false;
        if (invulnerableTime > 10 && amount <= lastHurt) return false;
        // The amount reaches health unreduced; Minecraft first lowers it for armor, effects and
        // absorption.
        float dealt = invulnerableTime > 10 ? amount - lastHurt : amount;
        lastHurt = amount;
        invulnerableTime = 20;
        hurtTime = 10;
        setHealth(health - dealt);
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        if (!isAlive() && ++deathTime >= 20) level().removeEntity(this);
    }
}
