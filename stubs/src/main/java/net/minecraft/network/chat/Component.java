/* Stand-in for Minecraft 1.20.1's Component: text made of literal and translated parts; getString resolves keys from the assets/<mod>/lang/en_us.json files on the classpath. */
package net.minecraft.network.chat;

public interface Component {
    /** translatable */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key, true);
    }

    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, false);
    }

    /** The plain text, with translation keys resolved. */
    String getString();

    Style m_7383_();

    /** copy */
    MutableComponent m_6881_();
}
