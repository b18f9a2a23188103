/*
 * Decides for one line of text whether it is kept; true keeps it.
 */
package config;

public interface LineFilter {
    boolean apply(String line);
}
