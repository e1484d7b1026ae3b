/*
 * Holds the string identifiers, state tag names, tick and speed limits, and resource locations
 * shared across the mod. It has no state, and the combo-graph helpers build new ResourceLocation
 * objects from SOF_MOD_ID on every call.
 */
package com.elrorio;

import net.minecraft.resources.ResourceLocation;

/**
 * 集中跨文件共用的常量。
 */
public final class ElroRioConstants {
    private ElroRioConstants() {}

    // ===== 模组标识 =====
    public static final String MOD_ID = "elrorio";
    /**
     * Used as the namespace for the combo graph locations below, giving for example
     * spirit_of_fight:sword.
     */
    public static final String SOF_MOD_ID = "spirit_of_fight";

    // ===== SOF 相关常量 =====

    /** 玩家模型类型的 key */
    public static final String PLAYER_MODEL_TYPE = "entity";

    // ===== 攻击节奏 =====

    /** 动画速度缩放的基准 melee delay（tick） */
    public static final int BASE_MELEE_DELAY = 20;

    /** 动画播放速度的上下限 */
    public static final float MIN_ANIM_SPEED = 0.25f;
    /**
     * Paired with BASE_MELEE_DELAY through 20/meleeDelay: a delay of 5 ticks gives exactly 4.0 and
     * a delay of 80 ticks gives exactly 0.25.
     */
    public static final float MAX_ANIM_SPEED = 4.0f;

    /** 速度变化的持续时长（物理 tick） */
    public static final int SPEED_CHANGE_DURATION_PHYS_TICKS = 600;

    /** 攻击意图的存活 tick 数 */
    public static final int ATTACK_INTENT_LIFETIME_TICKS = 8;

    // ===== 战魂事件名 =====

    /** 攻击事件 */
    public static final String EVENT_ATTACK   = "Attack";
    /** Tick 事件 */
    public static final String EVENT_TICK = "Tick";

    // ===== 状态 Tag =====
    public static final String TAG_INPUT_LOCK_BUFFER = "State.Input.Lock.Buffer";
    public static final String TAG_ATTACKING = "State.Attack";
    public static final String TAG_STATE_INPUT_LOCKED = "State.Input.Locked";
    public static final String TAG_STATE_ABILITY_IDLE = "State.Ability.Idle";

    // ===== 资源定位 =====

    /** 玩家模型的资源位置 */
    public static ResourceLocation playerModelLocation() {
        // Resolves to minecraft:player in the vanilla namespace.
        return ResourceLocation.withDefaultNamespace("player");
    }

    // ===== 战魂连段图 =====

    /** 剑(sword) 连段图 */
    public static ResourceLocation swordComboGraph() {
        return ResourceLocation.fromNamespaceAndPath(SOF_MOD_ID, "sword");
    }

    /** 斧(axe) 连段图 */
    public static ResourceLocation axeComboGraph() {
        return ResourceLocation.fromNamespaceAndPath(SOF_MOD_ID, "axe");
    }

    /** 已启用的连段图：剑、斧 */
    public static ResourceLocation[] enabledComboGraphs() {
        // Returns a fresh array on each call, sword first and axe second, so a caller that changes
        // it does not affect other callers.
        return new ResourceLocation[] { swordComboGraph(), axeComboGraph() };
    }
}
