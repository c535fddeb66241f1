package com.galbeza.advancedannouncements.service;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns the variables of /announce template send into the values of $placeholders.
 */
public final class AnnouncementVariableParser {

    private AnnouncementVariableParser() {
    }

    public record ParseResult(Map<String, String> variables, String error) {
        public static ParseResult success(Map<String, String> variables) {
            return new ParseResult(variables, null);
        }

        public static ParseResult error(String error) {
            return new ParseResult(Map.of(), error);
        }

        public boolean isSuccess() {
            return error == null;
        }
    }

    /**
     * Entries are separated by whitespace. name=value sets $name, and an entry without "=" is the
     * value of $player, so a bare player name fills it. For example, Steve rank="Gran Maestro" gives
     * player=Steve and rank=Gran Maestro. A later entry for the same name wins.
     */
    public static ParseResult parse(String input) {
        Map<String, String> variables = new LinkedHashMap<>();
        int cursor = 0;
        while (true) {
            cursor = AnnouncementComponentParser.skipWhitespace(input, cursor);
            if (cursor >= input.length()) break;
            int equals = cursor;
            while (equals < input.length() && "=\"\\".indexOf(input.charAt(equals)) < 0
                    && !Character.isWhitespace(input.charAt(equals))) {
                equals++;
            }
            String name = "player";
            if (equals < input.length() && input.charAt(equals) == '=') {
                name = input.substring(cursor, equals);
                // The same names that AnnouncementService.resolve replaces: letters, digits, underscores.
                if (name.isEmpty() || !name.chars().allMatch(c -> Character.isLetterOrDigit(c) || c == '_')) {
                    return ParseResult.error("Nombre de variable no válido: '" + name + "'.");
                }
                cursor = equals + 1;
            }
            // The value runs to the next whitespace outside quotes; a backslash escapes the next
            // character, as in component text.
            StringBuilder value = new StringBuilder();
            boolean quoted = false;
            boolean escaped = false;
            for (; cursor < input.length(); cursor++) {
                char current = input.charAt(cursor);
                if (escaped) {
                    value.append(current);
                    escaped = false;
                } else if (current == '\\') {
                    escaped = true;
                } else if (current == '"') {
                    quoted = !quoted;
                } else if (Character.isWhitespace(current) && !quoted) {
                    break;
                } else {
                    value.append(current);
                }
            }
            if (quoted) return ParseResult.error("Comillas sin cerrar en las variables.");
            variables.put(name, value.toString());
        }
        return ParseResult.success(Map.copyOf(variables));
    }
}
