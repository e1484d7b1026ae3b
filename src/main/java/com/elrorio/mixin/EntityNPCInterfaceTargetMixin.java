/*
 * Cancels setTarget(null) on a CNPC when it uses combo combat and its current living target is
 * within twice the aggro range, so the NPC keeps that target. A non-null target always passes
 * through, and an exception lets the clear go ahead. The first block on each NPC is logged at info
 * level.
 */
package com.elrorio.mixin;

import com.elrorio.ElroRioConfig;
import com.elrorio.ElroRioMod;
import com.elrorio.combat.NpcCombatManager;

import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 阻止 NPC 的仇恨目标被清除：
 * NPC 使用战魂战斗且当前目标仍存活并位于 aggroRange 2 倍范围内时，取消 setTarget(null)。
 */
@Mixin(EntityNPCInterface.class)
public abstract class EntityNPCInterfaceTargetMixin {

    /**
     * This flag is merged into each NPC as an instance field, so the one-time log happens once per
     * NPC object rather than once globally.
     */
    private boolean elrorio$loggedBlock;

    @Inject(method = "setTarget", at = @At("HEAD"), cancellable = true)
    private void elrorio$preventTargetClear(LivingEntity newTarget, CallbackInfo ci) {
        if (newTarget != null) {
            return; // 放行正常设置目标
        }
        try {
            EntityNPCInterface npc = (EntityNPCInterface) (Object) this;
            if (npc.level() == null || npc.level().isClientSide) {
                return;
            }
            if (!ElroRioConfig.DISABLE_CNPC_DEFAULT_COMBAT.get()) {
                return;
            }
            if (!npc.isAlive() || npc.isKilled()) {
                return;
            }
            LivingEntity current = npc.getTarget();
            if (current == null || !current.isAlive()) {
                return; // 无目标可保持
            }
            if (!NpcCombatManager.shouldUseSofCombat(npc)) {
                return;
            }
            // 宽容差：aggroRange 的 2 倍
            double tolerance = npc.stats.aggroRange * 2.0D;
            double distSq = npc.distanceToSqr(current);
            if (distSq > tolerance * tolerance) {
                return;
            }
            // 阻止清除目标
            ci.cancel();
            // The flag is set before logging, so later blocks on this NPC do not log again.
            if (!elrorio$loggedBlock) {
                elrorio$loggedBlock = true;
                ElroRioMod.LOGGER.info("已阻止 NPC 仇恨丢失（首次记录）：目标={} 距离={} aggroRange={}",
                        current.getName().getString(),
                        String.format("%.2f", Math.sqrt(distSq)),
                        npc.stats.aggroRange);
            }
        } catch (Throwable ignored) {
            // 不崩溃
        }
    }
}
