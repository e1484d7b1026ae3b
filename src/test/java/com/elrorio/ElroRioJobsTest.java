/*
 * Runs one end-to-end test per feature, each in its own Game level after setting the config. Each
 * test ticks the level and then checks node names, target health, animation and model state, sent
 * packets or what the client renderer copies into the model. Config CALM turns off the random
 * follow-up and dodge rolls, and tests that need them set each chance to 100 so the outcome is
 * fixed.
 */
package com.elrorio;

import static org.junit.jupiter.api.Assertions.*;

import cn.solarmoon.spark_core.animation.IEntityAnimatable;
import cn.solarmoon.spark_core.animation.anim.AnimController;
import cn.solarmoon.spark_core.animation.anim.AnimInstance;
import cn.solarmoon.spark_core.animation.anim.origin.OAnimationSet;
import cn.solarmoon.spark_core.animation.model.origin.OModel;
import cn.solarmoon.spark_core.animation.sync.AnimSpeedChangePayload;

import com.elrorio.combat.NpcCombatManager;
import com.elrorio.combat.NpcComboDriver;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.ai.CombatHandler;
import noppes.npcs.ai.target.EntityAIClearTarget;
import noppes.npcs.ai.target.NpcNearestAttackableTargetGoal;
import noppes.npcs.client.renderer.RenderCustomNpc;
import noppes.npcs.entity.EntityCustomNpc;

import org.junit.jupiter.api.Test;

/** PLAN.md 的十二项功能，各一个测试，经模组与宿主替身的真实连接运行。 */
class ElroRioJobsTest {
    private final Game game = new Game();

    /**
     * Throws a NullPointerException when the NPC has no driver, which fails the test at that
     * point, so it is used only where a driver must exist.
     */
    private static String node(EntityCustomNpc npc) {
        return NpcCombatManager.getExistingDriver(npc).getCurrentNode().getName();
    }

    @Test
    void modStartRegistersCommonConfigAndMixins() {
        // The first registered config is the COMMON elrorio.toml, its file exists after launch,
        // and an NPC with no weapon is already an IEntityAnimatable, so the animatable interface
        // is present on EntityCustomNpc.
        ModConfig config = Game.MOD.getConfigs().get(0);
        assertEquals(ModConfig.Type.COMMON, config.getType());
        assertEquals("elrorio.toml", config.getFileName());
        assertTrue(Files.exists(Game.DIR.resolve("config/elrorio.toml")));
        assertTrue(game.npc(null) instanceof IEntityAnimatable<?>);
    }

    @Test
    void configReloadCorrectsOutOfRangeValueAndLogsValues() throws Exception {
        // The follow-up chance of 150 is out of range and comes back as 55, both in memory and in
        // the rewritten file; a dodge chance of 100 is kept, so 100 is in range.
        String log = Game.stderrOf(() -> Game.config("[followUp]\nchance = 150\n[dodge]\nchance = 100\n"));
        assertEquals(55, ElroRioConfig.FOLLOW_UP_CHANCE.get());
        assertEquals(100, ElroRioConfig.DODGE_CHANCE.get());
        assertTrue(log.contains("配置热重载完成") && log.contains("伴攻=true(X 55%") && log.contains("闪避=true(100%"), log);
        assertTrue(Files.readString(Game.DIR.resolve("config/elrorio.toml")).contains("chance = 55"));
    }

    @Test
    void swordAttackActivatesSofAbilityAndDefersDamageToHitFrame() {
        Game.config(Game.CALM);
        EntityCustomNpc npc = game.npc(Items.IRON_SWORD);
        PathfinderMob target = game.target(1.5D);
        // Tick 1 starts combo.1 as a SoF ability playing the player-model combo.1 animation
        // instead of a vanilla swing; health stays 1000 for six more ticks and drops to 995 on the
        // seventh, hit frame 7.
        game.tick(1);
        assertEquals("spirit_of_fight:sword.default.combo.1", node(npc));
        assertTrue(NpcCombatManager.getExistingDriver(npc).isPlayingSkill());
        assertSame(OAnimationSet.Companion.getOrEmpty(NpcCombatManager.playerModelIndex()).getAnimation("sword.default.combo.1"),
                ((IEntityAnimatable<?>) npc).getAnimController().getPlayingAnim().getOrigin());
        assertFalse(npc.swinging);
        game.tick(6);
        assertEquals(1000.0F, target.getHealth());
        game.tick(1);
        assertEquals(995.0F, target.getHealth());
    }

    @Test
    void repeatedAttacksChainCombosWithStageDamageThenIdle() {
        Game.config(Game.CALM);
        EntityCustomNpc npc = game.npc(Items.IRON_SWORD);
        PathfinderMob target = game.target(1.5D);
        List<String> nodes = new ArrayList<>();
        List<Float> hits = new ArrayList<>();
        // Logs each health drop and each node change over 62 ticks; stage lengths 29 + 33 + 31 =
        // 93 exceed 62, so each next attack starts before the earlier animation has run its full
        // length.
        for (int t = 0; t < 62; t++) {
            float before = target.getHealth();
            game.tick(1);
            if (target.getHealth() != before) hits.add(before - target.getHealth());
            if (nodes.isEmpty() || !nodes.get(nodes.size() - 1).equals(node(npc))) nodes.add(node(npc));
        }
        assertEquals(List.of(5.0F, 4.0F, 4.0F, 8.0F), hits);
        assertEquals(List.of("combo.1", "combo.2", "combo.3", "combo.1"),
                nodes.stream().map(n -> n.substring(n.indexOf("combo"))).toList());
        // With the target gone no new stage starts, and 29 ticks later, combo.1's length, the NPC
        // is back in default.idle.
        game.level.removeEntity(target);
        game.tick(29);
        assertEquals("default.idle", node(npc));
    }

    @Test
    void closeHitsTriggerFollowUpThenDerive() {
        // Both chances at 100 and dodge off make the rolls certain: the switch follow-up is
        // running by tick 24 and switch.success six ticks later.
        Game.config("[followUp]\nchance = 100\nderiveChance = 100\n[dodge]\nenabled = false\n");
        EntityCustomNpc npc = game.npc(Items.IRON_SWORD);
        game.target(1.5D);
        game.tick(24);
        assertEquals("spirit_of_fight:sword.default.switch", node(npc));
        game.tick(6);
        assertEquals("spirit_of_fight:sword.default.switch.success", node(npc));
    }

    @Test
    void dodgeGoesForwardFromFarBackOrSideFromNearWithCooldown() {
        Game.config("[followUp]\nenabled = false\n[dodge]\nchance = 100\n");
        EntityCustomNpc npc = game.npc(Items.IRON_SWORD);
        game.target(1.5D);
        PathfinderMob far = game.target(10.0D);
        PathfinderMob near = game.target(-2.0D);
        game.tick(1);
        // The first hit is dodged, so hurt returns false and health stays 20; the NPC moves along
        // +x toward the attacker at x = 10 with delta x above 0.5 and no z part.
        assertFalse(npc.hurt(new DamageSource(far), 4.0F));
        assertEquals(20.0F, npc.getHealth());
        assertTrue(npc.getDeltaMovement().x > 0.5D && npc.getDeltaMovement().z == 0.0D);
        // Right after that, the cooldown blocks a dodge even at 100%, so the 4 damage lands and
        // health goes from 20 to 16.
        assertTrue(npc.hurt(new DamageSource(near), 4.0F));
        assertEquals(16.0F, npc.getHealth());
        // After 20 ticks the cooldown is over; from the near attacker at x = -2 the move has no -x
        // part, and its horizontal speed squared exceeds 0.25, that is, speed above 0.5.
        game.tick(20);
        assertFalse(npc.hurt(new DamageSource(near), 4.0F));
        Vec3 move = npc.getDeltaMovement();
        assertTrue(move.x >= 0.0D && move.x * move.x + move.z * move.z > 0.25D);
    }

    @Test
    void sofNpcKeepsTargetWithinTwiceAggroRange() throws Exception {
        Game.config(Game.CALM);
        EntityCustomNpc npc = game.npc(Items.IRON_SWORD);
        PathfinderMob target = game.target(1.5D);
        game.tick(1);
        // 500 ticks at 20 blocks still leave the target set and the combat reset timer at 0.
        target.setPos(20.0D, 0.0D, 0.0D);
        game.tick(500);
        assertSame(target, npc.getTarget());
        // The timer is read and written through reflection, since the test can't reach it
        // directly.
        Field timer = CombatHandler.class.getDeclaredField("combatResetTimer");
        timer.setAccessible(true);
        assertEquals(0, timer.getInt(npc.combatHandler));
        // The CustomNPCs hooks are checked one by one: the nearest-target goal keeps running, the
        // clear-target AI won't start, reset() leaves a timer of 7 untouched, and setTarget(null)
        // is ignored while the target is within range.
        NpcNearestAttackableTargetGoal goal = new NpcNearestAttackableTargetGoal(npc);
        assertTrue(goal.canContinueToUse());
        assertFalse(new EntityAIClearTarget(npc).canUse());
        goal.stop();
        timer.setInt(npc.combatHandler, 7);
        npc.combatHandler.reset();
        assertEquals(7, timer.getInt(npc.combatHandler));
        npc.setTarget(null);
        assertSame(target, npc.getTarget());
    }

    @Test
    void unknownWeaponFightsTheCustomNpcsWay() {
        Game.config(Game.CALM);
        // A pickaxe has no SoF stages, so the NPC swings, deals 5 on the first tick and never gets
        // a driver.
        EntityCustomNpc npc = game.npc(Items.IRON_PICKAXE);
        PathfinderMob target = game.target(1.5D);
        game.tick(1);
        assertTrue(npc.swinging);
        assertEquals(995.0F, target.getHealth());
        assertNull(NpcCombatManager.getExistingDriver(npc));
    }

    @Test
    void weaponChangeRebuildsDriverOnNewGraph() {
        Game.config(Game.CALM);
        EntityCustomNpc npc = game.npc(Items.IRON_SWORD);
        game.target(1.5D);
        game.tick(1);
        NpcComboDriver swordDriver = NpcCombatManager.getExistingDriver(npc);
        // Switching to an axe replaces the driver within 20 ticks with a new one on the axe graph,
        // starting at axe combo.1.
        npc.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
        game.tick(20);
        assertNotSame(swordDriver, NpcCombatManager.getExistingDriver(npc));
        assertEquals("spirit_of_fight:axe.default.combo.1", node(npc));
    }

    @Test
    void animSpeedFollowsMeleeDelayAndIsSentToClients() {
        Game.config(Game.CALM + "[combat]\nanimSpeedFollowsMeleeDelay = true\n");
        EntityCustomNpc npc = game.npc(Items.IRON_SWORD);
        // Delay 10 gives speed 20 / 10 = 2.0 on the server controller, and the matching speed
        // change is recorded in the distributor's SENT list.
        npc.stats.melee.setDelay(10);
        game.target(1.5D);
        game.tick(1);
        assertEquals(2.0F, ((IEntityAnimatable<?>) npc).getAnimController().getSpeed());
        assertTrue(PacketDistributor.SENT.contains(new AnimSpeedChangePayload(npc.getId(), 600, 2.0F)));
    }

    @Test
    void lostTargetStopsSkillDeathStopsDriverLeavingClearsIt() {
        Game.config(Game.CALM);
        EntityCustomNpc npc = game.npc(Items.IRON_SWORD);
        PathfinderMob target = game.target(1.5D);
        game.tick(1);
        // Losing the target clears it within one tick and stops the skill and its animation, while
        // the driver itself stays.
        game.level.removeEntity(target);
        game.tick(1);
        assertNull(npc.getTarget());
        assertFalse(NpcCombatManager.getExistingDriver(npc).isPlayingSkill());
        assertNull(((IEntityAnimatable<?>) npc).getAnimController().getPlayingAnim());

        EntityCustomNpc dying = game.npc(Items.IRON_SWORD);
        game.target(1.5D);
        game.tick(1);
        // Death stops the skill on the next tick; once the body is removed, 20 ticks later, the
        // driver is gone too.
        dying.setHealth(0.0F);
        game.tick(1);
        assertFalse(NpcCombatManager.getExistingDriver(dying).isPlayingSkill());
        game.tick(20);
        assertTrue(dying.isRemoved());
        assertNull(NpcCombatManager.getExistingDriver(dying));
    }

    @Test
    void clientModelTakesAnimationPoseUnlessABoneIsMissing() {
        Game.config(Game.CALM);
        EntityCustomNpc npc = game.npc(Items.IRON_SWORD);
        game.target(1.5D);
        // After 8 ticks combo.1 is still playing, so the rightArm rotation at its current time is
        // nonzero and is copied into the main model but not into the armor model.
        game.tick(8);
        AnimController controller = ((IEntityAnimatable<?>) npc).getAnimController();
        AnimInstance anim = controller.getPlayingAnim();
        RenderCustomNpc renderer = new RenderCustomNpc();
        renderer.render(npc, 0.0F);
        assertEquals(anim.getOrigin().getRotation("rightArm", anim.getTime())[0], renderer.model.rightArm.xRot, 1.0E-6F);
        assertNotEquals(0.0F, renderer.model.rightArm.xRot);
        assertEquals(0.0F, renderer.armorModel.rightArm.xRot, 1.0E-6F);

        // With the head bone missing, the whole pose is skipped and rightArm is 0 again, not just
        // the missing bone.
        var bones = OModel.ORIGINS.get(OModel.PLAYER).getBones();
        var head = bones.remove("head");
        try {
            renderer.render(npc, 0.0F);
            assertEquals(0.0F, renderer.model.rightArm.xRot, 1.0E-6F);
        } finally {
            // Restored because OModel.ORIGINS is static and shared with every later test.
            bones.put("head", head);
        }
    }
}
