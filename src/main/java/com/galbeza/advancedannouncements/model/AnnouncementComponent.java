/*
 * Holds one styled piece of an announcement: a color name, a comma-separated style list and its
 * text. The constructor lower-cases and defaults these values, then builds a chat Style from them
 * once, so each broadcast reuses that Style.
 */
package com.galbeza.advancedannouncements.model;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Style;

public final class AnnouncementComponent {

    private final String color;
    private final String style;
    private final String text;
    private final Style nativeStyle;

    /**
     * A null color, style or text becomes "white", "normal" or the empty string, so buildStyle
     * never sees null. The stored names are what the service writes back to JSON.
     */
    public AnnouncementComponent(String color, String style, String text) {
        this.color = color == null ? "white" : color.toLowerCase(Locale.ROOT);
        this.style = style == null ? "normal" : style.toLowerCase(Locale.ROOT);
        this.text = text == null ? "" : text;
        this.nativeStyle = buildStyle(this.color, this.style);
    }

    public String color() {
        return color;
    }

    public String style() {
        return style;
    }

    public String text() {
        return text;
    }

    public Style nativeStyle() {
        return nativeStyle;
    }

    /**
     * Never throws on bad names. An unknown color, or one failing the m_126664_ check, falls back
     * to WHITE, and unknown style parts are skipped. Example: color "gold" with style "bold,
     * italic" gives a gold style with both flags set, while "bold,foo" keeps only bold.
     */
    private static Style buildStyle(String colorName, String styleNames) {
        ChatFormatting color;
        try {
            ChatFormatting parsed = ChatFormatting.valueOf(colorName.toUpperCase(Locale.ROOT));
            color = parsed.m_126664_() ? parsed : ChatFormatting.WHITE;
        } catch (IllegalArgumentException | NullPointerException ignored) {
            color = ChatFormatting.WHITE;
        }
        Style result = Style.f_131099_.m_131140_(color);
        for (String part : styleNames.split(",")) {
            String value = part.trim().toUpperCase(Locale.ROOT);
            if (value.isEmpty() || value.equals("NORMAL")) continue;
            try {
                // Formatting values other than the five listed, such as a color name in the style
                // list, leave the style unchanged.
                result = switch (ChatFormatting.valueOf(value)) {
                    case BOLD -> result.m_131136_(true);
                    case ITALIC -> result.m_131155_(true);
                    case UNDERLINE -> result.m_131162_(true);
                    case STRIKETHROUGH -> result.m_178522_(true);
                    case OBFUSCATED -> result.m_178524_(true);
                    default -> result;
                };
            } catch (IllegalArgumentException ignored) {
            }
        }
        return result;
    }
}
