/*
 * Checks the messages AnnouncementComponentParser gives for malformed component lists, and how it
 * applies the component limit.
 */
package com.galbeza.advancedannouncements.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AnnouncementComponentParserTest {

    private static String error(String input, int max) {
        return AnnouncementComponentParser.parse(input, max).error();
    }

    @Test
    void errors() {
        assertEquals("Debes indicar al menos un componente: <color> <estilo> \"texto\".", error(" ", 0));
        assertEquals("Falta el estilo del componente.", error("red", 0));
        // Unquoted text is refused even when it is a single word.
        assertEquals("El texto de cada componente debe ir entre comillas.", error("red bold Hola", 0));
        // The backslash escapes the last quote, so the text never closes.
        assertEquals("Comillas sin cerrar en el texto del componente.", error("red bold \"Hola\\\"", 0));
        assertEquals("Estilo no válido: bold,shiny", error("red bold,shiny \"Hola\"", 0));
        assertEquals("Color no válido: bold", error("bold bold \"Hola\"", 0));
    }

    @Test
    void limitAllowsExactlyMaxComponents() {
        // Styles join with a comma, escaped quotes stay in the text, and BLUE comes back
        // lower-cased.
        String two = "red bold,italic \"a \\\"b\\\"\" BLUE normal \"c\"";
        var parsed = AnnouncementComponentParser.parse(two, 2);
        assertEquals(2, parsed.components().size());
        assertEquals("a \"b\"", parsed.components().get(0).text());
        assertEquals("blue", parsed.components().get(1).color());
        // Two components fit a limit of two exactly but fail a limit of one.
        assertEquals("La plantilla supera maxTemplateComponents (1).", error(two, 1));
    }
}
