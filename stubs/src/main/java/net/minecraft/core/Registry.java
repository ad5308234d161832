/*
 * Unknown ids give null, whereas Minecraft's block registry gives air.
 */
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's Registry: values by id. */
public final class Registry<T> {
    private final Map<ResourceLocation, T> entries = new HashMap<>();

    public static <T> T register(Registry<T> registry, String id, T value) {
        registry.entries.put(ResourceLocation.parse(id), value);
        return value;
    }

    public T get(ResourceLocation id) {
        return entries.get(id);
    }
}
