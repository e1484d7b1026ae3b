// Stand-in for Spark Core's OAnimationSet: the animations (by name) of one model; Companion holds the sets per model.
package cn.solarmoon.spark_core.animation.anim.origin;

import cn.solarmoon.spark_core.animation.model.ModelIndex;
import java.util.*;

public class OAnimationSet {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public final Map<ModelIndex, OAnimationSet> ORIGINS = new HashMap<>();

        public OAnimationSet getOrEmpty(ModelIndex index) {
            OAnimationSet set = ORIGINS.get(index);
            return set != null ? set : new OAnimationSet();
        }
    }

    private final Map<String, OAnimation> animations = new HashMap<>();

    public Map<String, OAnimation> getAnimations() { return animations; }

    public OAnimation getAnimation(String name) { return animations.get(name); }

    public boolean hasAnimation(String name) { return animations.containsKey(name); }
}
