// Stand-in for the Minecraft client (not rebuilt): the singleton and its frame timer.
package net.minecraft.client;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private final DeltaTracker timer = new DeltaTracker();

    public static Minecraft getInstance() { return INSTANCE; }

    public DeltaTracker getTimer() { return timer; }
}
