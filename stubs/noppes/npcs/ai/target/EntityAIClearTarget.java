// Stand-in for CustomNPCs' EntityAIClearTarget: drops a target that died or went past the aggro range.
package noppes.npcs.ai.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import noppes.npcs.entity.EntityNPCInterface;

public class EntityAIClearTarget extends Goal {
    private EntityNPCInterface npc;

    public EntityAIClearTarget(EntityNPCInterface npc) { this.npc = npc; }

    @Override
    public boolean canUse() {
        LivingEntity target = npc.getTarget();
        double range = npc.stats.aggroRange;
        return target != null && (!target.isAlive() || npc.distanceToSqr(target) > range * range);
    }

    @Override
    public void start() { npc.setTarget(null); }
}
