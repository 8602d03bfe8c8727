// Stand-in for the server API's YamlConfiguration (not the real API): reads and writes YAML with snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    public void load(Reader reader) {
        Object data = new Yaml().load(reader);
        map.clear();
        // A document whose top level is not a map loads as empty here, where the real
        // YamlConfiguration throws InvalidConfigurationException.
        if (data instanceof Map) {
            ((Map<?, ?>) data).forEach((k, v) -> set(String.valueOf(k), v));
        }
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setAllowUnicode(true);
        Map<String, Object> values = toMap();
        return values.isEmpty() ? "" : new Yaml(options).dump(values);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                config.load(reader);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return config;
    }
}
