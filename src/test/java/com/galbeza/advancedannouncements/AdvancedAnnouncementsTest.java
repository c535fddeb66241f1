/*
 * Exercises the mod through its /announce commands and the server's start and stop events, then
 * checks what the server printed or what landed in the config folder. The mod is built once and
 * its commands go into one static dispatcher. Every test gets its own server in a fresh temporary
 * folder, started before the test and stopped after it. run and broadcastsAfter clear the
 * collected output first, so each assertion sees only the lines of its own command or ticks. A
 * test that calls stop and then start gets a restart on the same folder.
 */
package com.galbeza.advancedannouncements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of the mod, as the server joins it: the mod registers on the event bus, and /announce
 * lines run through the dispatcher it filled, on a stand-in server in a temporary folder.
 */
class AdvancedAnnouncementsTest {

    /**
     * Static because JUnit builds a new test instance for each test, while load fills this
     * dispatcher only once, before any of them.
     */
    private static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();

    @TempDir
    Path dir;
    /**
     * Every line the server sends, in order; the expected strings show each one tagged as [to
     * Server], [error to Server] or [broadcast] in front of its text.
     */
    private final List<String> output = new ArrayList<>();
    private MinecraftServer server;
    private CommandSourceStack console;

    @BeforeAll
    static void load() {
        // The instance is not kept: the test relies on the constructor hooking the mod to
        // MinecraftForge.EVENT_BUS, so that the events posted here and in start and stop reach it.
        new AdvancedAnnouncements();
        // Fills DISPATCHER with the /announce tree once for the whole class, so the commands
        // outlive each test's server.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(DISPATCHER));
    }

    @BeforeEach
    void start() {
        // Steve and Alex are the online players, which completions expects first among the player
        // suggestions; output::add receives each printed line.
        server = new MinecraftServer(dir.toFile(), List.of("Steve", "Alex"), output::add);
        // Permission level 4; announceIsForOperatorsAlone shows that level 0 is refused and level
        // 2 is enough.
        console = new CommandSourceStack(server, "Server", 4);
        // Starting creates config.json, help.txt and events.json under the temporary folder, as
        // the first test checks.
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
    }

    @AfterEach
    void stop() {
        // loadNormalizesOldAndBadEntries posts a stop itself, so in that test this event arrives a
        // second time.
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    /**
     * Runs one line as the console and returns only that line's output, joined with newlines; a
     * line the dispatcher cannot parse throws instead of printing.
     */
    private String run(String line) throws CommandSyntaxException {
        output.clear();
        DISPATCHER.execute(line, console);
        return String.join("\n", output);
    }

    private Path file(String name) {
        // The config/advancedannouncements folder under the server's folder, where the first test
        // finds all three files.
        return dir.resolve("config/advancedannouncements/" + name);
    }

    /**
     * Counts only broadcast lines, so replies to the console are left out; output is cleared
     * first, so output.get(0) afterwards is the first broadcast of these ticks.
     */
    private long broadcastsAfter(int ticks) {
        output.clear();
        for (int i = 0; i < ticks; i++) server.tick();
        return output.stream().filter(line -> line.startsWith("[broadcast]")).count();
    }

    @Test
    void startCreatesTheFilesAndStopSavesChanges() throws Exception {
        assertTrue(Files.exists(file("config.json")) && Files.exists(file("help.txt")) && Files.exists(file("events.json")));
        run("announce template create hola gold bold \"Hola\"");
        // With the file gone only the stop can bring it back, so finding the new template in it
        // shows that the stop writes out the templates held in memory.
        Files.delete(file("events.json"));
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
        assertTrue(Files.readString(file("events.json")).contains("\"hola\""));
    }

    @Test
    void helpRendersItsCodesAsStyles() throws Exception {
        // A later colour keeps the bold before it, which raw text would not show.
        Files.writeString(file("help.txt"), "§6§lHola §cmundo");
        assertEquals("[to Server] §6§lHola §c§lmundo", run("announce"));
        // A missing help.txt is answered with a plain message to the sender, not an error line.
        Files.delete(file("help.txt"));
        assertEquals("[to Server] No se pudo leer help.txt.", run("announce"));
    }

    @Test
    void enabledStopsTimedBroadcastsAcrossRestarts() throws Exception {
        run("announce event create aviso 1 red normal \"Aviso\"");
        // The choice goes to config.json at once, which is why it survives the stop and start
        // below.
        assertEquals("[to Server] Anuncios desactivados.", run("announce enabled false"));
        // A new server on the same temporary folder: a restart.
        stop();
        start();
        // 40 ticks are two intervals of the one-second event, yet nothing is broadcast while
        // announcements are off.
        assertEquals(0, broadcastsAfter(40));
        run("announce enabled true");
        assertEquals(1, broadcastsAfter(20));
        // Pretty printing puts a space after the colon, hence "enabled": true.
        assertTrue(Files.readString(file("config.json")).contains("\"enabled\": true"));
    }

    @Test
    void reloadPicksUpHandEdits() throws Exception {
        // Only one key is written; reload gives enabled and useFakePingTabSuggestions their
        // defaults.
        Files.writeString(file("config.json"), "{\"maxTemplateComponents\": 1}");
        Files.writeString(file("events.json"), "{\"templates\": [{\"name\": \"hola\", \"components\": [{\"color\": \"aqua\", \"text\": \"Hola\"}]}]}");
        assertEquals("[to Server] Advanced Announcements recargado correctamente.", run("announce reload"));
        assertEquals("[broadcast] §bHola", run("announce template send hola"));
        // The new limit of 1 refuses a second component, and the error names the configured value.
        assertEquals("[error to Server] La plantilla supera maxTemplateComponents (1).",
                run("announce template create dos red normal \"a\" red normal \"b\""));
    }

    @Test
    void loadNormalizesOldAndBadEntries() throws Exception {
        // A limit of 2 makes the three-component grande too large to load.
        Files.writeString(file("config.json"), "{\"maxTemplateComponents\": 2}");
        // Four cases: viejo in the older flat form with color, bold, prefix and text; grande over
        // the limit; one entry with an empty name; and vacio with no components.
        Files.writeString(file("events.json"), """
                {"templates": [
                  {"name": "viejo", "color": "gold", "bold": true, "prefix": "[A] ", "text": "hola"},
                  {"name": "grande", "components": [{"text": "a"}, {"text": "b"}, {"text": "c"}]},
                  {"name": "", "components": [{"text": "a"}]},
                  {"name": "vacio", "components": []}]}""");
        run("announce reload");
        String saved = Files.readString(file("events.json"));
        // The reload itself rewrites events.json, turning viejo into components and leaving no
        // prefix key.
        assertTrue(saved.contains("\"components\"") && !saved.contains("prefix"), saved);
        assertFalse(saved.contains("grande") || saved.contains("vacio") || saved.contains("\"name\": \"\""), saved);
        // The prefix became a component of its own with viejo's style, so the gold and bold codes
        // appear in front of each part.
        assertEquals("[broadcast] §6§l[A] §6§lhola", run("announce template send viejo"));
        // An event without intervalTicks and an entry that is no object are left out, not the rest.
        Files.writeString(file("events.json"), "{\"templates\": [\"x\", {\"name\": \"hola\", \"components\": [{\"text\": \"a\"}]}],"
                + " \"events\": [{\"name\": \"x\", \"components\": [{\"text\": \"a\"}]}]}");
        assertEquals("[to Server] Advanced Announcements recargado correctamente.", run("announce reload"));
        // A component with no color is sent as §f.
        assertEquals("[broadcast] §fa", run("announce template send hola"));
        // A file that is no valid JSON is reported, and neither a change nor the stop writes over it.
        String broken = "{\"templates\": [{\"name\": \"dos\" \"components\": []}]}";
        // The missing comma between "dos" and "components" makes the JSON invalid.
        Files.writeString(file("events.json"), broken);
        assertEquals("[error to Server] No se pudo leer events.json.", run("announce reload"));
        // A change after the failed read; the assertion below shows that neither it nor the stop
        // writes over the broken file.
        run("announce template create tres red normal \"b\"");
        stop();
        assertEquals(broken, Files.readString(file("events.json")));
    }

    @Test
    void templateCreateAndSetStoreIt() throws Exception {
        assertEquals("[to Server] Plantilla creada.", run("announce template create hola gold bold \"Hola\""));
        // HOLA finds hola, so names match regardless of case; set replaces the components, and the
        // old text is gone from the file.
        assertEquals("[to Server] Plantilla modificada.", run("announce template set HOLA red italic \"Adiós\""));
        String saved = Files.readString(file("events.json"));
        assertTrue(saved.contains("Adiós") && !saved.contains("\"Hola\""), saved);
        assertEquals("[error to Server] Color no válido: pink", run("announce template create mal pink normal \"x\""));
    }

    @Test
    void templateDelete() throws Exception {
        run("announce template create hola gold bold \"Hola\"");
        assertEquals("[to Server] Plantilla eliminada.", run("announce template delete hola"));
        // The deletion reaches events.json straight away, with no stop needed.
        assertFalse(Files.readString(file("events.json")).contains("hola"));
        assertEquals("[error to Server] Plantilla inexistente.", run("announce template delete hola"));
    }

    @Test
    void templateSendFillsVariables() throws Exception {
        run("announce template create hola gold bold \"Hola $player, $rango\" white normal \" $x y $\"");
        // $player comes from the bare Steve and $rango from rango=jefe; $x, which no variable
        // sets, and the lone $ stay as typed, and the second component brings its own §f.
        assertEquals("[broadcast] §6§lHola Steve, jefe§f $x y $", run("announce template send hola Steve rango=jefe"));
        assertEquals("[error to Server] Plantilla inexistente.", run("announce template send otra Steve"));
    }

    @Test
    void eventCreateSetAndDelete() throws Exception {
        assertEquals("[to Server] Evento creado.", run("announce event create aviso 1 red normal \"Aviso\""));
        assertEquals("[to Server] Evento modificado.", run("announce event set aviso 2 red normal \"Aviso\""));
        // Two seconds are stored as 40 ticks, twenty per second.
        assertTrue(Files.readString(file("events.json")).contains("\"intervalTicks\": 40"));
        assertEquals("[to Server] Evento eliminado.", run("announce event delete aviso"));
        assertEquals("[error to Server] Evento inexistente.", run("announce event delete aviso"));
    }

    @Test
    void timedEventBroadcastsOncePerInterval() throws Exception {
        run("announce event create aviso 1 red normal \"Aviso\"");
        // The one-second event needs its full 20 ticks: nothing after 19, then one broadcast on
        // the 20th.
        assertEquals(0, broadcastsAfter(19));
        assertEquals(1, broadcastsAfter(1));
        assertEquals("[broadcast] §cAviso", output.get(0));
        // 40 more ticks hold two more intervals.
        assertEquals(2, broadcastsAfter(40));
    }

    @Test
    void completions() throws Exception {
        run("announce template create hola gold bold \"Hola\"");
        run("announce event create aviso 1 red normal \"Aviso\"");
        assertEquals(List.of("hola"), DISPATCHER.complete("announce template delete h", console));
        // An empty word offers every event name; aviso is the only one.
        assertEquals(List.of("aviso"), DISPATCHER.complete("announce event set ", console));
        assertEquals(List.of("red"), DISPATCHER.complete("announce template create x re", console));
        assertEquals(List.of("bold"), DISPATCHER.complete("announce template create x red bo", console));
        // Each component is a colour, a style and quoted text; after a full component, even one
        // whose text holds a space, colours are offered again.
        assertEquals(List.of("gray", "green"), DISPATCHER.complete("announce event create x 1 red bold \"Hi there\" gr", console));
        // The other mod's names follow the online players, trimmed, without blanks or repeats.
        assertEquals(List.of("Steve", "Alex", "Ghost"), DISPATCHER.complete("announce template send hola ", console));
        // Turning the other mod's names off by hand and reloading leaves only the online players.
        Files.writeString(file("config.json"), "{\"useFakePingTabSuggestions\": false}");
        run("announce reload");
        assertEquals(List.of("Steve", "Alex"), DISPATCHER.complete("announce template send hola ", console));
    }

    @Test
    void announceIsForOperatorsAlone() throws Exception {
        CommandSourceStack player = new CommandSourceStack(server, "Steve", 0);
        // The requirement hides the whole announce node from this player, so the line fails as an
        // unknown command and completion offers nothing.
        assertThrows(CommandSyntaxException.class, () -> DISPATCHER.execute("announce reload", player));
        assertEquals(List.of(), DISPATCHER.complete("ann", player));
        // Level 2 passes, and the bare announce command returns 1.
        assertEquals(1, DISPATCHER.execute("announce", new CommandSourceStack(server, "Op", 2)));
    }
}
