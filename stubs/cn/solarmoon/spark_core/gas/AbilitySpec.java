// Stand-in for Spark Core's AbilitySpec: an ability granted to an entity (handle, active flag, its animation).
package cn.solarmoon.spark_core.gas;

import cn.solarmoon.spark_core.animation.anim.AnimInstance;

public class AbilitySpec<T> {
    private final AbilityType<T> abilityType;
    int handle = -1;
    boolean active;
    AnimInstance anim;

    public AbilitySpec(AbilityType<T> abilityType) { this.abilityType = abilityType; }

    public AbilityType<T> getAbilityType() { return abilityType; }
    public int getHandle() { return handle; }
    public boolean isActive() { return active; }
}
