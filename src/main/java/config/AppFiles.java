/*
 * Closes any Closeable, doing nothing for null and discarding an IOException raised by close.
 */
package config;

import java.io.Closeable;
import java.io.IOException;

public final class AppFiles {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
