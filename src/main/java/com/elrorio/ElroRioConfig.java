/*
 * Builds a NeoForge config spec in a static initializer, grouping combat, follow-up and dodge
 * options into three sections. Each value is exposed as a public static handle that other code
 * reads through get(). The builder pushes a section, defines its entries, then pops before
 * starting the next one. SPEC is built only after the last pop, so every handle and SPEC are set
 * as soon as the class initializes. Both event handlers call one shared routine that logs the
 * current values on the initial load and on each reload.
 */
package com.elrorio;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * CNPC x SOF 兼容配置。
 *
 * 设计目标：
 *   攻击速度/节奏 → 跟随战魂动画（连段窗口）
 *   伤害基数      → 跟随 CNPC 的近战(melee)强度设置
 *   连段强弱      → 按战魂各段的倍率（combo.1=1.0, combo.2=0.75x2段, combo.3=1.5）
 */
public final class ElroRioConfig {

    /**
     * Assigned last in the static block, after every entry has been defined on the builder, so the
     * built spec contains all of them.
     */
    public static final ModConfigSpec SPEC;

    // ===== 战斗 =====

    /** 是否彻底关闭 CNPC 的默认战斗方式 */
    public static final ModConfigSpec.BooleanValue DISABLE_CNPC_DEFAULT_COMBAT;
    /** 动画播放速度是否跟随 CNPC 的 meleeDelay（false=速度完全跟随战魂） */
    public static final ModConfigSpec.BooleanValue ANIM_SPEED_FOLLOWS_MELEE_DELAY;

    // ===== 伴攻 =====

    /** 是否启用伴攻 */
    public static final ModConfigSpec.BooleanValue FOLLOW_UP_ENABLED;
    /** 首次伴攻（X）的触发概率（百分比） */
    public static final ModConfigSpec.IntValue FOLLOW_UP_CHANCE;
    /** 伴攻派生（XX）的触发概率（百分比） */
    public static final ModConfigSpec.IntValue FOLLOW_UP_DERIVE_CHANCE;
    /** 触发伴攻的最大目标距离（格） */
    public static final ModConfigSpec.DoubleValue FOLLOW_UP_CLOSE_RANGE;

    // ===== 闪避 =====

    /** 是否启用受伤前闪避 */
    public static final ModConfigSpec.BooleanValue DODGE_ENABLED;
    /** 闪避触发概率（百分比） */
    public static final ModConfigSpec.IntValue DODGE_CHANCE;
    /** 判定「敌人很近」的距离（格） */
    public static final ModConfigSpec.DoubleValue DODGE_CLOSE_RANGE;
    /** 闪避成功时是否完全免疫这次伤害 */
    public static final ModConfigSpec.BooleanValue DODGE_CANCELS_DAMAGE;

    private ElroRioConfig() {}

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // The comment attaches to the pushed "combat" section, and every entry defined until the
        // matching pop is stored under that path, e.g. combat.disableCnpcDefaultCombat.
        b.comment(
                "CNPC x 战魂(SpiritOfFight) 兼容附属",
                "",
                "设计目标：",
                "  攻击速度/节奏 → 跟随战魂动画（连段窗口）",
                "  伤害基数      → 跟随 CNPC 的近战(melee)强度设置",
                "  连段强弱      → 按战魂各段的倍率（combo.1=1.0, combo.2=0.75x2段, combo.3=1.5）"
        ).push("combat");

        DISABLE_CNPC_DEFAULT_COMBAT = b
                .comment(
                        "是否彻底关闭 CNPC 的默认战斗方式。",
                        "true  = NPC 持战魂武器时完全用战魂的攻击节奏和动画（推荐）",
                        "false = 战魂动画激活失败时回落到 CNPC 原版挥手+即时伤害",
                        "",
                        "注意：主手武器不被战魂识别时（空手/镐子等），",
                        "无论此项如何设置都会走 CNPC 原版战斗，否则 NPC 将完全不攻击。"
                )
                .define("disableCnpcDefaultCombat", true);

        // With this on, speed is 20 divided by meleeDelay, so a delay of 10 ticks plays at 2.0x
        // and a delay of 40 ticks plays at 0.5x.
        ANIM_SPEED_FOLLOWS_MELEE_DELAY = b
                .comment(
                        "动画播放速度是否跟随 CNPC 的 melee delay。",
                        "false = 攻击速度完全跟随战魂，动画原速播放（推荐）",
                        "true  = 用 20/meleeDelay 缩放动画速度，delay 越小动画越快",
                        "",
                        "开启后若 delay 设得极小，命中帧窗口会变得很短，可能丢失命中。"
                )
                .define("animSpeedFollowsMeleeDelay", false);

        // Each push must be closed before the next section starts, or the following keys would
        // nest inside the previous section's path.
        b.pop();

        b.comment("伴攻：连段命中后追加的额外攻击。",
                "映射到战魂的 switch（换手突刺）和 switch.success（派生）。").push("followUp");

        FOLLOW_UP_ENABLED = b.comment("是否启用伴攻")
                .define("enabled", true);
        // Percent values are bounded 0 to 100 inclusive by defineInRange.
        FOLLOW_UP_CHANCE = b.comment("首次伴攻（X）的触发概率（百分比）。",
                        "仅在目标距离小于 closeRange 时判定。")
                .defineInRange("chance", 55, 0, 100);
        FOLLOW_UP_DERIVE_CHANCE = b.comment("伴攻派生（XX）的触发概率（百分比）。",
                        "仅在本轮连段已经使用过伴攻(X)之后判定。")
                .defineInRange("deriveChance", 45, 0, 100);
        // The keys enabled, chance and closeRange appear again in the dodge section without
        // colliding, because each sits under its own pushed path, such as followUp.closeRange
        // versus dodge.closeRange.
        FOLLOW_UP_CLOSE_RANGE = b.comment("判定「目标很近」的距离（格）。超过这个距离不触发伴攻。")
                .defineInRange("closeRange", 3.0D, 0.5D, 16.0D);

        b.pop();

        b.comment("闪避：NPC 受伤前有概率闪避（对应战魂的 dodge，玩家是左 Alt）。",
                "方向以距离为主：",
                "  敌人很近（closeRange 内）→ 向远离敌人的方向闪避（后/左/右）",
                "  敌人很远（closeRange 外）→ 向靠近敌人的方向闪避（前）").push("dodge");

        DODGE_ENABLED = b.comment("是否启用受伤前闪避")
                .define("enabled", true);
        DODGE_CHANCE = b.comment("闪避触发概率（百分比）")
                .defineInRange("chance", 5, 0, 100);
        // The lower bound here is 1.0 blocks, while the follow-up range allows values down to 0.5.
        DODGE_CLOSE_RANGE = b.comment("判定「敌人很近」的距离（格）。",
                        "小于此值 → 后/左/右闪避（远离敌人）",
                        "大于此值 → 前闪避（靠近敌人）")
                .defineInRange("closeRange", 5.0D, 1.0D, 32.0D);
        DODGE_CANCELS_DAMAGE = b.comment("闪避成功时是否完全免疫这次伤害。",
                        "true  = 闪避即无敌（和战魂的玩家闪避一致）",
                        "false = 只播放闪避动画，伤害照常")
                .define("cancelsDamage", true);

        b.pop();
        // Built once from the fully populated builder, after all three sections have been pushed
        // and popped.
        SPEC = b.build();
    }

    /**
     * The event object is not read, and the two handlers differ only in the action label passed to
     * the logger.
     */
    public static void onLoad(final ModConfigEvent.Loading event) {
        logCurrent("载入");
    }

    public static void onReload(final ModConfigEvent.Reloading event) {
        logCurrent("热重载");
    }

    /**
     * Reads every handle through get() and writes one summary line. Any Throwable, whether from
     * reading a value or from logging, is swallowed so a config event handler never propagates an
     * exception.
     */
    private static void logCurrent(final String action) {
        try {
            ElroRioMod.LOGGER.info(
                    "配置{}完成：关闭CNPC默认战斗={} 动画速度跟随delay={} | 伴攻={}(X {}%/XX {}% 距离{}) | 闪避={}({}% 分界{}格 免伤={})",
                    action,
                    DISABLE_CNPC_DEFAULT_COMBAT.get(),
                    ANIM_SPEED_FOLLOWS_MELEE_DELAY.get(),
                    FOLLOW_UP_ENABLED.get(), FOLLOW_UP_CHANCE.get(), FOLLOW_UP_DERIVE_CHANCE.get(), FOLLOW_UP_CLOSE_RANGE.get(),
                    DODGE_ENABLED.get(), DODGE_CHANCE.get(), DODGE_CLOSE_RANGE.get(), DODGE_CANCELS_DAMAGE.get()
            );
        } catch (Throwable ignored) {
            // 日志输出失败时忽略
        }
    }
}
