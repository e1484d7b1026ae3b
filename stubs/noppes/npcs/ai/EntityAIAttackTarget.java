// Stand-in for CustomNPCs' melee AI: in melee range and off cooldown, swing then hurt the target; cooldown = melee delay.
package noppes.npcs.ai;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import noppes.npcs.entity.EntityNPCInterface;

public class EntityAIAttackTarget extends Goal {
    private final EntityNPCInterface npc;
    private int attackTick;

    public EntityAIAttackTarget(EntityNPCInterface npc) { this.npc = npc; }

    @Override
    public boolean canUse() {
        LivingEntity target = npc.getTarget();
        return target != null && target.isAlive();
    }

    @Override
    public void tick() {
        LivingEntity target = npc.getTarget();
        attackTick = Math.max(attackTick - 1, 0);
        double reach = npc.stats.melee.getRange() + target.getBbWidth();
        if (attackTick <= 0 && npc.distanceToSqr(target) <= reach * reach) {
            attackTick = npc.stats.melee.getDelay();
            npc.swing(InteractionHand.MAIN_HAND);
            npc.doHurtTarget(target);
        }
    }
}
