/*
 * Test harness for the combat tests. The mod is launched once, when MOD is first initialised, with
 * its files under target/test-game, and each Game instance owns a fresh level. config replaces the
 * TOML file and reloads the first registered config. npc, place and target add entities, and tick
 * advances the level.
 */
package com.elrorio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.ModLoader;

import noppes.npcs.entity.EntityCustomNpc;

/** 测试用的游戏：经加载器替身启动模组（每个 JVM 一次），在服务端世界里放 NPC 与目标并推进 tick。 */
final class Game {
    static final Path DIR = Path.of("target", "test-game");
    static final ModContainer MOD = ModLoader.launch(DIR);
    /** 关闭伴攻与闪避，使随机判定不影响结果 */
    static final String CALM = "[followUp]\nenabled = false\n[dodge]\nenabled = false\n";

    final Level level = new Level(false);

    /** 写入 config/elrorio.toml（未写的项取默认值）并重载。 */
    static void config(String toml) {
        try {
            // Overwrites the whole file on each call, so nothing from an earlier call carries
            // over.
            Files.writeString(DIR.resolve("config/elrorio.toml"), toml);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        MOD.getConfigs().get(0).load(DIR.resolve("config"));
    }

    /** 运行期间 System.err（slf4j-simple 的输出）上写下的内容。 */
    static String stderrOf(Runnable action) {
        PrintStream old = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes sure all output is in the buffer before stderr is restored.
        System.setErr(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            // Restored in finally, so a failing action doesn't leave stderr captured for later
            // tests.
            System.setErr(old);
        }
        return out.toString();
    }

    EntityCustomNpc npc(Item weapon) {
        EntityCustomNpc npc = new EntityCustomNpc(new EntityType<>(0.6F), level);
        if (weapon != null) {
            npc.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(weapon));
        }
        level.addFreshEntity(npc);
        return npc;
    }

    <T extends PathfinderMob> T place(T mob, double x) {
        // Health 1000 keeps targets alive through many hits and makes each drop easy to read, such
        // as 1000 to 995 for one 5-point hit.
        mob.setHealth(1000.0F);
        mob.setPos(x, 0.0D, 0.0D);
        level.addFreshEntity(mob);
        return mob;
    }

    PathfinderMob target(double x) {
        return place(new PathfinderMob(new EntityType<>(0.6F), level), x);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick();
        }
    }
}
