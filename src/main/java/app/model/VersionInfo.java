/*
 * Serves two roles that share the same fields. Built from JSON, it is a release description, with
 * code, a name string, a size in bytes and a date, and describe formats it. Built from a stream or
 * file, name holds the InputStream and readText reads it to a string: code then limits the number
 * of lines, a non -1 size becomes a read time limit in milliseconds, and a non-null date is used
 * as a LineFilter. The casts in each method assume the matching role.
 */
package app.model;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

import collections.BoundedList;
import config.AppBuildConfig;
import config.AppFiles;
import config.LineFilter;

public final class VersionInfo {
    public int code = -1;
    public Object name = null;
    public int size = -1;
    // holds the release date, or the line filter when reading from a stream
    public Object date = null;

    public VersionInfo(JSONObject json) {
        // In the JSON role, code is the version code; in the stream role, it is the number of
        // lines kept.
        code = AppBuildConfig.optInt("code", json);
        name = AppBuildConfig.optString("name", json);
        size = AppBuildConfig.optInt("size", json);
        date = AppBuildConfig.optDate(json, "date", "yyyy-MM-dd");
    }

    public final CharSequence describe(Context context) {
        CharSequence sizePart = "";
        CharSequence datePart = date != null
                ? TextUtils.concat(AppBuildConfig.separator(), DateUtils.formatDateTime(context,
                        ((Date) date).getTime(),
                        DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH))
                : "";

        // A size of 0 or less leaves out the size part.
        if (size > 0) {
            String sizeText = "";
            long byteCount = size;
            if (byteCount >= 0 && byteCount < 1024) {
                sizeText = byteCount + " B";
            }
            else if (byteCount >= 1024 && byteCount < (1024 * 1024)) {
                // Integer division truncates: for example 1536 bytes gives "1 KB", and 5,000,000
                // bytes gives 4 MB because 5000000 / 1048576 is 4.
                long kb = byteCount / 1024;
                sizeText = kb + " KB";
            }
            else if (byteCount >= (1024 * 1024) && byteCount < (1024 * 1024 * 1024)) {
                long mb = byteCount / (1024 * 1024);
                sizeText = mb + " MB";
            }
            else if (byteCount >= (1024 * 1024 * 1024) && byteCount < (1024 * 1024 * 1024 * 1024L)) {
                long gb = byteCount / (1024 * 1024 * 1024);
                sizeText = gb + " GB";
            }
            else if (byteCount >= (1024 * 1024 * 1024 * 1024L)) {
                long tb = byteCount / (1024 * 1024 * 1024 * 1024L);
                sizeText = tb + " TB";
            }
            else {
                sizeText = byteCount + " Bytes";
            }
            sizePart = TextUtils.concat(AppBuildConfig.separator(), sizeText);
        }

        // name must be a String here, so describe suits only the JSON role.
        return TextUtils.concat((String) name, datePart, sizePart);
    }

    public final String readText() {
        try {
            String text;
            // The stream constructors leave size at -1, so this branch reads the whole stream
            // unless size has been set since.
            if (size == -1) {
                Reader reader = new InputStreamReader((InputStream) name);
                try {
                    StringWriter writer = new StringWriter();
                    char[] buffer = new char[1024 * 8];
                    for (int read = reader.read(buffer); read != -1; read = reader.read(buffer)) {
                        writer.write(buffer, 0, read);
                    }
                    text = writer.toString();
                } finally {
                    AppFiles.closeQuietly(reader);
                }
            } else {
                // Here size is a time budget: for example, 500 sets a deadline 500 ms from now,
                // and reading stops once it passes.
                long endTime = System.currentTimeMillis() + size;

                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    byte[] data = new byte[1024 * 8];
                    while (true) {
                        // fills the buffer until it is full, the stream ends or the time is up
                        int offset;
                        int read;
                        // Each read asks for at most available() bytes, so an idle stream returns
                        // 0 without blocking, and the loop keeps polling until data comes, the
                        // buffer fills or the deadline passes.
                        for (offset = 0; System.currentTimeMillis() < endTime && offset < data.length; offset += read) {
                            read = ((InputStream) name).read(data, offset,
                                    Math.min(((InputStream) name).available(), data.length - offset));
                            if (read == -1) {
                                break;
                            }
                        }
                        // An empty pass means end of stream or no time left, and the bytes
                        // gathered so far are decoded with the platform's default charset.
                        if (offset == 0) {
                            text = stream.toString();
                            break;
                        }
                        stream.write(data, 0, offset);
                    }
                }
                finally {
                    AppFiles.closeQuietly((InputStream) name);
                }
            }

            if (date == null) {
                if (code == -1) {
                    return text;
                } else {
                    String[] lines = text.split("\\r?\\n");
                    // When the text has code lines or fewer, it is returned unchanged, keeping its
                    // original line endings.
                    if (lines.length > code) {
                        return TextUtils.join("\n", Arrays.copyOfRange(lines, lines.length - code, lines.length));
                    } else {
                        return text;
                    }
                }
            }

            String[] lines = text.split("\\r?\\n");
            List<String> resultLines;
            if (code == -1) {
                resultLines = new LinkedList<>();
            }
            else {
                // With a filter, lines that pass it go into an unbounded list when code is -1, or
                // into a BoundedList constructed with code as its bound.
                resultLines = new BoundedList<>(code);
            }

            for (String line : lines) {
                if (((LineFilter) this.date).apply(line)) {
                    resultLines.add(line);
                }
            }

            return TextUtils.join("\n", resultLines);
        } catch (Throwable thrown) {
            // Any failure, including IOException, escapes unchecked, so readText needs no throws
            // clause; the throw keyword only tells the compiler this path ends.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Stream role: code, size and date keep their defaults, so readText reads everything, with no
     * line limit and no filter.
     */
    public VersionInfo(InputStream inputStream) {
        name = inputStream;
    }

    /**
     * Opening the file happens here and can throw FileNotFoundException; the stream is closed only
     * when readText finishes.
     */
    public VersionInfo(File file) throws FileNotFoundException {
        this(new FileInputStream(file));
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
