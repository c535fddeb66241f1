package com.example.fakeping.network;

import java.util.List;

import net.minecraft.server.MinecraftServer;

// Test double of the optional fake-ping mod, found by FakePingSuggestions under this name.
public final class FakeDisconnectedSimulationManager {

    public static List<String> getSuggestionNames(MinecraftServer server, boolean includeOnline) {
        return List.of(" Ghost ", " ", "Steve", "Ghost");
    }
}
