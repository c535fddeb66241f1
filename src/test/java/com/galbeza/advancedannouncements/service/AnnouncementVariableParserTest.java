/*
 * Checks how AnnouncementVariableParser splits its input, and that any bad entry fails the whole
 * input.
 */
package com.galbeza.advancedannouncements.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class AnnouncementVariableParserTest {

    @Test
    void forms() {
        assertEquals(Map.of(), AnnouncementVariableParser.parse("  ").variables());
        // The later rango replaces rango=x; its quotes hold the spaces together, and its escaped
        // quotes stay in the value.
        assertEquals(Map.of("player", "Steve", "rango", "Gran \"Jefe\" 1"),
                AnnouncementVariableParser.parse("Steve rango=x rango=\"Gran \\\"Jefe\\\" 1\"").variables());
    }

    @Test
    void errorsFailTheWholeInput() {
        // Steve alone is fine, but =x has an empty name.
        assertEquals("Nombre de variable no válido: ''.", AnnouncementVariableParser.parse("Steve =x").error());
        assertEquals("Nombre de variable no válido: 'a-b'.", AnnouncementVariableParser.parse("a-b=x").error());
        assertEquals("Comillas sin cerrar en las variables.", AnnouncementVariableParser.parse("a=\"x y").error());
    }
}
