/* Stand-in for Minecraft 1.20.1's MutableComponent: a text part with a style and appended siblings. */
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static Map<String, String> language;

    private final String contents;
    private final boolean translatable;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String contents, boolean translatable) {
        this.contents = contents;
        this.translatable = translatable;
    }

    /** append(String) */
    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); }
    /** append */
    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }
    /** withStyle(ChatFormatting) */
    public MutableComponent m_130940_(ChatFormatting format) { style = style.m_131157_(format); return this; }
    /** withStyle(UnaryOperator) */
    public MutableComponent m_130938_(UnaryOperator<Style> operator) { style = operator.apply(style); return this; }

    @Override
    public Style m_7383_() { return style; }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(contents, translatable);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(translatable ? translate(contents) : contents);
        for (Component sibling : siblings) text.append(sibling.getString());
        return text.toString();
    }

    @Override
    public String toString() {
        // Gives the resolved plain text; the game's toString prints a debug form with contents,
        // siblings and style.
        return getString();
    }

    private static synchronized String translate(String key) {
        if (language == null) {
            language = new HashMap<>();
            try {
                Enumeration<URL> roots = MutableComponent.class.getClassLoader().getResources("assets");
                while (roots.hasMoreElements()) {
                    java.io.File folder = new java.io.File(roots.nextElement().toURI());
                    java.io.File[] namespaces = folder.listFiles();
                    if (namespaces == null) continue;
                    for (java.io.File namespace : namespaces) {
                        // Only en_us is read, whatever language the game would have selected.
                        java.io.File file = new java.io.File(namespace, "lang/en_us.json");
                        if (!file.isFile()) continue;
                        try (InputStreamReader reader = new InputStreamReader(new java.io.FileInputStream(file), StandardCharsets.UTF_8)) {
                            JsonObject entries = JsonParser.parseReader(reader).getAsJsonObject();
                            entries.entrySet().forEach(entry -> language.put(entry.getKey(), entry.getValue().getAsString()));
                        }
                    }
                }
            } catch (Exception exception) {
                throw new IllegalStateException("Could not read the language files", exception);
            }
        }
        return language.getOrDefault(key, key);
    }
}
