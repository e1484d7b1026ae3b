// Stand-in for Minecraft's DeltaTracker: the fraction of a game tick the frame being drawn is at,
// set by the render loop (not rebuilt).
package net.minecraft.client;

public final class DeltaTracker {
    public float partialTick;

    public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
}
