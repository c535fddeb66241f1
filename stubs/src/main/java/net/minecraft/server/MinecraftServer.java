// Stand-in for the host: a Minecraft server with a directory, a tick count, online players and an output.
package net.minecraft.server;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {

    private final File directory;
    private final PlayerList players;
    private final Consumer<String> output;
    private int ticks;

    public MinecraftServer(File directory, List<String> playerNames, Consumer<String> output) {
        this.directory = directory;
        this.players = new PlayerList(this, playerNames);
        this.output = output;
    }

    public File m_6237_() {
        return directory;
    }

    public int m_129921_() {
        return ticks;
    }

    public PlayerList m_6846_() {
        return players;
    }

    /** One server tick: the count rises, then ServerTickEvent is posted for START and for END. */
    public void tick() {
        ticks++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    /** Writes one message to the server's output, marked with what it is. */
    public void print(String label, Component message) {
        output.accept("[" + label + "] " + message.legacy());
    }
}
