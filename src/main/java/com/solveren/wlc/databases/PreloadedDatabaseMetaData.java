package com.solveren.wlc.databases;

import com.solveren.common.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes one database build, parsed from or turned into its filename or JSON.
 */
public class PreloadedDatabaseMetaData {

    public static enum SplitType {
        FULL,
        PARTIAL
    }

    // Names are {name}.{languageCode}.{schemaVersion}.{databaseVersion}.{splitType}.dat
    // e.g. shared.en.32.7.FULL.dat, and the compressed versions are {...}.dat.zip
    // Without a language code the names are {name}.{schemaVersion}.{databaseVersion}.{splitType}.dat
    private static final String FILENAME_TEMPLATE = "%1$s.%2$s.%3$d.%4$d.%5$s.dat";
    private static final String FILENAME_TEMPLATE_NO_LANGUAGE = "%1$s.%2$s.%3$d.%4$s.dat";
    private static final String COMPRESSED_FILENAME_TEMPLATE = "%1$s.zip";
    /**
     * Group 2, the language code, is optional and must be exactly two lowercase letters. The name
     * is word characters only, so it cannot contain dots. A trailing ".zip" is accepted.
     */
    private static final Pattern FILENAME_PATTERN = Pattern.compile("(\\w+)\\.(?:([a-z]{2})\\.)?(\\d+)\\.(\\d+)\\.(FULL|PARTIAL)\\.dat(:?\\.zip)?");

    private final String name;
    private final String languageCode;
    private final int schemaVersion;
    private final int databaseVersion;
    private final SplitType splitType;

    private String filename;
    private String compressedFilename;

    private PreloadedDatabaseMetaData(String name, String languageCode, int schemaVersion, int databaseVersion, SplitType splitType) {
        this.name = name;
        this.languageCode = languageCode;
        this.schemaVersion = schemaVersion;
        this.databaseVersion = databaseVersion;
        this.splitType = splitType;

        this.filename = getFilename(name, languageCode, schemaVersion, databaseVersion, splitType);
        // For example "foods.en.32.7.FULL.dat" gives "foods.en.32.7.FULL.dat.zip".
        this.compressedFilename = String.format(StringUtils.SERVER_LOCALE, COMPRESSED_FILENAME_TEMPLATE, filename);
    }

    /**
     * Given a filename like "foods.en.32.7.FULL.dat", return a metadata object with the details
     * (name = foods, languageCode = en, schemaVersion = 32, databaseVersion = 7, splitType = FULL).
     * Does not require the filename to end in ".zip".
     * <p>
     * Will <b>throw an exception</b> if the filename is not parseable.  To avoid an exception, you can test the filename first
     * with the isFilenameParseable(fileName) static method.
     *
     * @param filename
     * @throws RuntimeException if the filename can't be parsed
     */
    public static PreloadedDatabaseMetaData getInstance(String filename) {
        // Throws on a null filename as well as on one that does not match.
        Matcher matcher = FILENAME_PATTERN.matcher(filename);
        if (!matcher.matches()) {
            throw new RuntimeException("Unparsable database metadata from name: " + filename);
        }

        String name = matcher.group(1);
        String languageCode = matcher.group(2); // Null if the filename has no language code
        // Digits that overflow an int cause Integer.parseInt to throw NumberFormatException,
        // although the pattern matched.
        int schemaVersion = Integer.parseInt(matcher.group(3));
        int databaseVersion = Integer.parseInt(matcher.group(4));
        SplitType splitType = SplitType.valueOf(matcher.group(5));

        return new PreloadedDatabaseMetaData(name, languageCode, schemaVersion, databaseVersion, splitType);
    }

    public String getName() {
        return name;
    }

    /**
     * Treats both null (a filename with no code) and "" (a JSON object with no code) as having no
     * language.
     */
    public boolean hasLanguageCode() {
        return !StringUtils.isEmpty(languageCode);
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public int getSchemaVersion() {
        return schemaVersion;
    }

    public int getDatabaseVersion() {
        return databaseVersion;
    }

    public SplitType getSplitType() {
        return splitType;
    }

    public String getFilename() {
        return filename;
    }

    public String getCompressedFilename() {
        return compressedFilename;
    }

    /**
     * For example ("foods", "en", 32, 7, FULL) gives "foods.en.32.7.FULL.dat", and a null or empty
     * language gives "foods.32.7.FULL.dat". The fixed locale keeps the digits the same whatever
     * the device locale.
     */
    public static String getFilename(String name, String languageCode, int schemaVersion, int databaseVersion, SplitType splitType) {
        return StringUtils.isEmpty(languageCode) ?
                String.format(StringUtils.SERVER_LOCALE, FILENAME_TEMPLATE_NO_LANGUAGE, name, schemaVersion, databaseVersion, splitType.name())
                :
                String.format(StringUtils.SERVER_LOCALE, FILENAME_TEMPLATE, name, languageCode, schemaVersion, databaseVersion, splitType.name());
    }

    /**
     * Returns true if the result of getInstance(fileName) would not throw an exception.
     * <p>
     * Will return false if the filename is not parseable.
     * Also returns false if the fileName parameter is null or empty.
     */
    public static boolean isFilenameParseable(String fileName) {
        // Checks for empty first, so null returns false instead of throwing.
        return !StringUtils.isEmpty(fileName) && FILENAME_PATTERN.matcher(fileName).matches();
    }

    public static PreloadedDatabaseMetaData fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return fromJsonObject(jsonObject);

        } catch (JSONException e) {
            // JSON errors are rethrown unchecked along with the input text.
            throw new RuntimeException("Failed to parse JSON: " + json, e);
        }
    }

    public static PreloadedDatabaseMetaData fromJsonObject(JSONObject jsonObject) throws JSONException {
        String name = jsonObject.getString("name");
        // A missing key gives "" and not null, and getFilename then uses the no-language form.
        String languageCode = jsonObject.optString("languageCode");
        int schemaVersion = jsonObject.getInt("schemaVersion");
        int databaseVersion = jsonObject.getInt("databaseVersion");
        SplitType splitType = SplitType.valueOf(jsonObject.getString("splitType"));

        return new PreloadedDatabaseMetaData(name, languageCode, schemaVersion, databaseVersion, splitType);
    }

    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            toJsonObject(jsonObject);
            return jsonObject.toString();

        } catch (JSONException e) {
            throw new RuntimeException("Failed to package instance into JSON", e);
        }
    }

    public void toJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("name", name);
        // putOpt leaves the key out when the value is null, and fromJsonObject reads that back as
        // "".
        jsonObject.putOpt("languageCode", languageCode);
        jsonObject.put("schemaVersion", schemaVersion);
        jsonObject.put("databaseVersion", databaseVersion);
        jsonObject.put("splitType", splitType.name());
    }

}
