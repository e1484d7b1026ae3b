/*
 * Server-side NPC event handlers that advance each NPC's combo driver every tick and drop its
 * state when it leaves the level. Ticks only touch NPCs already holding a driver from
 * NpcCombatManager: death stops it, losing the target winds it down, otherwise combat is kept
 * alive before advancing.
 */
package com.elrorio.combat;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import noppes.npcs.entity.EntityNPCInterface;

/**
 * NPC 服务端 tick 驱动与清理。
 */
public final class NpcCombatEvents {

    /** 服务端每 tick 推进连段驱动，并维持战斗意图。 */
    @SubscribeEvent
    public void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof EntityNPCInterface npc)) {
            return;
        }
        // Skipping client copies keeps driver state advancing only once, on the server.
        if (npc.level().isClientSide) {
            return;
        }

        NpcComboDriver driver = NpcCombatManager.getExistingDriver(npc);
        if (driver == null) {
            return; // 未由 SOF 驱动：纯原版战斗，不接管
        }
        // Checked before the target, so a dead NPC with a target is never kept in combat.
        if (!npc.isAlive()) {
            driver.stop(); // 死亡回收招式状态
            return;
        }

        // 脱战时接管回收：已无目标 → 清状态机残留，避免状态错位
        if (npc.getTarget() == null) {
            driver.tick(); // 收尾/回收状态机
            // Ticking alone may not end a skill in progress, so stop forces it.
            if (driver.isPlayingSkill()) {
                driver.stop(); // 脱战期间仍在出招 → 收招
            }
            return;
        }

        // 维持战斗意图：战斗中不因计时重置而丢目标
        NpcCombatManager.keepCombatAlive(npc);

        // 推进连段状态机
        driver.tick();
    }

    /** 实体离开世界时清理驱动状态，避免泄漏。 */
    @SubscribeEvent
    public void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (!(event.getEntity() instanceof EntityNPCInterface npc)) {
            return;
        }
        if (event.getLevel().isClientSide) {
            return;
        }
        // Server-only, matching the tick handler.
        NpcCombatManager.clear(npc);
    }

}
