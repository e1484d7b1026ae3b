// Stand-in for NeoForge's ModConfigSpec: values with defaults and ranges, filled in and corrected on a night-config CommentedConfig.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import java.util.*;
import java.util.function.Function;
import org.slf4j.LoggerFactory;

public class ModConfigSpec {
    final List<ConfigValue<?>> values = new ArrayList<>();
    final Map<String, String> comments = new HashMap<>();

    // Missing or (with a warning) invalid values get their default.
    public void correct(CommentedConfig config) {
        // Keys that the spec does not define stay in the file; NeoForge's correction removes them.
        for (ConfigValue<?> v : values) {
            Object raw = config.get(v.path);
            if (v.take(raw)) continue;
            if (raw != null) LoggerFactory.getLogger("ModConfigSpec").warn("{} = {} is invalid, set to its default {}", v.path, raw, v.def);
            config.set(v.path, v.def);
            v.take(v.def);
        }
        comments.forEach(config::setComment);
    }

    public static class ConfigValue<T> {
        String path;
        T def, value;
        Function<Object, T> read; // null for an invalid value

        boolean take(Object raw) { return (value = read.apply(raw)) != null; }

        public T get() {
            if (value == null) throw new IllegalStateException("config value " + path + " read before its config was loaded");
            return value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {}

    public static class IntValue extends ConfigValue<Integer> {}

    public static class DoubleValue extends ConfigValue<Double> {}

    public static class Builder {
        private final ModConfigSpec spec = new ModConfigSpec();
        private String prefix = "", comment;

        public Builder comment(String... lines) { comment = String.join("\n", lines); return this; }

        public Builder push(String name) { prefix = key(name) + "."; return this; }

        public Builder pop() { prefix = prefix.substring(0, prefix.lastIndexOf('.', prefix.length() - 2) + 1); return this; }

        private String key(String name) {
            if (comment != null) spec.comments.put(prefix + name, comment);
            comment = null;
            return prefix + name;
        }

        private <T, V extends ConfigValue<T>> V add(V v, String name, T def, Function<Object, T> read) {
            v.path = key(name);
            v.def = def;
            v.read = read;
            spec.values.add(v);
            return v;
        }

        public BooleanValue define(String name, boolean def) { return add(new BooleanValue(), name, def, o -> o instanceof Boolean b ? b : null); }

        /**
         * No "Range:" line is added to the value's comment, which NeoForge does add.
         */
        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(new IntValue(), name, def, o -> o instanceof Integer i && i >= min && i <= max ? i : null);
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(new DoubleValue(), name, def, o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null);
        }

        public ModConfigSpec build() { return spec; }
    }
}
