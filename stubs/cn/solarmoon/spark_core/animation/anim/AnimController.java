// Stand-in for Spark Core's AnimController: the playing animation, advanced each tick by speed/20 s; timed speed changes.
package cn.solarmoon.spark_core.animation.anim;

import cn.solarmoon.spark_core.animation.IEntityAnimatable;

public class AnimController {
    private AnimInstance playingAnim;
    private float speed = 1;
    private int speedTicks;

    public AnimController(IEntityAnimatable<?> animatable) {}

    public AnimInstance getPlayingAnim() { return playingAnim; }
    public void setPlayingAnim(AnimInstance anim) { playingAnim = anim; }
    public float getSpeed() { return speed; }

    public void changeSpeed(int durationPhysTicks, float speed) { // holds that many ticks, then back to 1
        this.speed = speed;
        speedTicks = durationPhysTicks;
    }

    public void tick() {
        if (playingAnim != null) {
            playingAnim.step(speed / 20F);
            if (playingAnim.isDone()) playingAnim = null;
        }
        if (speedTicks > 0 && --speedTicks == 0) speed = 1;
    }
}
