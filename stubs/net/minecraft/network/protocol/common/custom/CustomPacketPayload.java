// Stand-in for Minecraft's CustomPacketPayload: marks a payload sent to clients.
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {}
