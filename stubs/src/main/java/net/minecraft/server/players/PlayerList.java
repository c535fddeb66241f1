// Stand-in for the host: the online players of a Minecraft server.
package net.minecraft.server.players;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {

    private final MinecraftServer server;
    private final List<ServerPlayer> players;

    public PlayerList(MinecraftServer server, List<String> names) {
        this.server = server;
        this.players = names.stream().map(ServerPlayer::new).toList();
    }

    /** A system message to everyone online; the stand-in's players have no screens, so it goes to the log. */
    public void m_240416_(Component message, boolean overlay) {
        server.print("broadcast", message);
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }
}
