// Stand-in for Forge's ForgeConfigSpec (not the real Forge): typed config values with defaults and ranges, kept in a toml file.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraftforge.fml.config.IConfigSpec;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final List<ConfigValue<?>> values;
    private final Map<String, String> sectionComments;
    private CommentedFileConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<String, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /** Loads the file (creating it with the defaults when absent), resets missing or invalid values to their defaults and saves. */
    public void load(CommentedFileConfig file) {
        file.load();
        // Entries in the file that no value here defines are kept, where Forge's correction
        // removes them.
        for (ConfigValue<?> value : values) {
            Object current = file.get(value.path);
            if (current == null || !value.validator.test(current)) file.set(value.path, value.defaultValue);
            file.setComment(value.path, value.comment);
        }
        sectionComments.forEach(file::setComment);
        this.config = file;
        file.save();
    }

    public void save() {
        if (config != null) config.save();
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<String, String> sectionComments = new LinkedHashMap<>();
        private final List<String> path = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String section) {
            path.add(section);
            if (comment != null) sectionComments.put(String.join(".", path), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            // Popping with no section pushed throws IndexOutOfBoundsException from the list in
            // this stub, where Forge checks the count and throws IllegalArgumentException.
            path.remove(path.size() - 1);
            return this;
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(this, name, defaultValue,
                    v -> v instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max, "Range: " + min + " ~ " + max));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(this, name, defaultValue,
                    v -> v instanceof Integer n && n >= min && n <= max, "Range: " + min + " ~ " + max));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(this, name, defaultValue, v -> v instanceof Boolean, null));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values), sectionComments);
            for (ConfigValue<?> value : values) value.spec = spec;
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final String path;
        final T defaultValue;
        final Predicate<Object> validator;
        final String comment;
        ForgeConfigSpec spec;

        ConfigValue(Builder builder, String name, T defaultValue, Predicate<Object> validator, String rangeComment) {
            List<String> full = new ArrayList<>(builder.path);
            full.add(name);
            this.path = String.join(".", full);
            this.defaultValue = defaultValue;
            this.validator = validator;
            String text = builder.comment == null ? "" : builder.comment;
            this.comment = rangeComment == null ? text : text + "\n" + rangeComment;
        }

        @Override
        public T get() {
            // Before build() has set spec, this stub returns the default, where Forge fails a null
            // check on the spec.
            if (spec == null || spec.config == null) return defaultValue;
            Object raw = spec.config.get(path);
            return raw == null ? defaultValue : convert(raw);
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }

        public void set(T value) {
            if (spec == null || spec.config == null) throw new IllegalStateException("Cannot set config value before config is loaded");
            spec.config.set(path, value);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder builder, String name, double defaultValue, Predicate<Object> validator, String rangeComment) {
            super(builder, name, defaultValue, validator, rangeComment);
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder builder, String name, int defaultValue, Predicate<Object> validator, String rangeComment) {
            super(builder, name, defaultValue, validator, rangeComment);
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder builder, String name, boolean defaultValue, Predicate<Object> validator, String rangeComment) {
            super(builder, name, defaultValue, validator, rangeComment);
        }
    }
}
