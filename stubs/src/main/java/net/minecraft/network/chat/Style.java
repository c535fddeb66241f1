// Stand-in for the host: Minecraft's immutable text style.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, boolean bold, boolean italic, boolean underlined,
                    boolean strikethrough, boolean obfuscated) {

    public static final Style f_131099_ = new Style(null, false, false, false, false, false);

    public Style m_131140_(ChatFormatting value) {
        // Keeps any formatting as the colour, decorations too; Minecraft keeps only colours and
        // clears it for others.
        return new Style(value, bold, italic, underlined, strikethrough, obfuscated);
    }

    /**
     * Null throws on unboxing here and in the four setters below; Minecraft takes null as unset.
     */
    public Style m_131136_(Boolean value) {
        return new Style(color, value, italic, underlined, strikethrough, obfuscated);
    }

    public Style m_131155_(Boolean value) {
        return new Style(color, bold, value, underlined, strikethrough, obfuscated);
    }

    public Style m_131162_(Boolean value) {
        return new Style(color, bold, italic, value, strikethrough, obfuscated);
    }

    public Style m_178522_(Boolean value) {
        return new Style(color, bold, italic, underlined, value, obfuscated);
    }

    public Style m_178524_(Boolean value) {
        return new Style(color, bold, italic, underlined, strikethrough, value);
    }

    /** The legacy § codes of this style: the colour, then the decorations in code order. */
    public String legacy() {
        StringBuilder codes = new StringBuilder(color == null ? "" : "§" + color.code);
        if (obfuscated) codes.append("§k");
        if (bold) codes.append("§l");
        if (strikethrough) codes.append("§m");
        if (underlined) codes.append("§n");
        if (italic) codes.append("§o");
        return codes.toString();
    }
}
