package unnamed;

public final class LevelLoader {

    /**
     * Last actor slot that holds a tower cell. loadScripts raises it by the level's cells and never
     * resets it; the level start sets it back to 28 first.
     */
    public static int lastTowerCell = 28;

    /**
     * Resets scroll and camera targets to the origin after the map is loaded, and only then
     * derives camera bounds from the new map.
     */
    public static void loadLevel(int levelIndex) {
        Level.loadMap("/m_date/p" + levelIndex + ".DAT");
        ActorRegistry.camX = 0;
        ActorRegistry.camY = 0;
        SpriteWorld.cameraTargetX = 0;
        SpriteWorld.cameraTargetY = 0;
        SpriteWorld.initCameraBounds();
    }

    /**
     * Builds ActorRegistry.script as header, then level script set 1, then set 2, in that order; a
     * missing resource contributes nothing rather than failing.
     */
    public static void loadScripts(int levelIndex) {
        // Built-in entries placed before the level's own scripts
        short[] header = new short[]{0, 0, 36, 0, 0, 0, 0, 67, 179, 0, 100, 1, 0, 36, 0, 0, 0, 0, 96, 179, 0, 100, 2, 0, 36, 0, 0, 0, 0, 67, 210, 0, 100, 3, 0, 36, 0, 0, 0, 0, 96, 210, 0, 100, 4, 0, 36, 0, 0, 0, 0, 67, 241, 0, 100, 0, 0, 36, 0, 0, 0, 0, 96, 241, 0, 100, 0, 0, 36, 0, 0, 0, 0, 67, 272, 0, 100, 0, 0, 36, 0, 0, 0, 0, 96, 272, 0, 100, 12, 0, 4, 0, 0, 0, 0, 458, 320, 0, 100, 13, 0, 4, 0, 0, 0, 0, 458, 320, 0, 100, 14, 0, 4, 0, 0, 0, 0, 458, 320, 0, 100, 15, 0, 4, 0, 0, 0, 0, 458, 320, 0, 100, 16, 0, 4, 0, 0, 0, 0, 458, 320, 0, 100, 17, 0, 4, 0, 0, 0, 0, 458, 320, 0, 100, 18, 0, 4, 0, 0, 0, 0, 458, 320, 0, 100, 0, 0, 4, 0, 0, 0, 0, 458, 320, 0, 100, 0, 0, 4, 0, 0, 0, 0, 458, 320, 0, 100, 0, 0, 4, 0, 0, 0, 0, 458, 320, 0, 100, 20, 0, 4, 0, 0, 0, 0, 0, 0, 0, 100, 21, 0, 4, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 100};
        short[] scripts1 = ImageLoader.loadShortArray("/Script1/m_script" + levelIndex + ".bin");
        short[] scripts2 = ImageLoader.loadShortArray("/Script2/script" + levelIndex + ".bin");
        int len1 = 0;
        int len2 = 0;
        if (scripts1 != null) {
            len1 = scripts1.length;
            // Adds one cell per scriptUnit-sized record minus one; e.g. 110 shorts with a unit of
            // 11 adds 9. Assumes scriptUnit is non-zero.
            lastTowerCell += len1 / ActorRegistry.scriptUnit - 1;
        }
        if (scripts2 != null) {
            len2 = scripts2.length;
        }
        ActorRegistry.script = new short[header.length + len1 + len2];
        System.arraycopy(header, 0, ActorRegistry.script, 0, header.length);
        if (len1 > 0) {
            System.arraycopy(scripts1, 0, ActorRegistry.script, header.length, len1);
        }
        if (len2 > 0) {
            System.arraycopy(scripts2, 0, ActorRegistry.script, header.length + len1, len2);
        }
        // World sizing follows the combined script length, so it must run after the array is
        // assembled.
        SpriteWorld.initWorld(ActorRegistry.script.length);
        SpriteWorld.releaseUnused();
    }
}
