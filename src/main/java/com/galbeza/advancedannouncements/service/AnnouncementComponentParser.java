/*
 * Turns a string of repeated <color> <style> "text" groups into an immutable list of
 * AnnouncementComponent, or into an error message. parse moves one cursor through the input with
 * skipWhitespace, readWord and readQuoted in turn, and each returns the position just after what
 * it consumed. Color and style names are checked against AnnouncementService's rules only after
 * the quoted text of their group has been read.
 */
package com.galbeza.advancedannouncements.service;

import com.galbeza.advancedannouncements.model.AnnouncementComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class AnnouncementComponentParser {

    private AnnouncementComponentParser() {
    }

    /**
     * Exactly one outcome applies: on success error is null, and on failure components is an empty
     * list.
     */
    public record ParseResult(List<AnnouncementComponent> components, String error) {
        public static ParseResult success(List<AnnouncementComponent> components) {
            return new ParseResult(components, null);
        }

        public static ParseResult error(String error) {
            return new ParseResult(List.of(), error);
        }

        public boolean isSuccess() {
            return error == null;
        }
    }

    /**
     * Example: red bold "Hi \"x\"" gold normal "!" yields two components, and the first has the
     * text Hi "x". A style word ends at whitespace, so a list must be written as bold,italic with
     * no spaces. A maxComponents of zero or less means no limit. Otherwise the check runs after
     * each add, so the error fires when the count reaches maxComponents + 1.
     */
    public static ParseResult parse(String input, int maxComponents) {
        if (input == null || input.isBlank()) {
            return ParseResult.error("Debes indicar al menos un componente: <color> <estilo> \"texto\".");
        }
        List<AnnouncementComponent> components = new ArrayList<>();
        int cursor = 0;
        while (true) {
            cursor = skipWhitespace(input, cursor);
            if (cursor >= input.length()) break;
            // After the skip above a non-whitespace character remains, so this read always finds
            // at least one character.
            Token color = readWord(input, cursor);
            if (color == null) return ParseResult.error("Falta el color del componente.");
            cursor = color.end;
            cursor = skipWhitespace(input, cursor);
            Token style = readWord(input, cursor);
            // Reached when the input ends right after a color word.
            if (style == null) return ParseResult.error("Falta el estilo del componente.");
            cursor = style.end;
            cursor = skipWhitespace(input, cursor);
            if (cursor >= input.length() || input.charAt(cursor) != '"') {
                return ParseResult.error("El texto de cada componente debe ir entre comillas.");
            }
            Quoted text = readQuoted(input, cursor);
            if (text == null) return ParseResult.error("Comillas sin cerrar en el texto del componente.");
            cursor = text.end;
            // Syntax errors such as unclosed quotes are reported before an invalid color or style
            // in the same group.
            if (!AnnouncementService.isColor(color.value)) {
                return ParseResult.error("Color no válido: " + color.value);
            }
            if (!AnnouncementService.isStyle(style.value)) {
                return ParseResult.error("Estilo no válido: " + style.value);
            }
            components.add(new AnnouncementComponent(
                    color.value.toLowerCase(Locale.ROOT),
                    style.value.toLowerCase(Locale.ROOT),
                    text.value
            ));
            if (maxComponents > 0 && components.size() > maxComponents) {
                return ParseResult.error("La plantilla supera maxTemplateComponents (" + maxComponents + ").");
            }
        }
        // The list is never empty here, because non-blank input either yields a component or
        // returns an error above.
        return ParseResult.success(List.copyOf(components));
    }

    /**
     * Returns input.length() when only whitespace remains, which parse uses as its stop condition.
     */
    static int skipWhitespace(String input, int cursor) {
        while (cursor < input.length() && Character.isWhitespace(input.charAt(cursor))) {
            cursor++;
        }
        return cursor;
    }

    /**
     * Returns null for a zero-length word, which happens only at the end of input because callers
     * skip whitespace first. A word stops only at whitespace, so quotes or commas inside it stay
     * part of it.
     */
    private static Token readWord(String input, int cursor) {
        int start = cursor;
        while (cursor < input.length() && !Character.isWhitespace(input.charAt(cursor))) {
            cursor++;
        }
        return cursor == start ? null : new Token(input.substring(start, cursor), cursor);
    }

    // Reads a double-quoted string starting at the opening quote; backslash escapes the next character.
    private static Quoted readQuoted(String input, int cursor) {
        // Starts by skipping the opening quote. The end returned is the index just past the
        // closing quote.
        StringBuilder value = new StringBuilder();
        cursor++;
        boolean escaped = false;
        while (cursor < input.length()) {
            char current = input.charAt(cursor++);
            if (escaped) {
                value.append(current);
                escaped = false;
                continue;
            }
            if (current == '\\') {
                escaped = true;
                continue;
            }
            if (current == '"') return new Quoted(value.toString(), cursor);
            value.append(current);
        }
        // Reached when there is no unescaped closing quote, including input that ends in a lone
        // backslash.
        return null;
    }

    private record Token(String value, int end) {
    }

    private record Quoted(String value, int end) {
    }
}
