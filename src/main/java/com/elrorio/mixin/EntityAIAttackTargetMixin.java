package com.elrorio.mixin;

import com.elrorio.combat.NpcCombatManager;
import com.elrorio.combat.NpcComboDriver;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;

import noppes.npcs.ai.EntityAIAttackTarget;
import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * 阻止 CNPC 原生攻击，将动画和伤害全部交给 spark-core 战斗系统。
 * <p>
 * 通过 {@code @Redirect} 从 {@code EntityAIAttackTarget.tick()} 中拦截两个关键调用点：
 * <ol>
 *   <li>{@code EntityNPCInterface.swing()} —— 臂摆动动画所在的位置。
 *       我们阻止它，并通过 NpcComboDriver.tryAttackNow() 触发 spark-core ability。</li>
 *   <li>{@code EntityNPCInterface.doHurtTarget(Entity)} —— CNPC 实际应用伤害的位置。
 *       我们阻止它，并将伤害调度到 NpcComboDriver。</li>
 * </ol>
 */
@Mixin(EntityAIAttackTarget.class)
public abstract class EntityAIAttackTargetMixin {

    @Unique
    private boolean elrorio$handledBySof;

    @Unique
    private NpcComboDriver elrorio$driver;

    /**
     * 阻止 CNPC 的原生摆动动画，改为让 NpcComboDriver 发起攻击；
     * 不适用或出错时回退到原生摆动。
     */
    @Redirect(method = "tick", at = @At(value = "INVOKE", target = "Lnoppes/npcs/entity/EntityNPCInterface;swing(Lnet/minecraft/world/InteractionHand;)V"))
    private void elrorio$onSwing(EntityNPCInterface npc, InteractionHand hand) {
        elrorio$handledBySof = false;
        try {
            if (!NpcCombatManager.shouldUseSofCombat(npc)) {
                npc.swing(hand);
                return;
            }
            NpcComboDriver driver = NpcCombatManager.getOrCreateDriver(npc);
            if (driver == null) {
                npc.swing(hand);
                return;
            }
            driver.tryAttackNow(NpcCombatManager.computeAnimSpeed(npc));
            elrorio$handledBySof = true;
            elrorio$driver = driver;
        } catch (Throwable t) {
            elrorio$handledBySof = false;
            npc.swing(hand);
        }
    }

    /**
     * 阻止 CNPC 的伤害调用。
     * 本次攻击已由 NpcComboDriver 接管时，不在此处应用伤害，
     * 而是将目标调度进 NpcComboDriver。
     * <p>
     * 未接管时相当于 {@code npc.doHurtTarget(target)}——
     * 由 CNPC 应用其默认的近战伤害。
     */
    @Redirect(method = "tick", at = @At(value = "INVOKE", target = "Lnoppes/npcs/entity/EntityNPCInterface;doHurtTarget(Lnet/minecraft/world/entity/Entity;)Z"))
    private boolean elrorio$onDoHurtTarget(EntityNPCInterface npc, Entity target) {
        NpcComboDriver driver = elrorio$driver;
        boolean handled = elrorio$handledBySof;
        elrorio$handledBySof = false;
        elrorio$driver = null;
        if (handled && driver != null) {
            // 不立即调用 doHurtTarget——将其调度给 NpcComboDriver
            driver.scheduleDamage(target);
            // 返回 true，视为本次攻击成功
            return true;
        }
        // 未处理——触发原始 CNPC 原生近战攻击
        return npc.doHurtTarget(target);
    }
}
