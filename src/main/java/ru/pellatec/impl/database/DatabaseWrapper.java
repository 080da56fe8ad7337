/*
 * Guards access to the native Database with a prepared flag. Queries return the empty cursor until
 * prepare has connected to a file that exists, and prepare, disconnect and rawQuery are
 * synchronized on the wrapper. Static helpers turn user text into a search phrase: they strip
 * punctuation, add wildcards and join the words with " & ".
 */
package ru.pellatec.impl.database;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pellatec.impl.queries.SqlQuery;
import ru.pellatec.jni.CommonCursor;
import ru.pellatec.jni.Database;

public class DatabaseWrapper {

    /**
     * Removes bracket groups, unclosed brackets, asterisks, runs of quotes, hyphens, commas, dots
     * and backslashes, replacing each match with a space.
     */
    private static final String REGEX_MAGIC_FIRST = "\\([^)]*$|\\(. |\\(.*\\)|\\(|\\)|\\*|\"+|-|,|\\.|\\\\";
    private static final String REGEX_MAGIC_SECOND = "[!;%:?=+`~#$^&{}\\[\\]/|<>]";
    /**
     * The first word must have at least this many characters to get a wildcard suffix.
     */
    private static final int STRICT_COUNT = 5;
    private static final Pattern ADDRESS_MAGIC = Pattern.compile("^(.*)(\\d+\\s+\\D+)$");

    private boolean prepared = false;

    /**
     * Disconnects the database first if it is already prepared,
     * then connects to the given file if it exists
     */
    public synchronized void prepare(File dbPath, long version) {
        // Drops any old connection first, so a failed reconnect leaves the wrapper unprepared
        // rather than still tied to the old database.
        if (prepared) {
            disconnect();
        }
        if(dbPath.exists()) {
            // The flag becomes whatever connect reports. A missing file leaves it false, and
            // queries then return the empty cursor.
            prepared = Database.connect(dbPath.toString(), version);
        }
    }

    public synchronized void disconnect() {
        Database.disconnect();
        prepared = false;
    }

    public CommonCursor execute(SqlQuery query) {
        return rawQuery(query.sql(), query.arguments());
    }

    public synchronized CommonCursor rawQuery(String sql, String[] arguments) {
        // Returning EMPTY_CURSOR when unprepared means callers see no rows instead of an error.
        if (prepared) {
            return Database.rawQuery(sql, arguments);
        }
        return CommonCursor.EMPTY_CURSOR;
    }

    public static String buildSphinxPhrase(String text) {
        // remove braces
        text = text.replaceAll(REGEX_MAGIC_FIRST," ");
        // remove some symbols
        text = text.replaceAll(REGEX_MAGIC_SECOND, " ");
        final StringBuilder sb = new StringBuilder();

        // Example: "Lenina st, 12" becomes "Lenina st  12" after cleaning, splits into Lenina, st
        // and 12, and comes out as "Lenina* & st* & 12*".
        String[] words = text.split("\\s+");
        final int length = words.length;
        for (int i = 0; i < length; i++) {
            String word = words[i];
            // Leading whitespace makes split return an empty first token, which is skipped; the
            // next word then sits at index 1 and always gets a wildcard.
            if(word.length() == 0) continue;
            // Only a short first word is kept exact: "Mira 5" gives "Mira & 5*".
            if(word.length() < STRICT_COUNT && i == 0) { //too strict
               sb.append(word);
            } else {
                sb.append(word);
               sb.append("*");
            }
            // The separator check uses the array index, so no " & " follows the last word.
            if (i < (words.length - 1)) {
               sb.append(" & ");
            }
        }

        return sb.toString();
    }

    public static String buildAddressSphinxPhrase(String text) {
        return buildSphinxPhrase(normalizeAddress(text));
    }

    private static String normalizeAddress(final String text) {
        // The greedy group 1 takes as much as it can. For "Lenina 12 a", group 1 is "Lenina 1" and
        // group 2 is "2 a", which becomes "2a", giving "Lenina 12a".
        final Matcher matcher = ADDRESS_MAGIC.matcher(text);
        if (matcher.matches()) {
            return matcher.group(1) + matcher.group(2).replaceAll("\\s+", "");
        }
        return text;
    }
}
