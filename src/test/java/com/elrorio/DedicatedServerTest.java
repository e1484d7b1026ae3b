/*
 * Runs on a dedicated server and checks that the mod still sets up its config and SoF combat
 * there. After one tick the sword NPC is in combo.1 and the target is untouched, because SoF
 * damage waits for the hit frame. Hurting the NPC must not throw on that side either.
 */
package com.elrorio;

import static org.junit.jupiter.api.Assertions.*;

import com.elrorio.combat.NpcCombatManager;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.Items;

import noppes.npcs.entity.EntityCustomNpc;

import org.junit.jupiter.api.Test;

/** 专用服务端上的模组启动（pom 的 dedicated-server 执行以 -Dfml.dedicatedServer=true 运行）。 */
class DedicatedServerTest {
    @Test
    void dedicatedServerLoadsConfigAndNpcFightsWithSof() {
        Game game = new Game();
        EntityCustomNpc npc = game.npc(Items.IRON_SWORD);
        PathfinderMob target = game.target(1.5D);
        game.tick(1);
        assertEquals("spirit_of_fight:sword.default.combo.1", NpcCombatManager.getExistingDriver(npc).getCurrentNode().getName());
        assertEquals(1000.0F, target.getHealth());
        assertDoesNotThrow(() -> npc.hurt(new DamageSource(target), 1.0F));
    }
}
