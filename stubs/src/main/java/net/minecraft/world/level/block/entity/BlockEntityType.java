package net.minecraft.world.level.block.entity;

/** Stand-in for Minecraft's BlockEntityType: the type that capabilities are registered for. */
public final class BlockEntityType<T extends BlockEntity> {}
