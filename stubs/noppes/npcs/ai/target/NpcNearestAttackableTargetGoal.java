// Stand-in for CustomNPCs' target finder: keeps the target only within the NPC's aggro range, clears it when it stops.
package noppes.npcs.ai.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import noppes.npcs.entity.EntityNPCInterface;

public class NpcNearestAttackableTargetGoal extends NearestAttackableTargetGoal<LivingEntity> {
    public NpcNearestAttackableTargetGoal(EntityNPCInterface npc) { super(npc, LivingEntity.class, false); }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        double range = ((EntityNPCInterface) mob).stats.aggroRange;
        return target != null && target.isAlive() && mob.distanceToSqr(target) <= range * range;
    }

    @Override
    public void stop() { mob.setTarget(null); }
}
