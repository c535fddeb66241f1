// Stand-in for the host: who runs a command, with a permission level; replies go to the server's output.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {

    private final MinecraftServer server;
    private final String name;
    private final int level;

    public CommandSourceStack(MinecraftServer server, String name, int level) {
        this.server = server;
        this.name = name;
        this.level = level;
    }

    public boolean m_6761_(int required) {
        return level >= required;
    }

    public void m_288197_(Supplier<Component> message, boolean notifyOperators) {
        server.print("to " + name, message.get());
    }

    public void m_81352_(Component message) {
        server.print("error to " + name, message);
    }

    public MinecraftServer m_81377_() {
        return server;
    }
}
