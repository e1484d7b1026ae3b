/*
 * Gives a CNPC that uses combo combat a chance to dodge incoming damage on the server by
 * overwriting its velocity. onIncomingDamage applies the gates and the chance roll,
 * decideDirection picks a direction from the attacker's distance, and applyDodge turns that
 * direction into a push. The cooldown is kept in the NPC's existing NpcComboDriver, so an NPC
 * without a driver has no cooldown between dodges.
 */
package com.elrorio.combat;

import com.elrorio.ElroRioConfig;
import com.elrorio.ElroRioMod;

import java.util.Random;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import noppes.npcs.entity.EntityNPCInterface;

/**
 * NPC 闪避。
 *
 * <p>当 NPC 受到攻击时，按配置概率触发一次闪避：
 * <ul>
 *   <li>概率抽中后，按攻击者距离决定方向——
 *       <ul>
 *         <li>距离 &gt; close_range（远）：固定前闪</li>
 *         <li>距离 ≤ close_range（近）：50% 后闪 / 25% 左翼闪 / 25% 右翼闪（随机）</li>
 *       </ul>
 *   </li>
 *   <li>水平方向为对应方位，并向上轻微弹起；
 *       可用 {@link ElroRioConfig#DODGE_CANCELS_DAMAGE} 让本次伤害被取消。</li>
 *   <li>闪避触发后置 20 tick（1 秒）冷却。</li>
 * </ul>
 */
public final class NpcDodgeHandler {

    private static final Random RNG = new Random();
    /** 闪避水平冲量强度（方块/tick）。 */
    private static final double DODGE_STRENGTH = 0.55D;
    /** 触发后的冷却时间，单位 tick。 */
    private static final int DODGE_COOLDOWN_TICKS = 20;

    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!ElroRioConfig.DODGE_ENABLED.get()) {
            return;
        }
        if (!(event.getEntity() instanceof EntityNPCInterface npc)) {
            return;
        }
        if (npc.level() == null || npc.level().isClientSide) {
            return;
        }
        if (!npc.isAlive()) {
            return;
        }
        if (!NpcCombatManager.shouldUseSofCombat(npc)) {
            return;
        }
        // Any exception below is logged at debug level and swallowed, and the damage then goes
        // through uncancelled; a push that was already applied is kept.
        try {
            NpcComboDriver driver = NpcCombatManager.getExistingDriver(npc);
            // 冷却中：本次不闪避
            if (driver != null && driver.isDodgeCoolingDown()) {
                return;
            }

            int chance = ElroRioConfig.DODGE_CHANCE.get();
            // nextInt(100) yields 0..99, so a chance of 30 dodges on rolls 0..29. A chance of 0
            // never dodges, and 100 or more always does.
            if (RNG.nextInt(100) >= chance) {
                return;
            }

            // Damage with no causing entity, such as a fall, gives nothing to dodge relative to,
            // so it is not dodged; the chance roll has already been spent.
            Entity attacker = event.getSource().getEntity();
            if (attacker == null) {
                return;
            }

            DodgeDirection dir = decideDirection(npc, attacker);
            applyDodge(npc, attacker, dir);
            // The cooldown is set only when a driver already exists, and its length is 20 ticks.
            if (driver != null) {
                driver.markDodged(DODGE_COOLDOWN_TICKS);
            }
            ElroRioMod.LOGGER.debug("NPC 闪避成功，方向={} 攻击者距离={}", dir, String.format("%.2f", Math.sqrt(npc.distanceToSqr(attacker))));

            // 配置允许则取消本次伤害
            if (ElroRioConfig.DODGE_CANCELS_DAMAGE.get()) {
                event.setCanceled(true);
            }
        } catch (Throwable t) {
            ElroRioMod.LOGGER.debug("闪避判定失败", t);
        }
    }

    /** 按远近距离决定闪避方向。 */
    private static DodgeDirection decideDirection(EntityNPCInterface npc, Entity attacker) {
        double closeRange = ElroRioConfig.DODGE_CLOSE_RANGE.get();
        double distSq = npc.distanceToSqr(attacker);
        // Squared distances avoid a square root. With close_range 4 the limit is 16, so an
        // attacker 5 blocks away (25) gets FORWARD and one 3 blocks away (9) gets the random
        // split.
        if (distSq > closeRange * closeRange) {
            // 远距离：只前闪过去
            return DodgeDirection.FORWARD;
        }
        // 近距离：50% 后闪，25% 左翼闪，25% 右翼闪
        int roll = RNG.nextInt(100);
        if (roll < 50) {
            return DodgeDirection.BACKWARD;
        } else if (roll < 75) {
            return DodgeDirection.LEFT;
        } else {
            return DodgeDirection.RIGHT;
        }
    }

    /**
     * 沿所选方向施加水平冲量 + 轻微上抬。
     *
     * <p>方位定义（相对攻击者 → NPC 的水平方向向量 {@code away}）：
     * <ul>
     *   <li>FORWARD：朝 -away 方向，即向攻击者方向闪</li>
     *   <li>BACKWARD：朝 away 方向，即远离攻击者后闪</li>
     *   <li>LEFT：away 顺时针 90° 方向</li>
     *   <li>RIGHT：away 逆时针 90° 方向</li>
     * </ul>
     */
    private static void applyDodge(EntityNPCInterface npc, Entity attacker, DodgeDirection dir) {
        // 攻击者 → NPC 的水平方向；两者重合时取 +X 方向
        Vec3 away = npc.position().subtract(attacker.position());
        away = new Vec3(away.x, 0, away.z);
        // A squared length under 0.0001 means the two are less than 0.01 blocks apart
        // horizontally, which is too short to normalize.
        if (away.lengthSqr() < 1.0E-4D) {
            away = new Vec3(1, 0, 0);
        }
        away = away.normalize();

        Vec3 forward = switch (dir) {
            case FORWARD -> away.reverse();  // 朝攻击者方向冲过去
            case BACKWARD -> away;            // 朝远离攻击者方向后闪
            case LEFT -> new Vec3(-away.z, 0, away.x);   // 顺时针 90°
            case RIGHT -> new Vec3(away.z, 0, -away.x);  // 逆时针 90°
        };

        // Each direction has unit length, so the horizontal speed is 0.55 and 0.15 is added
        // upward. For example, BACKWARD with away (1,0,0) gives (0.55, 0.15, 0).
        Vec3 move = forward.scale(DODGE_STRENGTH).add(0.0D, 0.15D, 0.0D);
        npc.setDeltaMovement(move);
        // hurtMarked makes the server send the new velocity to clients; without it, clients may
        // not show the dodge.
        npc.hurtMarked = true;
    }

    /** 闪避方向枚举。 */
    public enum DodgeDirection {
        FORWARD("forward"), BACKWARD("backward"), LEFT("left"), RIGHT("right");

        private final String animSuffix;

        DodgeDirection(String animSuffix) {
            this.animSuffix = animSuffix;
        }

        /** 方向对应的动画名后缀。 */
        public String animSuffix() {
            return animSuffix;
        }
    }
}
