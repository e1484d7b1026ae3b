package com.elrorio.combat;

import com.elrorio.ElroRioMod;

import java.util.Locale;

/**
 * 战魂攻击各段的伤害倍率。
 *
 * <ul>
 *   <li>combo.1 —— 100% 基准</li>
 *   <li>combo.2 —— 75%</li>
 *   <li>combo.3 —— 150%（收尾）</li>
 *   <li>sprint   —— 125%</li>
 *   <li>jump     —— 125%</li>
 *   <li>switch / switch.success —— 50%</li>
 * </ul>
 *
 * <p>判定基于 ability id 路径段的后缀。
 */
public final class SofComboDamage {

    private static final float COMBO_1 = 1.00F;
    private static final float COMBO_2 = 0.75F;
    private static final float COMBO_3 = 1.50F;
    private static final float SPRINT = 1.25F;
    private static final float JUMP = 1.25F;
    private static final float SWITCH = 0.5F;

    private SofComboDamage() {
    }

    /**
     * 按 ability id 返回对应倍率。
     *
     * @param abilityPath ability 的 path 段（如 {@code npc/sword.combo.2}）
     * @return 倍率；无匹配返回 1.0
     */
    public static float multiplierFor(String abilityPath) {
        if (abilityPath == null) {
            return 1.0F;
        }
        String p = abilityPath.toLowerCase(Locale.ROOT);
        if (p.endsWith(".combo.1")) {
            return COMBO_1;
        }
        if (p.endsWith(".combo.2")) {
            return COMBO_2;
        }
        if (p.endsWith(".combo.3")) {
            return COMBO_3;
        }
        if (p.endsWith(".sprint")) {
            return SPRINT;
        }
        if (p.endsWith(".jump")) {
            return JUMP;
        }
        if (p.endsWith(".switch") || p.endsWith(".switch.success")) {
            return SWITCH;
        }
        ElroRioMod.LOGGER.debug("未知的战魂技能 {}，伤害倍率按 1.0 处理", abilityPath);
        return 1.0F;
    }
}
