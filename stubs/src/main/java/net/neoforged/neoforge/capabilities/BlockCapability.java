package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Stand-in for NeoForge's BlockCapability: providers by block entity type, looked up with a context. */
public final class BlockCapability<T, C> {
    private final Map<BlockEntityType<?>, BiFunction<BlockEntity, C, T>> providers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <B extends BlockEntity> void registerBlockEntity(BlockEntityType<B> type, BiFunction<B, C, T> provider) {
        providers.put(type, (blockEntity, context) -> provider.apply((B) blockEntity, context));
    }

    /**
     * Keyed by block entity type alone; NeoForge queries by level and position, registering
     * providers through RegisterCapabilitiesEvent.
     */
    public T getCapability(BlockEntity blockEntity, C context) {
        BiFunction<BlockEntity, C, T> provider = providers.get(blockEntity.getType());
        return provider == null ? null : provider.apply(blockEntity, context);
    }
}
