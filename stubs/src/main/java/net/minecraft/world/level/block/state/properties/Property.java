package net.minecraft.world.level.block.state.properties;

/** Stand-in for Minecraft's block state Property. */
public record Property<T>(String name) {}
