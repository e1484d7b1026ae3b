/*
 * Cancels CNPC's CombatHandler.reset() at its start when the NPC uses combo combat and its living
 * target is still within twice its aggro range, so that call does nothing. In every other case
 * reset() runs as usual, and it also runs as usual when an exception is thrown before the cancel.
 */
package com.elrorio.mixin;

import com.elrorio.ElroRioConfig;
import com.elrorio.ElroRioMod;
import com.elrorio.combat.NpcCombatManager;
import com.elrorio.combat.NpcComboDriver;

import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.ai.CombatHandler;
import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 阻止 CombatHandler.reset() 在 NPC 战斗中丢失仇恨。
 *
 * <p>NPC 使用战魂战斗、且目标仍存活并位于 aggroRange 2 倍范围内时，拦截 reset()。
 */
@Mixin(CombatHandler.class)
public abstract class CombatHandlerMixin {

    /**
     * Gives access to CombatHandler's private npc field, which holds the NPC that the handler
     * belongs to.
     */
    @Shadow
    private EntityNPCInterface npc;

    /**
     * remap = false makes Mixin use the name reset exactly as written.
     */
    @Inject(method = "reset", at = @At("HEAD"), cancellable = true, remap = false)
    private void elrorio$preventAggroLoss(CallbackInfo ci) {
        try {
            EntityNPCInterface theNpc = this.npc;
            if (theNpc == null || theNpc.level() == null || theNpc.level().isClientSide) {
                return;
            }
            // The guard applies only when the config disables CNPC's default combat.
            if (!ElroRioConfig.DISABLE_CNPC_DEFAULT_COMBAT.get()) {
                return;
            }
            if (!theNpc.isAlive() || theNpc.isKilled()) {
                return;
            }

            // 仅在仍有存活目标时阻止重置
            LivingEntity target = theNpc.getTarget();
            if (target == null || !target.isAlive()) {
                return;
            }

            if (!NpcCombatManager.shouldUseSofCombat(theNpc)) {
                return;
            }

            // 较宽的容差：aggroRange 的 2 倍
            double tolerance = theNpc.stats.aggroRange * 2.0D;
            double distSq = theNpc.distanceToSqr(target);
            if (distSq > tolerance * tolerance) {
                return;
            }

            // 阻止仇恨丢失
            ci.cancel();

            // The driver is read only for the log line; when there is none, the combo flag is
            // logged as false.
            NpcComboDriver driver = NpcCombatManager.getExistingDriver(theNpc);
            ElroRioMod.LOGGER.debug(
                    "阻止仇恨丢失：目标={} 距离={} aggroRange={} 连段中={}",
                    target.getName().getString(),
                    String.format("%.2f", Math.sqrt(distSq)),
                    theNpc.stats.aggroRange,
                    driver != null && driver.isInSkillAnimation()
            );
        } catch (Throwable ignored) {
            // 不崩溃
        }
    }
}
