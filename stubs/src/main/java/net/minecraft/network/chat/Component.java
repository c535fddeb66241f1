// Stand-in for the host: Minecraft's chat component.
package net.minecraft.network.chat;

public interface Component {

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent m_237119_() {
        return new MutableComponent("");
    }

    String getString();

    /** The text with each part preceded by the legacy § codes of its style, as the server prints it. */
    String legacy();
}
