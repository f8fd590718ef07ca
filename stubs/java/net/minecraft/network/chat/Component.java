/* Stand-in for Minecraft's Component: text from a translation key, read from every assets/<namespace>/lang/en_us.json folder on the class path; a missing key reads as the key. */
package net.minecraft.network.chat;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class Component {

    private static Map<String, String> language;

    private final String key;
    private final Object[] args;

    private Component(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    public static Component empty() {
        return new Component("", new Object[0]);
    }

    public String getString() {
        String pattern = language().getOrDefault(key, key);
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            // Arguments go through String.format, so any Java format specifier works, while
            // Minecraft's translations accept only %s-style placeholders.
            values[i] = args[i] instanceof Component component ? component.getString() : args[i];
        }
        try {
            return String.format(pattern, values);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public String toString() {
        return getString();
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            try {
                for (URL url : Collections.list(Component.class.getClassLoader().getResources("assets"))) {
                    // Only class path folders are read and assets inside jar files are skipped,
                    // while Minecraft reads the loaded resource packs for the chosen language.
                    if (!"file".equals(url.getProtocol())) {
                        continue;
                    }
                    List<Path> namespaces;
                    try (Stream<Path> list = Files.list(Path.of(url.toURI()))) {
                        namespaces = list.toList();
                    }
                    for (Path namespace : namespaces) {
                        Path file = namespace.resolve("lang/en_us.json");
                        if (Files.isRegularFile(file)) {
                            try (Reader reader = Files.newBufferedReader(file)) {
                                JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                                        .forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }
        return language;
    }
}
