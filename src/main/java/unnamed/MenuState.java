package unnamed;

/**
 * Per-frame hook run before each screen is drawn: it advances the frame clock and never takes the
 * frame for itself.
 */
public final class MenuState {

    static void init() {
        ActorRegistry.tick = 0;
    }

    static boolean update() {
        // Timers.isTimeUp reads this count, so it must advance exactly once per call.
        ++ActorRegistry.tick;
        return false;
    }
}
