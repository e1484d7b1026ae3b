// Stand-in for Spark Core's AnimInstanceBuilder.kt: builds an AnimInstance, null when the model has no such animation.
package cn.solarmoon.spark_core.animation.anim;

import cn.solarmoon.spark_core.animation.IEntityAnimatable;
import cn.solarmoon.spark_core.animation.anim.origin.*;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AnimInstanceBuilderKt {
    public static AnimInstance animInstance(IEntityAnimatable<?> animatable, AnimIndex index, boolean loop,
                                            Function1<? super AnimInstance, Unit> builder) {
        OAnimation origin = OAnimationSet.Companion.getOrEmpty(index.index()).getAnimation(index.name());
        if (origin == null) return null;
        AnimInstance anim = new AnimInstance(animatable, origin, loop);
        builder.invoke(anim);
        return anim;
    }
}
