// Stand-in for the host: Minecraft's chat formatting codes.
package net.minecraft;

import java.util.Locale;

public enum ChatFormatting {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'),
    GOLD('6'), GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'),
    LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'), OBFUSCATED('k'), BOLD('l'), STRIKETHROUGH('m'),
    UNDERLINE('n'), ITALIC('o'), RESET('r');

    public final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    /** Is a colour: the codes 0-9 and a-f. */
    public boolean m_126664_() {
        return Character.digit(code, 16) >= 0;
    }

    /** Is a decoration: the codes k to o. */
    public boolean m_126661_() {
        return code >= 'k' && code <= 'o';
    }

    public String m_126666_() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static ChatFormatting m_126645_(char code) {
        for (ChatFormatting value : values()) {
            if (value.code == Character.toLowerCase(code)) return value;
        }
        return null;
    }
}
