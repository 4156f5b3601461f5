package my.config;

/**
 * The app's layout style. Mode 1 selects the "new1" layouts and images; any other value the
 * default ones. Nothing in the app switches it, so it stays at the default style, 0.
 */
public class LayoutMode {
    private static int mode = 0;

    public static int getMode() {
        return mode;
    }
}
