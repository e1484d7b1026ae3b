// Stand-in for Minecraft's NearestAttackableTargetGoal: targets the nearest living entity of a type in follow range.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        super(mob, mustSee);
        this.targetType = targetType;
    }

    @Override
    public boolean canUse() {
        // This scans every tick and ignores mustSee; Minecraft's goal searches only at random
        // intervals and needs line of sight when asked to.
        target = mob.level().getEntities().stream()
                .filter(e -> e != mob && targetType.isInstance(e) && e.isAlive()
                        && mob.distanceToSqr(e) <= FOLLOW_DISTANCE * FOLLOW_DISTANCE)
                .map(targetType::cast)
                .min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        return target != null;
    }

    @Override
    public void start() { mob.setTarget(target); }
}
