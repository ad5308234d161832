/*
 * Texts are flat strings, translated when they are created rather than when they are read, as
 * Minecraft does.
 */
package net.minecraft.network.chat;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.neoforged.fml.loading.FMLLoader;

/**
 * Stand-in for Minecraft's text Component: literal or translated text, translated from the en_us lang
 * files of the loaded mods on the class path. Styles are not rendered.
 */
public final class Component {
    private static Map<String, String> language;

    private final StringBuilder text;

    private Component(String text) {
        this.text = new StringBuilder(text);
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public static Component translatable(String key) {
        return new Component(language().getOrDefault(key, key));
    }

    public Component copy() {
        return literal(getString());
    }

    public Component append(Component sibling) {
        text.append(sibling.text);
        return this;
    }

    /**
     * The format is ignored, whereas Minecraft's returns the component with that colour applied.
     */
    public Component withStyle(ChatFormatting format) {
        return this;
    }

    public String getString() {
        return text.toString();
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            for (String namespace : FMLLoader.MODS.keySet()) {
                try (InputStream in = Component.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
                    if (in == null) continue;
                    JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                            .entrySet().forEach(entry -> language.put(entry.getKey(), entry.getValue().getAsString()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return language;
    }
}
