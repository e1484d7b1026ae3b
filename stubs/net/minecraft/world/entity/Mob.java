// Stand-in for Minecraft's Mob: a target and the AI goals it runs each server tick (start, tick, stop).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private LivingEntity target;
    protected final List<Goal> goals = new ArrayList<>();
    private final Set<Goal> runningGoals = new HashSet<>();

    public Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public LivingEntity getTarget() { return target; }

    public void setTarget(LivingEntity target) { this.target = target; }

    @Override
    public void tick() {
        super.tick();
        if (!isAlive() || level().isClientSide) return;
        // Every goal whose canUse holds is started; Minecraft's GoalSelector also weighs
        // priorities and control flags so that conflicting goals don't run together.
        for (Goal goal : goals) {
            if (runningGoals.contains(goal)) {
                if (!goal.canContinueToUse()) {
                    runningGoals.remove(goal);
                    goal.stop();
                }
            } else if (goal.canUse()) {
                runningGoals.add(goal);
                goal.start();
            }
        }
        for (Goal goal : goals) {
            if (runningGoals.contains(goal)) goal.tick();
        }
    }
}
