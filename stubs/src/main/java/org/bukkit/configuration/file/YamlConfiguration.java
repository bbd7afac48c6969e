// Stand-in for the Paper API: loads a FileConfiguration from a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** An empty configuration when the file is missing or can't be read, as Paper does. */
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            // A non-map top level leaves the configuration empty without a message; Paper logs it.
            if (new Yaml().load(reader) instanceof Map<?, ?> data) config.root = (Map<String, Object>) data;
        } catch (Exception e) {
            Bukkit.getServer().print("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }
}
