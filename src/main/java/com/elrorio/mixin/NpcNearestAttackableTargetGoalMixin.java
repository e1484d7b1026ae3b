/*
 * Keeps a custom NPC attacking its current target while the combo combat system drives it. Both
 * injections, at the start of the goal's continue check and its stop method, ask one shared check.
 * When it says keep, the continue check is forced to true and stop is cancelled, so the target is
 * neither dropped nor searched for again. Otherwise the goal's own logic runs unchanged.
 */
package com.elrorio.mixin;

import com.elrorio.ElroRioConfig;
import com.elrorio.combat.NpcCombatManager;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;

import noppes.npcs.ai.target.NpcNearestAttackableTargetGoal;
import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 阻止 CNPC 在 NPC 仍与现有目标进行战斗时重新搜索或清除仇恨目标。
 */
@Mixin(NpcNearestAttackableTargetGoal.class)
public abstract class NpcNearestAttackableTargetGoalMixin extends NearestAttackableTargetGoal<LivingEntity> {

    private NpcNearestAttackableTargetGoalMixin(Mob mob, Class<LivingEntity> type, boolean mustSee) {
        super(mob, type, mustSee);
    }

    @Inject(method = "canContinueToUse", at = @At("HEAD"), cancellable = true, remap = false)
    private void elrorio$keepTarget(CallbackInfoReturnable<Boolean> cir) {
        if (!elrorio$shouldKeepAggro()) {
            return;
        }
        cir.setReturnValue(true);
    }

    @Inject(method = "stop", at = @At("HEAD"), cancellable = true, remap = false)
    private void elrorio$dontClearTarget(CallbackInfo ci) {
        if (!elrorio$shouldKeepAggro()) {
            return;
        }
        ci.cancel();
    }

    /**
     * True only on the server, with the config flag on, the NPC alive and not killed, a living
     * target, combo combat in use, and the target within range. Any exception gives false, so the
     * default targeting takes over.
     */
    private boolean elrorio$shouldKeepAggro() {
        try {
            if (!(mob instanceof EntityNPCInterface npc)) {
                return false;
            }
            if (npc.level() == null || npc.level().isClientSide) {
                return false;
            }
            if (!ElroRioConfig.DISABLE_CNPC_DEFAULT_COMBAT.get()) {
                return false;
            }
            if (!npc.isAlive() || npc.isKilled()) {
                return false;
            }

            LivingEntity target = npc.getTarget();
            if (target == null || !target.isAlive()) {
                return false;
            }
            if (!NpcCombatManager.shouldUseSofCombat(npc)) {
                return false;
            }

            // 宽容差：aggroRange 的 2 倍
            double tolerance = npc.stats.aggroRange * 2.0D;
            // Compares squared distances, so no square root is needed. For example, aggroRange 16
            // gives a tolerance of 32, and the target is kept while its squared distance is at
            // most 1024.
            return npc.distanceToSqr(target) <= tolerance * tolerance;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
