// Stand-in for Spark Core's OAnimation: length in seconds and per-bone rotation keyframes (radians), linearly interpolated.
package cn.solarmoon.spark_core.animation.anim.origin;

import java.util.*;

public class OAnimation {
    private final float length;
    private final Map<String, TreeMap<Float, float[]>> rotations = new HashMap<>();

    public OAnimation(float length) { this.length = length; }

    public float getLength() { return length; }

    public OAnimation key(String bone, float time, float... rot) {
        rotations.computeIfAbsent(bone, b -> new TreeMap<>()).put(time, rot.clone());
        return this;
    }

    public float[] getRotation(String bone, float time) {
        TreeMap<Float, float[]> keys = rotations.get(bone);
        if (keys == null) return null;
        Map.Entry<Float, float[]> a = keys.floorEntry(time), b = keys.ceilingEntry(time);
        if (a == null) return b.getValue().clone();
        if (b == null || b.getKey().equals(a.getKey())) return a.getValue().clone();
        float f = (time - a.getKey()) / (b.getKey() - a.getKey());
        float[] r = new float[3];
        for (int i = 0; i < 3; i++) r[i] = a.getValue()[i] + (b.getValue()[i] - a.getValue()[i]) * f;
        return r;
    }
}
