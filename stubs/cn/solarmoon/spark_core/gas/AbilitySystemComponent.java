// Stand-in for Spark Core's AbilitySystemComponent: an entity's granted abilities; activating one plays its animation.
package cn.solarmoon.spark_core.gas;

import cn.solarmoon.spark_core.animation.IEntityAnimatable;
import cn.solarmoon.spark_core.animation.anim.AnimInstanceBuilderKt;
import cn.solarmoon.spark_core.animation.anim.origin.AnimIndex;
import java.util.*;
import kotlin.Unit;
import net.minecraft.world.entity.Entity;

public class AbilitySystemComponent {
    private final Entity owner;
    private final Map<Integer, AbilitySpec<?>> specs = new LinkedHashMap<>();
    private int nextHandle;

    public AbilitySystemComponent(Entity owner) { this.owner = owner; }

    public int giveAbility(AbilitySpec<?> spec) {
        spec.handle = nextHandle++;
        specs.put(spec.handle, spec);
        return spec.handle;
    }

    public Map<Integer, AbilitySpec<?>> getAllAbilitySpecs() { return specs; }

    public boolean tryActivateAbility(int handle, ActivationContext context) {
        AbilitySpec<?> spec = specs.get(handle);
        if (spec == null) return false;
        spec.anim = null;
        if (owner instanceof IEntityAnimatable<?> a) {
            AnimIndex index = new AnimIndex(a.getDefaultModelIndex(), spec.getAbilityType().getAnimation());
            spec.anim = AnimInstanceBuilderKt.animInstance(a, index, false, b -> Unit.INSTANCE);
            if (spec.anim != null) spec.anim.independentEnter();
        }
        spec.active = true;
        return true;
    }

    public void endAbility(int handle) {
        AbilitySpec<?> spec = specs.get(handle);
        if (spec == null || !spec.active) return;
        spec.active = false;
        if (owner instanceof IEntityAnimatable<?> a && spec.anim != null && a.getAnimController().getPlayingAnim() == spec.anim)
            a.getAnimController().setPlayingAnim(null);
        spec.anim = null;
    }

    public void tick() {
        for (AbilitySpec<?> spec : specs.values())
            if (spec.active && (!(owner instanceof IEntityAnimatable<?> a) || a.getAnimController().getPlayingAnim() != spec.anim))
                endAbility(spec.handle);
    }
}
