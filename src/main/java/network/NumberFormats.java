/*
 * Each call returns a new format that groups thousands with spaces and uses a dot with at most two
 * decimals, so 1234567.891 prints as 1 234 567.89.
 */
package network;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public final class NumberFormats {

    public static NumberFormat getFormat() {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator(' ');
        DecimalFormat format = new DecimalFormat("#,##0.##", symbols);
        format.setGroupingUsed(true);
        return format;
    }
}
