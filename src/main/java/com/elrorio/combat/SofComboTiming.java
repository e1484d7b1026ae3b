/*
 * Supplies per-ability animation timing by matching the end of the lowercased ability path against
 * fixed suffixes. Hit frames are given in seconds and converted to ticks at 20 per second, while
 * lengths and combo windows are rounded from fractional tick values. A null path or an unmatched
 * path gets the defaults: a 0.25 s hit, a 30-tick animation and a 10-tick window.
 */
package com.elrorio.combat;

import java.util.Locale;

/**
 * 战魂攻击动画的命中帧（秒）、总时长与续招窗长度。
 */
public final class SofComboTiming {

    private SofComboTiming() {
    }

    private static final float TICKS_PER_SECOND = 20.0F;

    /**
     * 返回 ability 动画中各命中帧的时间点（秒）。
     *
     * @param abilityPath ability 的 path 段
     * @return 命中帧时间点数组（秒）
     */
    public static float[] hitFramesSeconds(String abilityPath) {
        if (abilityPath == null) {
            return new float[]{0.25F};
        }
        String p = abilityPath.toLowerCase(Locale.ROOT);
        if (p.endsWith(".combo.1")) {
            return new float[]{0.3667F};
        }
        if (p.endsWith(".combo.2")) {
            return new float[]{0.1667F, 0.4583F};
        }
        if (p.endsWith(".combo.3")) {
            return new float[]{0.5F};
        }
        if (p.endsWith(".sprint")) {
            return new float[]{0.2083F};
        }
        if (p.endsWith(".jump")) {
            return new float[]{0.25F};
        }
        // ".switch.success" is listed separately because endsWith(".switch") does not match it.
        if (p.endsWith(".switch") || p.endsWith(".switch.success")) {
            return new float[]{0.2917F};
        }
        return new float[]{0.25F};
    }

    /**
     * 命中判定的宽限时长（ticks）。
     */
    public static int hitGraceTicks() {
        return 6;
    }

    /**
     * 动画总时长（ticks）。
     */
    public static int animationLengthTicks(String abilityPath) {
        if (abilityPath == null) {
            return 30;
        }
        String p = abilityPath.toLowerCase(Locale.ROOT);
        if (p.endsWith(".combo.1")) {
            // Math.round rounds half up, so 29.166 gives 29, 33.334 gives 33, 30.834 gives 31 and
            // 27.5 gives 28.
            return Math.round(29.166F);
        }
        if (p.endsWith(".combo.2")) {
            return Math.round(33.334F);
        }
        if (p.endsWith(".combo.3")) {
            return Math.round(30.834F);
        }
        // Unlike the suffix checks, contains matches both .switch and .switch.success, and also
        // any path with .switch in the middle.
        if (p.contains(".switch")) {
            return Math.round(27.5F);
        }
        return 30;
    }

    /**
     * 返回各命中帧所在的 tick，由秒数 × 每秒 tick 数得来，至少为 1。
     */
    public static int[] hitFramesTicks(String abilityPath) {
        float[] seconds = hitFramesSeconds(abilityPath);
        int[] ticks = new int[seconds.length];
        for (int i = 0; i < seconds.length; i++) {
            // For combo.2, 0.1667 × 20 = 3.334 rounds to 3 and 0.4583 × 20 = 9.166 rounds to 9.
            // The floor of 1 keeps a very early hit off tick 0.
            ticks[i] = Math.max(1, Math.round(seconds[i] * TICKS_PER_SECOND));
        }
        return ticks;
    }

    /**
     * 续招窗长度（ticks），各 combo 段不同，其余默认 10。
     */
    public static int comboWindowTicks(String abilityPath) {
        if (abilityPath == null) {
            return 10;
        }
        String p = abilityPath.toLowerCase(Locale.ROOT);
        if (p.endsWith(".combo.1")) {
            // These round to 9, 12 and 18 ticks.
            return Math.round(9.166F);
        }
        if (p.endsWith(".combo.2")) {
            return Math.round(11.666F);
        }
        if (p.endsWith(".combo.3")) {
            return Math.round(17.5F);
        }
        return 10;
    }
}
