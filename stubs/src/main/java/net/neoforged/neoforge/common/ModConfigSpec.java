package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleSupplier;
import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

/**
 * Stand-in for NeoForge's ModConfigSpec: values in sections, with ranges and comments, kept in a TOML
 * file (night-config). A value reads its default until its file is loaded.
 */
public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Reads the file; a value that is missing or outside its range goes back to its default, in the file too. */
    public void load(Path file) {
        file.toAbsolutePath().getParent().toFile().mkdirs();
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build()) {
            config.load();
            boolean corrected = false;
            for (ConfigValue<?> value : values) {
                if (value.read(config.get(value.path))) {
                    config.set(value.path, value.get());
                    corrected = true;
                }
                config.setComment(value.path, value.comment);
            }
            if (corrected) config.save();
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final String comment;
        private final T defaultValue;
        private final Function<Object, T> parser;
        private T value;

        ConfigValue(List<String> path, String comment, T defaultValue, Function<Object, T> parser) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.parser = parser;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            return value;
        }

        /**
         * This set changes only the in-memory value, and the next load replaces it with the file's
         * value or the default; NeoForge's ConfigValue.set writes the value into the loaded config
         * instead.
         */
        public void set(T value) {
            this.value = value;
        }

        /** Takes the value read from the file, or the default, and then true, when it is missing or invalid. */
        boolean read(Object raw) {
            value = raw == null ? null : parser.apply(raw);
            if (value != null) return false;
            value = defaultValue;
            return true;
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(List<String> path, String comment, double defaultValue, Function<Object, Double> parser) {
            super(path, comment, defaultValue, parser);
        }

        @Override
        public double getAsDouble() {
            return get();
        }
    }

    public static final class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(List<String> path, String comment, int defaultValue, Function<Object, Integer> parser) {
            super(path, comment, defaultValue, parser);
        }

        @Override
        public int getAsInt() {
            return get();
        }
    }

    public static final class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), comment(min, max), defaultValue,
                    raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), comment(min, max), defaultValue,
                    raw -> (raw instanceof Integer || raw instanceof Long) && ((Number) raw).longValue() >= min
                            && ((Number) raw).longValue() <= max ? ((Number) raw).intValue() : null));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return path;
        }

        private String comment(Object min, Object max) {
            String text = " " + comment + "\n Range: " + min + " ~ " + max;
            comment = "";
            return text;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }
}
