package com.solveren.android.foodlogging.fooddatabase;

import com.solveren.common.utils.CollectionUtils;
import com.solveren.common.utils.StringUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FoodSearchUtils provides utility methods for food searching.
 */
public class FoodSearchUtils
{
    /**
     * Placeholders for these characters when they follow a letter or digit. The reverse map turns
     * them back for display.
     */
    private static final Map<Character, String> SPECIAL_CHARACTER_REPLACEMENT_MAP = CollectionUtils.createMapBuilderAndPut('%', "\uff05")
            .put('-', "\u2212")
            .put('&', "\uff06")
            .getMap();

    private static final Map<String, String> REVERSE_SPECIAL_CHARACTER_REPLACEMENT_MAP = CollectionUtils.getInvertedStringMap(SPECIAL_CHARACTER_REPLACEMENT_MAP);

    /**
     * An alternation of the placeholder strings. They are not quoted, so a placeholder must have
     * no regex meaning.
     */
    private static Pattern SPECIAL_REPLACEMENT_PATTERN = Pattern.compile("(" + StringUtils.join("|", REVERSE_SPECIAL_CHARACTER_REPLACEMENT_MAP.keySet()) + ")");

    // Orders strings from longest to shortest.
    private static final Comparator<String> REVERSE_STRING_LENGTH_COMPARATOR = new Comparator<String>()
    {
        @Override
        public int compare(String lhs, String rhs)
        {
            return rhs.length() - lhs.length();
        }
    };

    /**
     * Returns an int bit mask with the lowest numberOfBits bits set.
     *
     * @param numberOfBits the number of bits in the bit mask
     */
    public static int getBitMask(int numberOfBits)
    {
        // Example: 3 gives 7 (binary 111), and 0 gives 0.
        return (int) ((long) Math.pow(2, numberOfBits) - 1);
    }

    /**
     * Sanitizes content for the searchable content field of the {@link FoodSearchTables#SEARCH_TABLE_NAME} table
     * or for a search query.
     * <p/>
     * The content is trimmed and lowercased, runs of whitespace are collapsed to a single character and
     * apostrophes are dropped. A recognized special character that does not follow whitespace or another
     * special character is replaced by its placeholder; otherwise it is kept as is. Other characters are
     * dropped unless allowUnrecognizedSpecialCharacters is true.
     *
     * @param content                            the content to sanitize
     * @param allowUnrecognizedSpecialCharacters true if unrecognized characters should be kept, false if they are stripped
     * @return the content, sanitized
     */
    public static String sanitizeSearchContent(String content, boolean allowUnrecognizedSpecialCharacters)
    {
        StringBuilder result = new StringBuilder(content.length());
        boolean lastWasWhitespace = false;
        boolean lastWasSpecialChar = false;
        for (char next : content.trim().toLowerCase(Locale.getDefault()).toCharArray())
        {
            if (Character.isWhitespace(next))
            {
                if (!lastWasWhitespace)
                {
                    result.append(next);
                    lastWasWhitespace = true;
                }
                lastWasSpecialChar = false;
            }
            else
            {
                if (Character.isLetterOrDigit(next))
                {
                    result.append(next);
                    lastWasSpecialChar = false;
                }
                else if (SPECIAL_CHARACTER_REPLACEMENT_MAP.containsKey(next))
                {
                    // Example: in "half-and-half" both hyphens become placeholders. In "a - b", or
                    // for the second hyphen of "a--b", a plain hyphen is kept.
                    if (lastWasSpecialChar || lastWasWhitespace)
                    {
                        result.append(next);
                    }
                    else
                    {
                        result.append(SPECIAL_CHARACTER_REPLACEMENT_MAP.get(next));
                    }
                    lastWasSpecialChar = true;
                }
                else if ('\'' == next)
                {
                    // Apostrophes are dropped without affecting the state of the surrounding characters.
                    continue;
                }
                else
                {
                    lastWasSpecialChar = true;
                    // Allow unrecognized characters through, if the process is configured to do so.
                    if (!allowUnrecognizedSpecialCharacters)
                    {
                        continue;
                    }
                    result.append(next);
                }
                // Dropped characters skip this line, so they do not clear the whitespace state.
                lastWasWhitespace = false;
            }
        }

        return result.toString();
    }

    public static String replaceAllSpecialCharacterPlaceholders(String content)
    {
        StringBuffer result = new StringBuffer(content.length());
        Matcher m = SPECIAL_REPLACEMENT_PATTERN.matcher(content);
        while (m.find())
        {
            String placeholder = m.group(1);
            String originalCharacter = REVERSE_SPECIAL_CHARACTER_REPLACEMENT_MAP.get(placeholder);
            // '$' and '\' have special meaning in appendReplacement, and none of the restored
            // characters contains them.
            m.appendReplacement(result, originalCharacter);
        }

        m.appendTail(result);
        return result.toString();
    }

    /**
     * Returns the title with the first match of each query token wrapped in &lt;b&gt; tags.
     * Longer tokens are highlighted first, and apostrophes in the title are ignored when matching.
     */
    public static String getHighlightedString(String content, String query)
    {
        // Sanitize the query, replace the special placeholders with their real characters and lowercase it.
        String sanitizedAndRealSpecialCharactersQuery = FoodSearchUtils.sanitizeSearchContent(query, false);
        String realSpecialCharactersQuery = FoodSearchUtils.replaceAllSpecialCharacterPlaceholders(sanitizedAndRealSpecialCharactersQuery);
        String casedQuery = realSpecialCharactersQuery.toLowerCase(Locale.getDefault());

        // Now break into tokens so they may be processed for highlight.
        String[] queryTokens = casedQuery.toLowerCase(Locale.getDefault()).split("\\s+");
        Arrays.sort(queryTokens, REVERSE_STRING_LENGTH_COMPARATOR); // Make greedy when highlighting foo and foobar to get the highest match.

        // Generate the highlighted title one token at a time.
        StringBuilder highlightedItemTitle = new StringBuilder(content);
        for (String queryToken : queryTokens)
        {
            // Build a quoted pattern of the token that allows an optional apostrophe between each character.
            String trickedInputSearchToken = StringUtils.join("\\E'?\\Q", queryToken.split(""));
            // The token must start the title or follow a character that is not a letter, digit or
            // '>'. Case-insensitive matching extends this to upper-case letters, so a match can
            // only begin a word and never comes right after an inserted <b>. It may end inside a
            // word: "chick" on "Chicken Breast" gives "<b>Chick</b>en Breast".
            Pattern matchPattern = Pattern.compile("(?:^|[^a-z0-9>])(\\Q" + trickedInputSearchToken + "\\E)(?:$|[^>])", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
            Matcher matcher = matchPattern.matcher(highlightedItemTitle);
            // The search restarts at offset 0, so only the first match of each token is
            // highlighted.
            if (matcher.find(0))
            {
                // Insert the closing tag first so that the start offset of the match stays valid.
                highlightedItemTitle.insert(matcher.end(1), "</b>");
                highlightedItemTitle.insert(matcher.start(1), "<b>");
            }
        }

        return highlightedItemTitle.toString();
    }

    /**
     * Converts a query to an FTS3 specification.
     * This method takes a query and makes each token into a prefix wildcard search.
     * Split multiple words into their own search with the implicit "AND" in FTS that ANDs multiple terms with spaces.
     */
    public static StringBuilder convertSearchToTokenizedFtsQuery(String query)
    {
        // Example: "peanut butter" becomes "peanut*" "butter*", with each token a quoted prefix
        // search that FTS ANDs together. A quote inside a token is doubled so it stays within its
        // phrase.
        StringBuilder ftsQuery = new StringBuilder(query.length() * 2);
        for (String tokenizedQuery : query.trim().split("\\s+"))
        {
            if (ftsQuery.length() > 0)
            {
                ftsQuery.append(" ");
            }

            ftsQuery.append("\"");
            ftsQuery.append(tokenizedQuery.replaceAll("\"", "\"\""));
            ftsQuery.append("*\"");
        }

        return ftsQuery;
    }
}
