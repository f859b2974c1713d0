package unnamed;

/**
 * Frame-based timers. isTimeUp reads the frame clock that MenuState advances once a drawn frame;
 * check counts its own calls in timerValue.
 */
public final class Timers {

    static int timerValue;

    // True once every n frames.
    static boolean isTimeUp(int n) {
        // n must not be 0, which throws ArithmeticException.
        return ActorRegistry.tick % n == 0;
    }

    // True on the n-th call, which restarts the count.
    static boolean check(int n) {
        // One count is shared by every caller, so interleaved checks advance each other.
        if (++timerValue >= n) {
            timerValue = 0;
            return true;
        }
        return false;
    }
}
