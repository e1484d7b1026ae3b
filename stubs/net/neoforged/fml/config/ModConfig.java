// Stand-in for NeoForge's ModConfig (and its ConfigTracker): reads, corrects and writes config/<file>, then posts Loading/Reloading.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.*;
import java.nio.file.*;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.config.ModConfigEvent.*;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP }

    private final Type type;
    private final ModConfigSpec spec;
    private final ModContainer container;
    private final String fileName;
    private boolean loaded;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container, String fileName) {
        this.type = type; this.spec = spec; this.container = container; this.fileName = fileName;
    }

    public Type getType() { return type; }

    public String getFileName() { return fileName; }

    // Each call after the first is a reload (in place of NeoForge's file watcher).
    public void load(Path configDir) {
        try { Files.createDirectories(configDir); } catch (IOException e) { throw new UncheckedIOException(e); }
        // Every config type, SERVER included, is read from this one directory; NeoForge keeps
        // SERVER configs in each world's serverconfig folder and loads them when a server starts.
        try (CommentedFileConfig file = CommentedFileConfig.builder(configDir.resolve(fileName), TomlFormat.instance()).sync().preserveInsertionOrder().build()) {
            file.load();
            spec.correct(file);
            file.save();
        }
        container.getEventBus().post(loaded ? new Reloading(this) : new Loading(this));
        loaded = true;
    }
}
