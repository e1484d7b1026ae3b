/*
 * Drives an NPC's melee combo through a state-machine graph, turning attack and follow-up requests
 * into graph events and, on each node entry, into activation of the ability named by that node.
 * The owner calls tick once per game tick. Each tick resolves queued hits, retries a pending
 * follow-up, honours an unexpired attack intent, fires the tick event, and resets the graph when a
 * skill overruns its animation length. Hits are queued by scheduleDamage at per-segment frame
 * offsets and dealt later through the NPC's own melee attack with scaled strength. The
 * currentAbilityPath and skillStartTick fields set in onEntry drive the combo window, the idle
 * tags, the damage multiplier and the stall check.
 */
package com.elrorio.combat;

import cn.solarmoon.spark_core.animation.IEntityAnimatable;
import cn.solarmoon.spark_core.animation.anim.AnimController;
import cn.solarmoon.spark_core.animation.anim.AnimInstanceBuilderKt;
import cn.solarmoon.spark_core.animation.anim.origin.AnimIndex;
import cn.solarmoon.spark_core.animation.sync.AnimSpeedChangePayload;
import cn.solarmoon.spark_core.gas.AbilitySpec;
import cn.solarmoon.spark_core.gas.AbilitySystemComponent;
import cn.solarmoon.spark_core.gas.AbilityType;
import cn.solarmoon.spark_core.gas.AbilityTypeManager;
import cn.solarmoon.spark_core.gas.ActivationContext;
import cn.solarmoon.spark_core.gas.GameplayTag;
import cn.solarmoon.spark_core.gas.GameplayTagContainer;
import cn.solarmoon.spark_core.gas.sync.GiveAbilityEntityPayload;
import cn.solarmoon.spark_core.state_machine.graph.StateGraphController;
import cn.solarmoon.spark_core.state_machine.graph.StateMachineGraph;
import cn.solarmoon.spark_core.state_machine.graph.StateNode;

import com.elrorio.ElroRioConstants;
import com.elrorio.ElroRioMod;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.entity.EntityNPCInterface;

import org.jetbrains.annotations.NotNull;

public class NpcComboDriver extends StateGraphController {

    /**
     * Owner of every tick count used here; all deadlines below are measured against its tickCount.
     */
    private LivingEntity npc;
    /**
     * Set only after super(graph) returns, so any onEntry or onCheckTransition reached while the
     * super constructor runs sees false and returns early.
     */
    private boolean initialized;

    /**
     * Set when tick catches any Throwable; tick does not read it back, it is only exposed through
     * isBroken.
     */
    private boolean broken;
    private AbilitySpec<?> currentSkill;
    /**
     * Last tick on which an attack request may still be honoured; Long.MIN_VALUE means no pending
     * request.
     */
    private long attackIntentUntilTick = Long.MIN_VALUE;
    private float animSpeedMultiplier = 1.0F;
    private String pendingHitAbility;
    private int hitCount;
    // 记录技能开始的 tick，用于判断是否还在动画时长内（仅作安全兜底）。
    private long skillStartTick = Long.MIN_VALUE;
    // 是否已触发过派生/跳跃衔接（防止重复派生）。
    private boolean usedFollowUp;
    // 待触发的衔接：null=无待处理，true=想派生(XX)，false=只跳过(X)。由 tick 处理。
    private Boolean pendingFollowUpDerive;
    // 当前正在执行的动画路径（为了知道何时动画播完以恢复状态）。
    private String currentAbilityPath;
    // 待结算的命中任务队列（每个挥击阶段一次，多阶段多次）。
    private final List<PendingHit> pendingHits = new ArrayList<>();
    // 闪避冷却的目标 tick（早于此不能再次起闪避）。
    private long dodgeCooldownUntilTick = Long.MIN_VALUE;
    // 挂起的衔接请求发起时的 tick（超时检测，防止永远 pending）。
    private long followUpRequestTick = Long.MIN_VALUE;
    private LivingEntity scheduledTarget;

    /**
     * A follow-up request recorded at tick 100 is dropped on tick 109, the first tick where the
     * difference exceeds 8.
     */
    private static final int FOLLOWUP_TIMEOUT_TICKS = 8;

    public NpcComboDriver(@NotNull StateMachineGraph graph, @NotNull LivingEntity npc) {
        super(graph);
        this.npc = npc;
        // Placed after the npc assignment so callbacks only run once the entity is available.
        initialized = true;
    }

    public void requestAttack(float animSpeedMultiplier) {
        // With a lifetime of L, the intent stays valid from this tick through tickCount + L
        // inclusive, because consumeAttackIntent rejects only ticks strictly greater than the
        // deadline.
        attackIntentUntilTick = npc.tickCount + ElroRioConstants.ATTACK_INTENT_LIFETIME_TICKS;
        this.animSpeedMultiplier = animSpeedMultiplier;
    }

    public boolean tryAttackNow(float animSpeedMultiplier) {
        // Fires the attack event at once; if that fails, the intent stays stored and tick keeps
        // retrying it until the deadline passes.
        requestAttack(animSpeedMultiplier);
        return consumeAttackIntent();
    }

    public boolean isInSkillAnimation() {
        // Long.MIN_VALUE marks "no skill started", and onEntry resets it along with the path on
        // non-skill nodes.
        if (currentAbilityPath == null || skillStartTick == Long.MIN_VALUE) return false;
        // 在连段保护窗口内视为"在动画中"。
        int comboWin = SofComboTiming.comboWindowTicks(currentAbilityPath);
        return npc.tickCount - skillStartTick < comboWin;
    }

    private boolean consumeAttackIntent() {
        if (npc.tickCount > attackIntentUntilTick) return false;
        // Success needs both a transition and a skill: onEntry sets currentSkill when the target
        // node maps to an ability. A transition into a node with no ability leaves the intent in
        // place for a retry.
        StateGraphController.ActionEvent triggered = triggerEvent(ElroRioConstants.EVENT_ATTACK);
        if (triggered.getTargetNode() != null && currentSkill != null) {
            attackIntentUntilTick = Long.MIN_VALUE;
            return true;
        }
        return false;
    }

    /**
     * 每 tick 驱动：结算到期命中、处理挂起的衔接请求、兑现攻击意图并推进状态机。
     * 技能时长远超配置时强制复位状态机。
     */
    public void tick() {
        // Every step runs inside one try, so a failure in any of them stops the remaining steps
        // for this tick and marks the driver broken.
        try {
            // 先结算延迟命中（每个挥击阶段独立判定，支持多阶段连段）。
            applyScheduledDamage();
            // 处理挂起的衔接请求。
            if (pendingFollowUpDerive != null) {
                // Unboxed once so the log lines below still report the request's kind after the
                // field is cleared.
                boolean derive = pendingFollowUpDerive;
                // 记录请求发起 tick，用于超时检测。
                if (followUpRequestTick == Long.MIN_VALUE) followUpRequestTick = npc.tickCount;
                // 超时检测——防止请求永远 pending。
                boolean timedOut = (npc.tickCount - followUpRequestTick) > FOLLOWUP_TIMEOUT_TICKS;
                if (timedOut) {
                    pendingFollowUpDerive = null;
                    followUpRequestTick = Long.MIN_VALUE;
                    ElroRioMod.LOGGER.debug("伴攻{}请求超时放弃", derive ? "派生(XX)" : "(X)");
                    // Returning here also skips the attack intent and the tick event for this
                    // tick; they resume on the next tick.
                    return;
                } else {
                    String before = getCurrentNode().getName();
                    // 严格的派生/跳跃区分：
                    // derive（XX）只在 switch 节点触发；非 derive（X）只在非 switch 节点触发。
                    boolean atSwitch = before.contains(".switch");
                    if (derive && !atSwitch) {
                        // 想派生但不在 switch 节点 → 放弃请求。
                        pendingFollowUpDerive = null;
                        followUpRequestTick = Long.MIN_VALUE;
                        ElroRioMod.LOGGER.debug("跳过伴攻派生：当前节点 {} 不是 switch", before);
                    } else if (!derive && atSwitch) {
                        // 想跳过(X)但已在 switch 节点 → 放弃请求。
                        pendingFollowUpDerive = null;
                        followUpRequestTick = Long.MIN_VALUE;
                        ElroRioMod.LOGGER.debug("跳过伴攻：已在 switch 节点");
                    } else {
                        // 条件满足时触发 SpecialAttack，节点变化即视为衔接成功；否则下个 tick 再试。
                        triggerEvent("SpecialAttack");
                        String after = getCurrentNode().getName();
                        if (!after.equals(before)) {
                            pendingFollowUpDerive = null;
                            followUpRequestTick = Long.MIN_VALUE;
                            usedFollowUp = true;
                            ElroRioMod.LOGGER.debug("伴攻{} 成功：{} → {}", derive ? "派生(XX)" : "(X)", before, after);
                        }
                    }
                }
            }
            // 收招后尝试进入下一段（无论动画播没播完，意图都要能兑现）。
            if (npc.tickCount <= attackIntentUntilTick) {
                consumeAttackIntent();
            }
            triggerEvent(ElroRioConstants.EVENT_TICK);
            // 进入空闲态时重置衔接标记，准备下一段。
            String nodeNow = getCurrentNode().getName();
            // Only these two node names clear the marker, so each combo allows at most one
            // successful follow-up until the graph returns to one of them.
            if ("default.idle".equals(nodeNow) || "wield.default".equals(nodeNow)) usedFollowUp = false;
            // 安全兜底——技能时长远超配置（> 总时长 + 20tick 缓冲），
            // 说明动画或事件卡住了，强制复位状态机，防止 NPC 锁死不攻击。
            if (currentAbilityPath != null && skillStartTick != Long.MIN_VALUE) {
                int elapsed = (int) (npc.tickCount - skillStartTick);
                int totalLen = SofComboTiming.animationLengthTicks(currentAbilityPath);
                // With an animation of 30 ticks, the reset happens at an elapsed time of 51, the
                // first value above 30 + 20.
                if (elapsed > totalLen + 20) {
                    ElroRioMod.LOGGER.debug("连段 {} 已卡住 {} tick，强制复位状态机",
                            currentAbilityPath, elapsed);
                    forceResetToIdle();
                }
            }
        } catch (Throwable t) {
            // The intent and skill are cleared so nothing re-fires; the queued hits and graph node
            // are left as they are.
            broken = true;
            attackIntentUntilTick = Long.MIN_VALUE;
            currentSkill = null;
            ElroRioMod.LOGGER.warn("NPC 连段状态机异常，已回落到 CNPC 原版攻击方式（该 NPC 本次不再使用战魂动画）", t);
        }
    }

    public boolean isBroken() { return broken; }

    /** 强制把状态机复位到待机，防止卡在某个连段节点导致 NPC 永远不攻击。 */
    private void forceResetToIdle() {
        // 立即让技能失效。
        stop();
        currentAbilityPath = null;
        skillStartTick = Long.MIN_VALUE;
        hitCount = 0;
        attackIntentUntilTick = Long.MIN_VALUE;
        try {
            // Move 事件会把状态机推向待机/移动，清掉卡住的状态。
            triggerEvent("Move");
        } catch (Throwable t) {
            ElroRioMod.LOGGER.debug("强制复位状态机失败", t);
        }
    }

    /**
     * 当前招式的伤害倍率；无当前招式时返回 1.0F。
     */
    public float currentDamageMultiplier() {
        if (currentAbilityPath == null) return 1.0F;
        // Reads the same table that scheduleDamage snapshots into each queued hit.
        return SofComboDamage.multiplierFor(currentAbilityPath);
    }

    public String currentAbilityPath() { return currentAbilityPath; }

    /** 供衔接判定：本次连段是否已触发过派生/跳跃。 */
    public boolean hasUsedFollowUp() { return usedFollowUp; }

    /**
     * 请求一次衔接。
     * derive=true 想派生(XX)，false 只跳过(X)。由 tick 实际触发。
     */
    public void requestFollowUp(boolean derive) {
        // Overwrites any earlier request of either kind; followUpRequestTick is left alone, so an
        // overwrite inside the timeout keeps the older start tick.
        pendingFollowUpDerive = derive;
    }

    /** 挥击/技能结算帧回调：按 SofComboTiming.hitFramesTicks 排期命中任务。 */
    public void scheduleDamage(Entity entityTarget) {
        // Dead or non-living targets queue nothing.
        if (!(entityTarget instanceof LivingEntity living) || !living.isAlive()) return;
        // 按招式的命中帧排期命中任务（多阶段则每阶段一条）。
        // currentAbilityPath 在 onEntry 正常填好；若意外为空用兜底值。
        String path = currentAbilityPath != null ? currentAbilityPath : "unknown";
        // One queued hit per entry in this array. Frames {6, 14} scheduled at tick 200 give hits
        // due at 206 (1/2) and 214 (2/2).
        int[] frames = SofComboTiming.hitFramesTicks(path);
        // The multiplier is captured now, so later changes to currentAbilityPath do not alter hits
        // already queued.
        float multiplier = SofComboDamage.multiplierFor(path);
        long now = npc.tickCount;
        // 多阶段时队列里放 N 条命中任务，每条 dueTick = 当前 tick + 对应判定帧。
        for (int i = 0; i < frames.length; i++) {
            long due = now + frames[i];
            // Each hit keeps its own target reference, so it strikes the entity targeted at
            // scheduling time even if the NPC retargets.
            pendingHits.add(new PendingHit(living, path, multiplier, due, i + 1, frames.length));
        }
        ElroRioMod.LOGGER.debug("登记 {} 的 {} 个命中任务，当前tick={} 到期tick={}", path,
                frames.length, now, now + frames[0]);
    }

    /** 对到期的命中任务逐一结算伤害。未到期的任务留在队列里等后续 tick。 */
    private void applyScheduledDamage() {
        if (pendingHits.isEmpty()) return;
        // Queued hits are dealt through the custom-NPC melee API, so entities without it have the
        // queue discarded.
        if (!(npc instanceof EntityNPCInterface npcInterface)) {
            pendingHits.clear();
            return;
        }
        long now = npc.tickCount;
        int grace = SofComboTiming.hitGraceTicks();
        var it = pendingHits.iterator();
        while (it.hasNext()) {
            PendingHit hit = it.next();
            // A hit due at 206 with grace 3 is dealt on any tick from 206 to 209 and dropped from
            // 210 onward.
            if (now < hit.dueTick) continue;  // 时间没到，等。
            // 加上宽限窗口：落后 grace 内都视为有效。
            if (now > hit.dueTick + grace) {
                // 超出宽限窗口，丢弃不算。
                ElroRioMod.LOGGER.debug("命中任务超时丢弃：{} 第{}/{}段 到期tick={} 当前tick={} 超时{}tick",
                        hit.abilityPath, hit.index, hit.total, hit.dueTick, now, now - hit.dueTick);
                it.remove();
                continue;
            }
            // Removed before dealing, so each queued hit is resolved at most once even if dealing
            // it fails.
            it.remove();
            dealScheduledHit(npcInterface, hit, (int) (now - hit.dueTick));
        }
    }

    /** 实际结算单个命中任务的伤害。一次命中尝试即结算，不按距离判"没够到"。 */
    private void dealScheduledHit(EntityNPCInterface npcInterface, PendingHit hit, int lateness) {
        LivingEntity target = hit.target;
        // A target that died between scheduling and the due tick is skipped silently; the hit is
        // already removed.
        if (target == null || !target.isAlive()) return;
        try {
            int base = npcInterface.stats.melee.getStrength();
            // Base 8 with multiplier 1.5 gives 12; base 1 with multiplier 0.2 rounds to 0 and is
            // raised to the floor of 1.
            int newStrength = Math.max(1, Math.round(base * hit.multiplier));
            // Clearing the hurt cooldown fields lets back-to-back segments land, since Minecraft
            // otherwise ignores or reduces damage during invulnerability frames.
            target.invulnerableTime = 0;
            target.hurtTime = 0;
            target.lastHurt = 0.0F;
            boolean applied;
            // The NPC's strength is borrowed for one attack and restored in the finally block, so
            // an exception inside doHurtTarget cannot leave the scaled value behind.
            npcInterface.stats.melee.setStrength(newStrength);
            try {
                applied = npcInterface.doHurtTarget(target);
            } finally {
                npcInterface.stats.melee.setStrength(base);
            }
            ElroRioMod.LOGGER.debug("连段 {} 第{}/{}段命中：基础={} 倍率={} 实际={} 生效={} 迟到{}tick",
                    hit.abilityPath, hit.index, hit.total, base, hit.multiplier, newStrength, applied, lateness);
            // 命中后尝试触发衔接请求。
            if (applied) {
                // Only a hit the attack reports as applied may start a follow-up, so misses never
                // chain.
                NpcCombatManager.tryTriggerFollowUp(npcInterface, target, this);
            }
        } catch (Throwable t) {
            ElroRioMod.LOGGER.debug("命中帧伤害结算失败", t);
        }
    }

    /** 当前是否在闪避冷却中（不能再次起闪避）。 */
    public boolean isDodgeCoolingDown() { return npc.tickCount < dodgeCooldownUntilTick; }

    /** 闪避成功后设置冷却，冷却期内不能再闪。 */
    public void markDodged(int cooldownTicks) {
        // Measured against the NPC's tick count; isDodgeCoolingDown stays true until the tick
        // reaches this value.
        dodgeCooldownUntilTick = npc.tickCount + cooldownTicks;
    }

    /**
     * 直接按模型索引播放闪避动画，通过 independentEnter 打断当前动画。
     * 方向由调用方传入。
     */
    @Deprecated
    public void playDodgeAnimationUnsafe(NpcDodgeHandler.DodgeDirection direction) {
        try {
            if (!(npc instanceof IEntityAnimatable<?> animatable)) return;
            // 从当前招式路径提取武器前缀。
            String weapon = "sword"; // 兜底。
            if (currentAbilityPath != null) {
                // The weapon prefix is the text before the first dot, so a path like "axe.attack"
                // yields "axe". A leading dot or no dot keeps the sword default.
                int dot = currentAbilityPath.indexOf('.');
                if (dot > 0) weapon = currentAbilityPath.substring(0, dot);
            }
            String animPath = weapon + ".default.dodge." + direction.animSuffix();
            AnimIndex index = new AnimIndex(NpcCombatManager.playerModelIndex(), animPath);
            // independentEnter 打断当前动画，播放指定闪避动画。
            var anim = AnimInstanceBuilderKt.animInstance(
                animatable,
                index,
                false,
                builder -> {
                    builder.setInTransitionTime(0.0f);
                    builder.setShouldTurnBody(true);
                    return Unit.INSTANCE;
                }
            );
            // A null instance means the animation does not exist; the method then returns without
            // playing anything.
            if (anim == null) {
                ElroRioMod.LOGGER.debug("闪避动画 {} 不存在，跳过动画只做位移", animPath);
                return;
            }
            // Enters the animation on its own, outside the state graph, so currentSkill and the
            // graph node stay unchanged.
            anim.independentEnter();
            ElroRioMod.LOGGER.debug("播放闪避动画 {}", animPath);
        } catch (Throwable t) {
            ElroRioMod.LOGGER.debug("播放闪避动画失败", t);
        }
    }

    /** 单个待结算的命中任务。 */
    private record PendingHit(LivingEntity target, String abilityPath,
                              float multiplier, long dueTick, int index, int total) {}

    /** @deprecated 改为 scheduleDamage 排期到帧，由 applyScheduledDamage 结算。 */
    @Deprecated
    private void applyComboDamageLegacy() {
        // Settles segments by elapsed time since skill start and tracks progress in hitCount
        // rather than in a queue.
        if (currentAbilityPath == null || skillStartTick == Long.MIN_VALUE) return;
        if (!(npc instanceof EntityNPCInterface npcInterface)) return;
        LivingEntity target = npcInterface.getTarget();
        if (target == null || !target.isAlive()) {
            // 目标丢失也要推进段计数，防止永远停在首段。
            int elapsedNoTarget = (int) (npc.tickCount - skillStartTick);
            int[] framesNoTarget = SofComboTiming.hitFramesTicks(currentAbilityPath);
            int graceNoTarget = SofComboTiming.hitGraceTicks();
            // Without a target, each segment whose frame plus grace has already passed is counted
            // as spent, so progress still moves forward.
            while (hitCount < framesNoTarget.length && elapsedNoTarget > framesNoTarget[hitCount] + graceNoTarget) {
                hitCount++;
            }
            return;
        }
        int elapsed = (int) (npc.tickCount - skillStartTick);
        int[] hitFrames = SofComboTiming.hitFramesTicks(currentAbilityPath);
        for (int i = 0; i < hitFrames.length; i++) {
            // At most one segment is attempted per call because of the break below: the first
            // unsettled one whose frame has arrived.
            if (i < hitCount) continue;  // 已结算过，跳过。
            // 还没到某段的判定帧就停下，等后续帧。
            if (elapsed < hitFrames[i]) break;
            boolean applied = dealDamage(npcInterface, target, currentAbilityPath);
            if (applied) {
                hitCount = i + 1;
            } else {
                // 落后判定帧 grace 内都算有效；超出视为错过。
                int grace = SofComboTiming.hitGraceTicks();
                // A failed segment is retried on later calls until its frame plus grace has
                // passed, then skipped.
                if (elapsed > hitFrames[i] + grace) {
                    hitCount = i + 1;
                }
            }
            break;  // 这轮只处理一个“当前该结算”的段。
        }
    }

    private boolean dealDamage(EntityNPCInterface npcInterface, LivingEntity target, String abilityPath) {
        try {
            // 依 NPC 近战攻击范围（stats.melee.getRange()，单位格）
            // + 目标实体自身碰撞宽度，判定目标是否在可攻击范围内，够到才算命中。
            double range = npcInterface.stats.melee.getRange();
            // The allowed reach is melee range plus one block plus the target's width. Range 2
            // with width 0.6 gives 3.6, compared squared as 12.96 against the squared distance.
            double maxDistSq = (range + 1.0D + target.getBbWidth()) * (range + 1.0D + target.getBbWidth());
            double distSq = npcInterface.distanceToSqr(target);
            if (distSq > maxDistSq) {
                ElroRioMod.LOGGER.debug("战魂连段 {} 命中帧到达但目标太远：距离²={} 上限²={}",
                    abilityPath, String.format("%.2f", distSq), String.format("%.2f", maxDistSq));
                return false;  // 距离不够，这次不算命中（下次扫描还有机会）。
            }
            float multiplier = SofComboDamage.multiplierFor(abilityPath);
            int base = npcInterface.stats.melee.getStrength();
            int newStrength = Math.max(1, Math.round(base * multiplier));
            target.invulnerableTime = 0;  // 关键：重置受击无敌，保证本次伤害真正结算。
            npcInterface.stats.melee.setStrength(newStrength);
            boolean applied;
            try {
                applied = npcInterface.doHurtTarget(target);
            } finally {
                npcInterface.stats.melee.setStrength(base);
            }
            ElroRioMod.LOGGER.debug("战魂连段 {} 命中：基础伤害={} 倍率={} 实际={} 生效={}",
                    abilityPath, base, multiplier, newStrength, applied);
            return true;
        } catch (Throwable t) {
            ElroRioMod.LOGGER.debug("战魂连段伤害结算失败", t);
            return false;
        }
    }

    public boolean isPlayingSkill() {
        // A skill counts only while the ability system still reports it active, not merely while
        // it is referenced.
        return currentSkill != null && currentSkill.isActive();
    }

    public void stop() {
        attackIntentUntilTick = Long.MIN_VALUE;
        // The field is cleared before endAbility, so it is already null even if ending the ability
        // throws.
        AbilitySpec<?> skill = currentSkill;
        currentSkill = null;
        if (skill == null) return;
        try {
            AbilitySystemComponent asc = asc();
            if (asc != null) asc.endAbility(skill.getHandle());
        } catch (Throwable ignored) { }
    }

    @Override
    public void onEntry(@NotNull StateNode node) {
        // Also guards callbacks fired during super(graph), before npc and initialized are
        // assigned.
        if (!initialized || npc == null) return;
        AbilitySystemComponent asc = asc();
        if (asc == null) return;

        // 旧技能未播完就被下段切入时主动结束，杜绝并发播放。
        AbilitySpec<?> oldSpec = currentSkill;
        // Entering a new node always ends the previous skill first, so two combo abilities never
        // run at the same time on one NPC.
        if (oldSpec != null && oldSpec.isActive()) {
            try { asc.endAbility(oldSpec.getHandle()); } catch (Throwable ignored) { }
        }

        String name = node.getName();

        ResourceLocation key;
        try {
            // A node name without a colon parses with the default namespace, so its whole name
            // becomes the key path used by the timing and damage tables.
            key = ResourceLocation.parse(name);
        } catch (Throwable t) {
            currentSkill = null;
            return;
        }

        AbilitySpec<?> spec = findSpecSafely(asc, key);
        // 非战魂节点（如 default.idle / wield.*）在技能表里找不到对应类型，属预期情况：
        // 直接放弃走原版动画，不进 refreshStaleAbilitySpec，避免刷 warn 日志。
        if (spec == null) {
            // No registered type means the node is not a skill node, so all skill state is cleared
            // and the NPC stays on its normal behaviour.
            if (AbilityTypeManager.INSTANCE.getAbilityType(key) == null) {
                currentSkill = null;
                currentAbilityPath = null;
                skillStartTick = Long.MIN_VALUE;
                return;
            }
            // The type is registered but this NPC holds no matching spec, so one is granted from
            // the registry and the lookup retried once.
            refreshStaleAbilitySpec(asc, key);
            spec = findSpecSafely(asc, key);
        }
        if (spec == null) {
            currentSkill = null;
            return;
        }

        currentSkill = spec;
        currentAbilityPath = key.getPath();
        // Every timing check (combo window, idle tag, stall reset, legacy hits) measures from this
        // tick.
        skillStartTick = npc.tickCount;
        hitCount = 0;
        // The speed is applied before activation so the ability's animation starts at the
        // requested rate.
        applyAnimSpeed(animSpeedMultiplier);
        try {
            boolean activated = asc.tryActivateAbility(spec.getHandle(), ActivationContext.Empty.INSTANCE);
            ElroRioMod.LOGGER.debug("战魂技能 {} 激活={} 速度倍率={}", key, activated, animSpeedMultiplier);
        } catch (Throwable t) {
            // Path and start tick stay set, so the window and stall checks still run and the stall
            // check can reset the graph.
            currentSkill = null;
        }
    }

    @Override
    public void onCheckTransition() {
        if (!initialized || npc == null) return;
        GameplayTagContainer tags = getTags();
        // 连段窗口内锁定输入。
        boolean inWindow = currentAbilityPath != null && skillStartTick != Long.MIN_VALUE
            && (npc.tickCount - skillStartTick) < SofComboTiming.comboWindowTicks(currentAbilityPath);
        // Tags are rewritten on every check, so each one clears itself as soon as its condition
        // stops holding.
        setTag(tags, ElroRioConstants.TAG_STATE_INPUT_LOCKED, inWindow);
        // 已达到动画时长则视为技能闲置。
        boolean idleReady = currentAbilityPath != null && skillStartTick != Long.MIN_VALUE
            && (npc.tickCount - skillStartTick) >= SofComboTiming.animationLengthTicks(currentAbilityPath);
        setTag(tags, ElroRioConstants.TAG_STATE_ABILITY_IDLE, idleReady);
    }

    @Override
    public void onTriggered(@NotNull StateGraphController.ActionEvent event, StateNode source, StateNode target) { }

    private void applyAnimSpeed(float multiplier) {
        if (!(npc instanceof IEntityAnimatable<?> animatable)) return;
        try {
            AnimController controller = animatable.getAnimController();
            controller.changeSpeed(ElroRioConstants.SPEED_CHANGE_DURATION_PHYS_TICKS, multiplier);
            // The speed change is applied on this side and also sent to tracking players and the
            // entity itself, so both sides play at the same rate.
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(npc, new AnimSpeedChangePayload(npc, ElroRioConstants.SPEED_CHANGE_DURATION_PHYS_TICKS, multiplier));
        } catch (Throwable ignored) { }
    }

    private static AbilitySpec<?> findSpecSafely(AbilitySystemComponent asc, ResourceLocation abilityId) {
        try {
            for (AbilitySpec<?> spec : asc.getAllAbilitySpecs().values()) {
                // Matching is by the registry key of each spec's type, so a spec whose type object
                // the registry no longer knows yields a key that does not match.
                ResourceLocation key = AbilityTypeManager.INSTANCE.getKey(spec.getAbilityType());
                if (abilityId.equals(key)) return spec;
            }
        } catch (Throwable t) {
            ElroRioMod.LOGGER.debug("查找技能 {} 时出错", abilityId, t);
        }
        return null;
    }

    /**
     * 技能表重载后，旧 AbilitySpec 持有的 AbilityType 对象失效。用 AbilityTypeManager 中的新类型
     * 给 NPC 重新授予一次，让 findSpecSafely 能找到。
     */
    private void refreshStaleAbilitySpec(AbilitySystemComponent asc, ResourceLocation abilityId) {
        try {
            AbilityType<?> freshType = AbilityTypeManager.INSTANCE.getAbilityType(abilityId);
            if (freshType == null) {
                ElroRioMod.LOGGER.warn("战魂注册表里找不到技能 {}，无法补发", abilityId);
                return;
            }
            AbilitySpec<?> freshSpec = new AbilitySpec(freshType);
            // The fresh spec is added, and clients are sent the same spec so their ability list
            // matches.
            asc.giveAbility(freshSpec);
            // 同步给客户端。
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(npc, new GiveAbilityEntityPayload(npc.getId(), freshSpec));
            ElroRioMod.LOGGER.debug("已为 NPC 重新授予战魂技能 {}（原技能对象因技能表重载而失效）", abilityId);
        } catch (Throwable t) {
            ElroRioMod.LOGGER.debug("重新授予战魂技能 {} 失败", abilityId, t);
        }
    }

    private AbilitySystemComponent asc() {
        // Any failure reading the component is turned into null, which every caller treats as "no
        // ability system".
        try { return npc.getAbilitySystemComponent(); } catch (Throwable t) { return null; }
    }

    private static void setTag(GameplayTagContainer tags, String name, boolean value) {
        GameplayTag tag = new GameplayTag(name);
        // A new tag is built from the name on each call, so adding or removing always goes through
        // the name given here.
        if (value) tags.add(tag);
        else tags.remove(tag);
    }
}
