/*
 * Decides whether a server-side custom NPC should be driven by a combo graph, picks that graph
 * from its main-hand weapon's item tags, and keeps one NpcComboDriver per NPC in weak-keyed maps.
 * getOrCreateDriver re-resolves the graph on every call. It replaces the driver when the weapon
 * now maps to another graph, and it moves NPCs whose driver reports itself broken into a set that
 * blocks later rebuilds. clear stops and drops a driver. Alongside this, the class pins the NPC
 * combat reset timer to zero by reflection, rolls configured chances for follow-up attacks and
 * scales animation speed from melee delay.
 */
package com.elrorio.combat;

import cn.solarmoon.spark_core.animation.IEntityAnimatable;
import cn.solarmoon.spark_core.animation.anim.origin.OAnimationSet;
import cn.solarmoon.spark_core.animation.model.ModelIndex;
import cn.solarmoon.spirit_of_fight.combo_graph.ComboGraph;
import cn.solarmoon.spirit_of_fight.combo_graph.ComboGraphManager;

import com.elrorio.ElroRioConfig;
import com.elrorio.ElroRioConstants;
import com.elrorio.ElroRioMod;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import noppes.npcs.ai.CombatHandler;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityNPCInterface;

/**
 * NPC 连段图驱动的管理器：
 * <ul>
 *   <li>判定：{@link #shouldUseSofCombat} / {@link #resolveComboGraphId}</li>
 *   <li>创建（可失败）：{@link #getOrCreateDriver} —— 解析图并构建驱动，
 *       失败只回落返回 null。驱动自判损坏的 NPC 进 {@link #BROKEN} 不再重试。</li>
 *   <li>生命周期：{@link #clear} 清理 NPC 的驱动状态。</li>
 * </ul>
 */
public final class NpcCombatManager {

    private NpcCombatManager() {}

    /**
     * Weak keys let entries disappear once an NPC is no longer referenced elsewhere. The
     * synchronized wrapper guards single get, put and remove calls. Keys are LivingEntity so
     * getExistingDriver and clear can take any living entity.
     */
    private static final Map<LivingEntity, NpcComboDriver> DRIVERS =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** 当前 NPC 正在用的连段图 id；主手武器换图时据此重建驱动 */
    private static final Map<LivingEntity, ResourceLocation> ACTIVE_GRAPH_IDS =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** 已确认会失败的 NPC，不再重复尝试 */
    private static final Set<LivingEntity> BROKEN =
            Collections.newSetFromMap(new WeakHashMap<>());

    // --- 保持战斗意图（战斗中不丢目标） ---
    // CombatHandler.combatResetTimer 是私有字段，通过反射把它钉在 0，不改任何配置。
    private static Field COMBAT_RESET_TIMER_FIELD; // 缓存；null=查不到
    /**
     * Together with COMBAT_RESET_TIMER_FIELD this caches the lookup result. A null field after the
     * lookup means it was not found, and the lookup is not attempted again.
     */
    private static boolean combatTimerLookupDone = false;

    /**
     * 该 NPC 是否应使用连段驱动接管：仅服务端的 EntityCustomNpc，
     * 需实现 IEntityAnimatable 且主手武器命中某个连段图。
     */
    public static boolean shouldUseSofCombat(EntityNPCInterface npc) {
        if (!(npc instanceof EntityCustomNpc)) {
            return false;
        }
        // Drivers exist only on the server; client copies of the NPC keep their normal behaviour.
        if (npc.level() == null || npc.level().isClientSide) {
            return false;
        }
        // 未实现 IEntityAnimatable（mixin 可能失效）时回落原版
        if (!(npc instanceof IEntityAnimatable)) {
            ElroRioMod.LOGGER.warn("NPC {} 未实现 IEntityAnimatable（mixin 可能失效），回落", npc);
            return false;
        }
        // A non-null id also means the animation probe passed, because resolveComboGraphId checks
        // it before returning.
        return resolveComboGraphId(npc) != null;
    }

    public static ResourceLocation resolveComboGraphId(EntityNPCInterface npc) {
        ItemStack weapon = npc.getItemInHand(InteractionHand.MAIN_HAND);
        if (weapon.isEmpty()) {
            ElroRioMod.LOGGER.debug("NPC {} 主手为空", npc);
            return null;
        }

        // Graph ids double as item tag ids: a weapon tagged with a graph's id selects that graph.
        // The first matching tag in map iteration order ends the search, whether or not animation
        // data is ready.
        for (ResourceLocation graphId : ComboGraphManager.INSTANCE.getAllGraphs().keySet()) {
            TagKey<Item> tag = TagKey.create(Registries.ITEM, graphId);
            if (!weapon.is(tag)) {
                continue;
            }
            // 只有战魂动画数据已就绪，才绑定该连段图；否则告警并回落
            if (isSofAnimationDataReady()) {
                return graphId;
            }
            ElroRioMod.LOGGER.warn("连段图 {} 已匹配，但战魂动画数据未就绪（[entity]minecraft:player 下没有 combo 动画）",
                    graphId);
            return null;
        }
        return null;
    }

    /**
     * 探针：战魂对 {@code [entity]minecraft:player} 的动画集是否已就绪。
     */
    private static boolean isSofAnimationDataReady() {
        try {
            ModelIndex playerModel = playerModelIndex();
            OAnimationSet set = OAnimationSet.Companion.getOrEmpty(playerModel);
            // Either first sword combo or first axe combo animation on the player model set counts
            // as ready.
            return set.hasAnimation("sword.default.combo.1") || set.hasAnimation("axe.default.combo.1");
        } catch (Throwable t) {
            // Any error during the lookup counts as not ready, so callers fall back to normal
            // combat instead of failing.
            return false;
        }
    }

    /** 战魂实体动画模型索引（type "entity"，玩家模型）。 */
    public static ModelIndex playerModelIndex() {
        return new ModelIndex(ElroRioConstants.PLAYER_MODEL_TYPE, ElroRioConstants.playerModelLocation());
    }

    /**
     * 获取或创建该 NPC 的驱动。
     *
     * <p>未命中连段图、图缺失或构造失败时返回 null，下次调用再试。
     * 仅当已有 driver 自判 {@link NpcComboDriver#isBroken broken} 时摘除并将 NPC 记入 BROKEN，不再重建。</p>
     */
    public static NpcComboDriver getOrCreateDriver(EntityNPCInterface npc) {
        ResourceLocation graphId = resolveComboGraphId(npc);
        if (graphId == null) {
            return null; // 未命中：不缓存，下次再试
        }

        // 主手换了别的连段图 → 拆旧建新
        ResourceLocation activeId = ACTIVE_GRAPH_IDS.get(npc);
        // A graph change stops and removes the old driver before the BROKEN check, so the stale
        // driver is torn down even for an NPC that is blocked.
        if (activeId != null && !activeId.equals(graphId)) {
            NpcComboDriver old = DRIVERS.remove(npc);
            if (old != null) {
                old.stop();
            }
            ACTIVE_GRAPH_IDS.remove(npc);
        }

        // Checked after resolution: a blocked NPC gets null whatever weapon it holds.
        if (BROKEN.contains(npc)) {
            return null;
        }
        // 只复用"健在"的 driver：driver 自判坏了 → 摘除并标记 BROKEN
        NpcComboDriver driver = DRIVERS.get(npc);
        if (driver != null) {
            // Only the driver's own report puts an NPC into BROKEN; failures elsewhere in this
            // method leave it retryable.
            if (driver.isBroken()) {
                DRIVERS.remove(npc);
                ACTIVE_GRAPH_IDS.remove(npc);
                BROKEN.add(npc);
                return null;
            }
            return driver;
        }

        // Looked up again by id because the graph set can change between this and the resolution
        // above; a missing graph just yields null.
        ComboGraph graph = ComboGraphManager.INSTANCE.getAllGraphs().get(graphId);
        if (graph == null) {
            return null;
        }

        // A constructor failure is not recorded in BROKEN, so the next call tries to build again.
        try {
            driver = new NpcComboDriver(graph.getGraph(), npc);
        } catch (Throwable t) {
            return null;
        }
        // Both maps are written together so the next call with the same graph id reuses this
        // driver instead of rebuilding.
        DRIVERS.put(npc, driver);
        ACTIVE_GRAPH_IDS.put(npc, graphId);
        return driver;
    }

    /** 取已存在的 driver（不创建）。null 表示该 NPC 未由 SOF 驱动。 */
    public static NpcComboDriver getExistingDriver(LivingEntity npc) {
        return DRIVERS.get(npc);
    }

    /** 清理某 NPC 的驱动状态。 */
    public static void clear(LivingEntity npc) {
        NpcComboDriver driver = DRIVERS.remove(npc);
        ACTIVE_GRAPH_IDS.remove(npc);
        if (driver != null) {
            driver.stop();
        }
    }

    /**
     * 维持战斗意图：把 CombatHandler 的战斗重置计时钉在 0，使 NPC 在战斗中不丢目标。
     * <p>条件：仍有存活目标、双方距离在 {@code aggroRange*2} 之内。</p>
     */
    public static void keepCombatAlive(EntityNPCInterface npc) {
        try {
            LivingEntity target = npc.getTarget();
            if (target == null || !target.isAlive()) {
                return;
            }
            // Squared distances avoid a square root. For example, aggroRange 16 gives a tolerance
            // of 32 blocks, compared as 1024 against distanceToSqr.
            double tolerance = npc.stats.aggroRange * 2.0D;
            if (npc.distanceToSqr(target) > tolerance * tolerance) {
                return;
            }
            Field f = combatResetTimerField();
            if (f != null) {
                // Writes 0 into this NPC's own handler each time the call passes the checks, so
                // the reset countdown restarts while the target stays alive and near.
                f.setInt(npc.combatHandler, 0);
            }
        } catch (Throwable ignored) {
            // 反射失败：仅是增强功能，吞掉不抛
        }
    }

    /** 惰性定位 {@code CombatHandler.combatResetTimer} 字段；查不到返回 null 并只告警一次。 */
    private static Field combatResetTimerField() {
        if (combatTimerLookupDone) {
            return COMBAT_RESET_TIMER_FIELD;
        }
        // Set before the attempt so a failed lookup warns once and is not repeated on later calls.
        combatTimerLookupDone = true;
        try {
            Field f =
                    CombatHandler.class.getDeclaredField("combatResetTimer");
            // The field is private, so access must be opened before setInt can write it.
            f.setAccessible(true);
            COMBAT_RESET_TIMER_FIELD = f;
            ElroRioMod.LOGGER.debug("已定位 CombatHandler.combatResetTimer，仇恨维持可用");
        } catch (Throwable t) {
            ElroRioMod.LOGGER.warn("找不到 CombatHandler.combatResetTimer，NPC 可能在连段位移后丢失仇恨", t);
        }
        return COMBAT_RESET_TIMER_FIELD;
    }

    // === 伴攻触发 ===

    /**
     * 在 NPC 近身命中后按配置概率尝试触发伴攻（X）或伴攻派生（XX）。
     */
    public static void tryTriggerFollowUp(EntityNPCInterface npc, Entity target, NpcComboDriver driver) {
        if (!ElroRioConfig.FOLLOW_UP_ENABLED.get()) {
            return;
        }
        if (!(target instanceof LivingEntity victim) || !victim.isAlive()) {
            return;
        }
        try {
            double closeRange = ElroRioConfig.FOLLOW_UP_CLOSE_RANGE.get();
            // 目标须贴近，否则不伴攻
            if (npc.distanceToSqr(target) > closeRange * closeRange) {
                // Example: a close range of 3 allows at most 9 squared blocks.
                return;
            }
            String path = driver.currentAbilityPath();
            if (path == null) {
                return;
            }
            // 只在 switch 招式或连段后段（combo.2 / combo.3）触发
            boolean atSwitch = path.contains(".switch");
            // "sword.default.combo.2" qualifies, while "sword.default.combo.1" qualifies only if
            // its path also contains ".switch".
            boolean lateCombo = path.endsWith(".combo.2") || path.endsWith(".combo.3");
            if (!lateCombo && !atSwitch) {
                return;
            }

            Random rng = new Random();
            // The first follow-up uses FOLLOW_UP_CHANCE and later ones use the derive chance.
            // Config values are percentages: 25 becomes 0.25, and nextDouble() below that passes
            // about one time in four.
            if (driver.hasUsedFollowUp()) {
                // 已伴攻过 → 按派生概率再打一轮（XX）
                double chance = ElroRioConfig.FOLLOW_UP_DERIVE_CHANCE.get() / 100.0;
                if (rng.nextDouble() < chance) {
                    driver.requestFollowUp(true);
                    ElroRioMod.LOGGER.debug("NPC 触发伴攻派生（XX）");
                }
            } else {
                double chance = ElroRioConfig.FOLLOW_UP_CHANCE.get() / 100.0;
                if (rng.nextDouble() < chance) {
                    driver.requestFollowUp(false);
                    ElroRioMod.LOGGER.debug("NPC 触发伴攻（X）");
                }
            }
        } catch (Throwable t) {
            // Failures are logged at debug level and swallowed so a hit is never interrupted.
            ElroRioMod.LOGGER.debug("伴攻触发失败", t);
        }
    }

    /**
     * 按 NPC 近战攻击间隔计算动画速度倍率：间隔 20 tick 对应 1.0，间隔越短越快，限制在 0.25~4.0。
     * <p>关闭配置时恒返回 1.0（动画原速）。</p>
     */
    public static float computeAnimSpeed(EntityNPCInterface npc) {
        if (!ElroRioConfig.ANIM_SPEED_FOLLOWS_MELEE_DELAY.get()) {
            return 1.0F;
        }
        int delay;
        try {
            // An unreadable delay falls back to the base delay, which gives speed 1.0.
            delay = npc.stats.melee.getDelay();
        } catch (Throwable t) {
            delay = ElroRioConstants.BASE_MELEE_DELAY;
        }
        // Zero or negative delays would divide by zero or give a negative speed, so they use the
        // base value.
        if (delay <= 0) {
            delay = ElroRioConstants.BASE_MELEE_DELAY;
        }
        // 1.0 倍速对应的攻击间隔 tick 数
        float speed = ElroRioConstants.BASE_MELEE_DELAY / (float) delay;
        // With the 20-tick base from the method doc, delay 10 gives 2.0 and delay 100 gives 0.2,
        // which is raised to the 0.25 minimum.
        if (speed < ElroRioConstants.MIN_ANIM_SPEED) {
            speed = ElroRioConstants.MIN_ANIM_SPEED;
        } else if (speed > ElroRioConstants.MAX_ANIM_SPEED) {
            speed = ElroRioConstants.MAX_ANIM_SPEED;
        }
        return speed;
    }

}
