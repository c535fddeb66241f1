// Stand-in for the host: a player and its profile.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

public class Player {

    private final GameProfile profile;

    public Player(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile m_36316_() {
        return profile;
    }
}
