/*
 * Makes CNPC's target-clearing AI goal report that it cannot start while the NPC uses combo combat
 * and its living target is within twice its aggro range, so the goal does not run. In any other
 * case, and whenever an exception is thrown, canUse() runs normally.
 */
package com.elrorio.mixin;

import com.elrorio.ElroRioConfig;
import com.elrorio.combat.NpcCombatManager;

import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.ai.target.EntityAIClearTarget;
import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 通过拦截 CNPC 的清除目标 AI 来阻止 NPC 遗忘目标，
 * 在目标仍在有效距离内时。
 */
@Mixin(EntityAIClearTarget.class)
public abstract class EntityAIClearTargetMixin {

    @Shadow
    private EntityNPCInterface npc;

    /**
     * Setting a return value on this cancellable callback also skips the original canUse body.
     */
    @Inject(method = "canUse", at = @At("HEAD"), cancellable = true, remap = false)
    private void elrorio$keepAggro(CallbackInfoReturnable<Boolean> cir) {
        try {
            EntityNPCInterface theNpc = this.npc;
            if (theNpc == null || theNpc.level() == null || theNpc.level().isClientSide) {
                return;
            }
            if (!ElroRioConfig.DISABLE_CNPC_DEFAULT_COMBAT.get()) {
                return;
            }
            if (!theNpc.isAlive() || theNpc.isKilled()) {
                return;
            }

            // 仅在目标仍存在且在宽容差范围内时阻止遗忘
            LivingEntity target = theNpc.getTarget();
            if (target == null || !target.isAlive()) {
                return;
            }

            if (!NpcCombatManager.shouldUseSofCombat(theNpc)) {
                return;
            }

            // 宽容差：aggroRange 的 2 倍
            double tolerance = theNpc.stats.aggroRange * 2.0D;
            double distSq = theNpc.distanceToSqr(target);
            if (distSq > tolerance * tolerance) {
                return;
            }

            // 阻止遗忘
            cir.setReturnValue(false);
        } catch (Throwable ignored) {
            // 不崩溃
        }
    }
}
