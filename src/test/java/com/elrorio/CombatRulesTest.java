/*
 * Unit checks of the combat mod's rules behind the feature tests: the per-stage timing and damage
 * tables, how animation speed is clamped, the combo driver's input lock, follow-up requests and
 * stuck-stage recovery, the fallbacks when the driver throws or animation data is missing, and
 * when aggro is dropped. Most tests set the shared config first and build NPCs in this instance's
 * Game. They then either tick the whole level or drive an NpcComboDriver directly, bumping
 * npc.tickCount and calling tick, so timings are counted on the NPC's own clock.
 */
package com.elrorio;

import static org.junit.jupiter.api.Assertions.*;

import cn.solarmoon.spark_core.animation.anim.origin.OAnimation;
import cn.solarmoon.spark_core.animation.anim.origin.OAnimationSet;
import cn.solarmoon.spark_core.gas.GameplayTag;
import cn.solarmoon.spark_core.state_machine.graph.StateMachineGraph;
import cn.solarmoon.spark_core.state_machine.graph.StateNode;

import com.elrorio.combat.NpcCombatManager;
import com.elrorio.combat.NpcComboDriver;
import com.elrorio.combat.SofComboDamage;
import com.elrorio.combat.SofComboTiming;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.Items;

import noppes.npcs.entity.EntityCustomNpc;

import org.junit.jupiter.api.Test;

/** 各功能所依赖的规则、分支与出错路径。 */
class CombatRulesTest {
    /**
     * JUnit makes a new test instance per method by default, so each test gets a fresh level, but
     * the mod and its config are static in Game and shared, which is why config-dependent tests
     * set the config themselves.
     */
    private final Game game = new Game();

    /** 不经 AI，直接按 tick 驱动的连段驱动。 */
    private NpcComboDriver driver(EntityCustomNpc npc) {
        // The clock is fixed before the driver is made, so the tickCount offsets the tests add
        // later count from a known start.
        npc.tickCount = 1;
        return NpcCombatManager.getOrCreateDriver(npc);
    }

    /**
     * Moves the NPC's clock and the driver together without ticking the level, so only the
     * driver's own time-based rules act while targets and AI stay frozen.
     */
    private static void advance(EntityCustomNpc npc, NpcComboDriver driver, int ticks) {
        for (int i = 0; i < ticks; i++) {
            npc.tickCount++;
            driver.tick();
        }
    }

    @Test
    void stageTablesGiveHitFramesLengthsWindowsAndMultipliers() {
        // Hit frames are ticks into a stage at which damage lands; axe combo.2 hits twice, and a
        // null name falls back to one hit at tick 5.
        assertArrayEquals(new int[]{7}, SofComboTiming.hitFramesTicks("sword.default.combo.1"));
        assertArrayEquals(new int[]{3, 9}, SofComboTiming.hitFramesTicks("axe.default.combo.2"));
        assertArrayEquals(new int[]{10}, SofComboTiming.hitFramesTicks("sword.default.combo.3"));
        assertArrayEquals(new int[]{6}, SofComboTiming.hitFramesTicks("sword.default.switch.success"));
        assertArrayEquals(new int[]{5}, SofComboTiming.hitFramesTicks(null));
        // An unknown name gets a default length of 30 ticks.
        assertEquals(List.of(29, 33, 31, 28, 30), List.of(SofComboTiming.animationLengthTicks("sword.default.combo.1"),
                SofComboTiming.animationLengthTicks("sword.default.combo.2"), SofComboTiming.animationLengthTicks("sword.default.combo.3"),
                SofComboTiming.animationLengthTicks("sword.default.switch"), SofComboTiming.animationLengthTicks("unknown")));
        // For example, combo.1's window of 9 is the gap the input-lock test below relies on: an
        // attack started at tick 1 locks input through tick 9.
        assertEquals(List.of(9, 12, 18, 10), List.of(SofComboTiming.comboWindowTicks("sword.default.combo.1"),
                SofComboTiming.comboWindowTicks("sword.default.combo.2"), SofComboTiming.comboWindowTicks("sword.default.combo.3"),
                SofComboTiming.comboWindowTicks("sword.default.switch")));
        // Lookup ignores case (the upper-case combo.2 still gives 0.75), and an axe stage uses the
        // same multiplier table; dodge and null both give 1.0.
        assertEquals(List.of(1.0F, 0.75F, 1.5F, 1.25F, 1.25F, 0.5F, 0.5F, 1.0F, 1.0F), List.of(
                SofComboDamage.multiplierFor("sword.default.combo.1"), SofComboDamage.multiplierFor("SWORD.DEFAULT.COMBO.2"),
                SofComboDamage.multiplierFor("axe.default.combo.3"), SofComboDamage.multiplierFor("sword.default.sprint"),
                SofComboDamage.multiplierFor("sword.default.jump"), SofComboDamage.multiplierFor("sword.default.switch"),
                SofComboDamage.multiplierFor("sword.default.switch.success"), SofComboDamage.multiplierFor("sword.default.dodge"),
                SofComboDamage.multiplierFor(null)));
    }

    @Test
    void animSpeedIsClampedAndOneWhenNotFollowingDelay() {
        // With follow-delay on, the results fit 20 / delay clamped to [0.25, 4]: delay 1 gives 20
        // and is cut to 4, delay 200 gives 0.1 and is raised to 0.25, and delay 0 gives 1 instead
        // of dividing by zero.
        Game.config("[combat]\nanimSpeedFollowsMeleeDelay = true\n");
        EntityCustomNpc npc = game.npc(Items.IRON_SWORD);
        npc.stats.melee.setDelay(1);
        assertEquals(4.0F, NpcCombatManager.computeAnimSpeed(npc));
        npc.stats.melee.setDelay(200);
        assertEquals(0.25F, NpcCombatManager.computeAnimSpeed(npc));
        npc.stats.melee.setDelay(0);
        assertEquals(1.0F, NpcCombatManager.computeAnimSpeed(npc));
        npc.stats.melee.setDelay(10);
        // An empty file resets every setting, and delay 10, which gives 2.0 when following is on,
        // now gives 1.0.
        Game.config("");
        assertEquals(1.0F, NpcCombatManager.computeAnimSpeed(npc));
    }

    @Test
    void inputLockHoldsTheStageUntilItsWindowPassed() {
        Game.config(Game.CALM);
        EntityCustomNpc npc = game.npc(Items.IRON_SWORD);
        NpcComboDriver driver = driver(npc);
        assertTrue(driver.tryAttackNow(1.0F));
        // The stage began at tick 1, so at tick 9 a second attack is refused and the node stays on
        // combo.1; one tick later it is taken and the driver moves to combo.2.
        npc.tickCount += 8;
        assertFalse(driver.tryAttackNow(1.0F));
        assertTrue(driver.getCurrentNode().getName().endsWith("combo.1"));
        npc.tickCount += 1;
        assertTrue(driver.tryAttackNow(1.0F));
        assertTrue(driver.getCurrentNode().getName().endsWith("combo.2"));
    }

    @Test
    void followUpRequestsAreDroppedAtTheWrongNodeOrAfterTimeout() {
        Game.config(Game.CALM);
        EntityCustomNpc npc = game.npc(Items.IRON_SWORD);
        NpcComboDriver driver = driver(npc);
        driver.tryAttackNow(1.0F);
        // A true request made during combo.1 is not acted on, while a false one moves the driver
        // to the switch stage within a tick; a second false request at the switch node is dropped.
        driver.requestFollowUp(true);
        advance(npc, driver, 2);
        assertTrue(driver.getCurrentNode().getName().endsWith("combo.1"));
        driver.requestFollowUp(false);
        advance(npc, driver, 1);
        assertTrue(driver.getCurrentNode().getName().endsWith(".switch"));
        driver.requestFollowUp(false);
        advance(npc, driver, 2);
        assertTrue(driver.getCurrentNode().getName().endsWith(".switch"));

        // A request made while idle does not carry over: ten ticks later an attack still starts at
        // combo.1 instead of switching.
        EntityCustomNpc idle = game.npc(Items.IRON_SWORD);
        NpcComboDriver waiting = driver(idle);
        waiting.requestFollowUp(false);
        advance(idle, waiting, 10);
        waiting.tryAttackNow(1.0F);
        advance(idle, waiting, 1);
        assertTrue(waiting.getCurrentNode().getName().endsWith("combo.1"));
    }

    @Test
    void stageStuckPastItsLengthIsForcedBackToIdle() {
        Game.config(Game.CALM);
        EntityCustomNpc npc = game.npc(Items.IRON_SWORD);
        // A hand-made two-node graph whose only way out of the stage is the Move edge back to
        // idle.
        StateNode idle = new StateNode("default.idle");
        StateNode stuck = new StateNode("spirit_of_fight:sword.default.combo.1");
        idle.getTransitions().add(new StateNode.Transition("Attack", stuck, Set.of(), Set.of()));
        stuck.getTransitions().add(new StateNode.Transition("Move", idle, Set.of(), Set.of()));
        npc.tickCount = 1;
        NpcComboDriver driver = new NpcComboDriver(new StateMachineGraph(idle), npc);
        driver.tryAttackNow(1.0F);
        // Started at tick 1, the driver is still stuck at tick 50 and is back at idle by tick 51,
        // well past combo.1's 29-tick length, with the ability path cleared as well.
        advance(npc, driver, 49);
        assertSame(stuck, driver.getCurrentNode());
        advance(npc, driver, 1);
        assertSame(idle, driver.getCurrentNode());
        assertNull(driver.currentAbilityPath());
    }

    @Test
    void brokenDriverMakesTheNpcFightTheCustomNpcsWayForGood() {
        Game.config(Game.CALM);
        EntityCustomNpc npc = game.npc(Items.IRON_SWORD);
        // A target whose isAlive throws on demand, so one driver tick that checks the target fails
        // inside the driver rather than in the test.
        class Fragile extends PathfinderMob {
            boolean explode;

            Fragile() {
                super(new EntityType<>(0.6F), game.level);
            }

            @Override
            public boolean isAlive() {
                if (explode) throw new IllegalStateException("test");
                return super.isAlive();
            }
        }
        Fragile target = game.place(new Fragile(), 1.5D);
        game.tick(1);
        NpcComboDriver driver = NpcCombatManager.getExistingDriver(npc);
        target.explode = true;
        // Tick 8 is combo.1's hit frame, 7 ticks after the stage began, so this driver tick
        // reaches the target.
        npc.tickCount = 8;
        driver.tick();
        // Reset at once, so the later level ticks, which also call isAlive, run normally and the
        // driver has to stay broken on its own.
        target.explode = false;
        assertTrue(driver.isBroken());
        // Once broken, the NPC fights the CustomNPCs way, one 5-point hit in each 20-tick span
        // (1000 to 995 to 990), and no driver is ever made again.
        game.tick(20);
        assertEquals(995.0F, target.getHealth());
        assertNull(NpcCombatManager.getExistingDriver(npc));
        game.tick(20);
        assertEquals(990.0F, target.getHealth());
        assertNull(NpcCombatManager.getExistingDriver(npc));
    }

    @Test
    void aggroIsDroppedBeyondTwiceRangeOrWithDefaultCombatOn() {
        Game.config(Game.CALM);
        EntityCustomNpc far = game.npc(Items.IRON_SWORD);
        PathfinderMob target = game.target(1.5D);
        game.tick(1);
        // At 33 blocks the target is beyond twice the aggro range, while 20 blocks is kept in the
        // feature test, so the NPC drops it.
        target.setPos(33.0D, 0.0D, 0.0D);
        game.tick(1);
        assertNull(far.getTarget());

        // With disableCnpcDefaultCombat off, the NPC does not get the extended range and drops a
        // target even at 20 blocks.
        Game.config(Game.CALM + "[combat]\ndisableCnpcDefaultCombat = false\n");
        // A second Game gives this check its own level, apart from the first NPC and target.
        Game other = new Game();
        EntityCustomNpc npc = other.npc(Items.IRON_SWORD);
        PathfinderMob near = other.target(1.5D);
        other.tick(1);
        near.setPos(20.0D, 0.0D, 0.0D);
        other.tick(1);
        assertNull(npc.getTarget());
    }

    @Test
    void sofAnimationDataNotReadyFallsBack() {
        Game.config(Game.CALM);
        Map<String, OAnimation> anims = OAnimationSet.Companion.getOrEmpty(NpcCombatManager.playerModelIndex()).getAnimations();
        // Taking away combo.1 for both sword and axe from the shared player set means no driver is
        // built, and the NPC hits the CustomNPCs way on the very first tick, not at the hit frame.
        OAnimation sword = anims.remove("sword.default.combo.1");
        OAnimation axe = anims.remove("axe.default.combo.1");
        try {
            EntityCustomNpc npc = game.npc(Items.IRON_SWORD);
            PathfinderMob target = game.target(1.5D);
            game.tick(1);
            assertNull(NpcCombatManager.getExistingDriver(npc));
            assertEquals(995.0F, target.getHealth());
        } finally {
            // Put back in finally because the animation set is static and the other tests need
            // these entries.
            anims.put("sword.default.combo.1", sword);
            anims.put("axe.default.combo.1", axe);
        }
    }
}
