package org.altevo.core.utils;

public final class SystemUtil {

    private SystemUtil() {
    }

    /**
     * Sleeps without a checked exception; an interrupt ends the sleep and stays set.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
