// Stand-in for Minecraft's TargetGoal: keeps the mob's target while it lives within follow range.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    protected static final double FOLLOW_DISTANCE = 16.0D;
    protected final Mob mob;

    /**
     * mustSee is dropped, so targets are kept without line of sight, unlike Minecraft.
     */
    public TargetGoal(Mob mob, boolean mustSee) { this.mob = mob; }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive() && mob.distanceToSqr(target) <= FOLLOW_DISTANCE * FOLLOW_DISTANCE;
    }

    @Override
    public void stop() { mob.setTarget(null); }
}
