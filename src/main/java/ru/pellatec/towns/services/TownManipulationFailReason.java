/*
 * Enumerates the ways a town install can fail. Each constant pairs a localized user-facing message
 * with an English description for logs. Several constants share one message resource, so callers
 * that need to tell them apart should use the constant or its description rather than the text.
 */
package ru.pellatec.towns.services;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;

public enum TownManipulationFailReason
{
    FAIL_CAUSED_BY_THROWABLE( R.string.common_town_installing_fail_message, "Fail occured caused by a Throwable!" ),
    REPLACMENT_FAIL( R.string.common_town_installing_fail_message, "For an unknown reason the extracted 'towns' directory doesn't contain any town in it!" ),
    DOWNLOADING_FAIL( R.string.town_downloading_fail_message, "An error occured during file downloading!" ),
    DOWNLOADED_FILE_NOT_FOUND_FAIL( R.string.town_downloading_fail_message, "Town supposedly was downloaded, but for some reason was not found!" ),
    EXTRACTING_FAIL( R.string.town_extracting_fail_message, "An error occured during file extracting!" ),
    EXTRACTED_FILE_NOT_FOUND_FAIL( R.string.town_extracting_fail_message, "Town supposedly was installed, but for some reason was not found in towns directory!" ),
    EXTRACTED_FILE_FOLDER_RENAMING_FAIL( R.string.town_extracting_fail_message, "For an unknown reason renaming of the temporary folder with an extracted town has failed!" ),
    INTERNET_DISCONNECTED_FAIL( R.string.internet_connection_fail_message, "Internet is not connected!" ),
    SD_CARD_NOT_MOUNTED_FAIL( R.string.sd_card_not_mounted_fail_message, "SD-card is not mounted!" ),
    ;



    private final String reason;
    private final String description;



    /**
     * The message string is resolved once, when the enum class is first loaded, through the global
     * app context. That context must already exist at that point, and a later locale change is not
     * reflected.
     */
    private TownManipulationFailReason( int reasonId, String description )
    {
        this.reason = Mobile4geo.getAppContext().getString(reasonId);
        this.description = description;
    }


    public String getReason()
    {
        return this.reason;
    }

    public String getDescription()
    {
        return this.description;
    }

    /**
     * Joins both texts, for example "<localized message>, Internet is not connected!", which suits
     * logging better than display.
     */
    @Override
    public String toString()
    {
        return this.reason + ", " + this.description;
    }
}
