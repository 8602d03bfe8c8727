package cz.oblato.servermarket;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Path;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/**
 * Starts the stand-in server in a fresh folder with the plug-in from target/classes and drives it with
 * console lines, as the players do.
 */
abstract class MarketTestBase {
    @TempDir
    Path dir;
    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    CraftServer server;

    /** Each setting "path=value" (a YAML value) is written over the bundled config.yml before the start. */
    void start(String... settings) throws IOException {
        if (settings.length > 0) {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(new File("src/main/resources/config.yml"));
            for (String setting : settings) {
                String[] pair = setting.split("=", 2);
                config.set(pair[0], new Yaml().load(pair[1]));
            }
            config.save(dir.resolve("plugins/ServerMarket/config.yml").toFile());
        }
        server = new CraftServer(dir.toFile(), new PrintStream(buffer, true, "UTF-8"));
        server.loadPlugin(new File("target/classes"));
        server.enablePlugins();
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) throws UnsupportedEncodingException {
        buffer.reset();
        for (String line : lines) {
            server.console(line);
        }
        return buffer.toString("UTF-8");
    }

    @AfterEach
    void stop() {
        if (server != null) {
            server.stop();
        }
    }
}
