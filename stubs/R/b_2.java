package R;

import android.app.Application;

/**
 * Stand-in for the base application class of an obfuscated SDK that no registry serves.
 * It is a plain Application so that NVestApp can start; the SDK's own work is not rebuilt.
 */
public class b_2 extends Application {
}
