package R;

import android.app.Application;

/**
 * Stand-in for the entry point of an obfuscated SDK that no registry serves.
 * NVestApp hands itself to l() once created; the stand-in does nothing with it.
 */
public final class a_2 {
    private a_2() {
    }

    public static void l(Application application) {
    }
}
