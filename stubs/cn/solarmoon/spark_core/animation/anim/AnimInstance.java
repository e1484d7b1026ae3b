// Stand-in for Spark Core's AnimInstance: one playing of an animation (time in s, done when past its length).
package cn.solarmoon.spark_core.animation.anim;

import cn.solarmoon.spark_core.animation.IEntityAnimatable;
import cn.solarmoon.spark_core.animation.anim.origin.OAnimation;

public class AnimInstance {
    private final IEntityAnimatable<?> animatable;
    private final OAnimation origin;
    private final boolean loop;
    private float time, inTransitionTime;
    private boolean done, shouldTurnBody;

    public AnimInstance(IEntityAnimatable<?> animatable, OAnimation origin, boolean loop) {
        this.animatable = animatable;
        this.origin = origin;
        this.loop = loop;
    }

    public void independentEnter() { animatable.getAnimController().setPlayingAnim(this); }

    void step(float seconds) {
        time += seconds;
        if (time < origin.getLength()) return;
        if (loop) time %= origin.getLength();
        else { time = origin.getLength(); done = true; }
    }

    public OAnimation getOrigin() { return origin; }
    public float getTime() { return time; }
    public boolean isDone() { return done; }
    public void setInTransitionTime(float t) { inTransitionTime = t; }
    public void setShouldTurnBody(boolean b) { shouldTurnBody = b; }
}
