package ru.pellatec.system;

public final class StringsToolKit {

    private StringsToolKit() {
        // not to be instantiated
    }

    public static String getSearchableOrganziationName(String organizationName) {
        // Replaces the listed legal-form abbreviations as whole words, and the character U+C2AD,
        // with spaces; the remaining spacing is not collapsed.
        return organizationName.replaceAll("(\\bИП\\b|\\bЧП\\b|\\bООО\\b|\\bОАО\\b|\\bЗАО\\b|\\uC2AD)", " ");
    }

    /**
     * Returns plural phrase
     *
     * @param amount          amount of something
     * @param oneDescription  string that will be returned if {@code amount} equals 1 (or ends with 1, except 11 (or 1011)).
     * @param fewDescription  string that will be returned if {@code amount} equals 2-4 (or ends with 2-4, except 12-14)
     * @param manyDescription string that will be returned in other cases
     */
    public static String constructCorrectStringForNumber(int amount, String oneDescription, String fewDescription, String manyDescription) {
        // Examples: 1 and 21 give one, 3 and 22 give few, 11, 14 and 25 give many; 20 also falls
        // in the teen range but gives many either way; negative amounts give negative remainders
        // and mostly fall to many.
        int lastTwoDigits = amount % 100;
        if (10 <= lastTwoDigits && lastTwoDigits <= 20) {
            return manyDescription;
        }
        int lastDigit = amount % 10;
        if (lastDigit == 1) {
            return oneDescription;
        } else if (2 <= lastDigit && lastDigit <= 4) {
            return fewDescription;
        } else {
            return manyDescription;
        }
    }

    /**
     * Uses the default locale.
     */
    public static String toLowerCase(String searchableString) {
        return searchableString.toLowerCase();
    }
}
