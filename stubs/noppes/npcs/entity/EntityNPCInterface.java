// Stand-in for CustomNPCs' EntityNPCInterface: stats, combat handler, the NPC's AI goals, its own setTarget and
// a melee attack whose damage is the melee strength.
package noppes.npcs.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import noppes.npcs.ai.CombatHandler;
import noppes.npcs.ai.EntityAIAttackTarget;
import noppes.npcs.ai.target.EntityAIClearTarget;
import noppes.npcs.ai.target.NpcNearestAttackableTargetGoal;
import noppes.npcs.entity.data.DataStats;

public abstract class EntityNPCInterface extends PathfinderMob {
    public final DataStats stats = new DataStats();
    public final CombatHandler combatHandler = new CombatHandler(this);

    protected EntityNPCInterface(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        goals.add(new NpcNearestAttackableTargetGoal(this));
        goals.add(new EntityAIClearTarget(this));
        goals.add(new EntityAIAttackTarget(this));
    }

    public boolean isKilled() { return !isAlive(); }

    @Override
    public void setTarget(LivingEntity target) {
        if (target == this) return;
        super.setTarget(target);
    }

    public boolean doHurtTarget(Entity target) {
        return target instanceof LivingEntity living && living.hurt(new DamageSource(this), stats.melee.getStrength());
    }

    @Override
    public void tick() {
        super.tick();
        if (isAlive() && !level().isClientSide) combatHandler.update();
    }
}
