/*
 * Moves an extracted town directory into the parent folder of the town it replaces and deletes the
 * old directory. It then rescans that parent folder and returns the descriptor of the moved town.
 * Each failure step throws a TownManipulationException carrying a distinct fail reason.
 */
package ru.pellatec.towns;

import java.io.File;
import java.util.List;

import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.IO;
import ru.pellatec.towns.services.TownManipulationException;
import ru.pellatec.towns.services.TownManipulationFailReason;

public final class TownsReplacer {

    private TownsReplacer() {

    }

	public static TownDescriptor replace(TownDescriptor replacedTown,
                                         TownDescriptor replacingTown)
            throws TownManipulationException {

		if (!replacingTown.getTownDirectory().exists()) {
            throw new TownManipulationException(
                    TownManipulationFailReason.DOWNLOADED_FILE_NOT_FOUND_FAIL
            );
        }

        final File replacing = replacingTown.getTownDirectory();
        final String newName = replacing.getName();
        // The destination is the replaced town's parent folder under the replacing directory's own
        // name. For example, replacing ".../tmp/moscow2" over ".../towns/moscow" gives
        // ".../towns/moscow2".
        final File replacedParent = replacedTown.getTownDirectory().getParentFile();
        if (!replacedParent.exists()) {
            replacedParent.mkdirs();
        }
        // The old directory is removed before the rename, which also clears the way when both
        // directories share a name.
        if (replacedTown.getTownDirectory().exists()) {
            IO.deleteQuietly(replacedTown.getTownDirectory());
        }
        // renameTo reports failure through its return value rather than an exception, so the flag
        // is checked explicitly.
        boolean toolate = replacing.
                renameTo(new File(replacedParent, newName));
        if (!toolate) {
            throw new TownManipulationException(
                    TownManipulationFailReason.EXTRACTED_FILE_FOLDER_RENAMING_FAIL
            );
        }
        // The parent is rescanned so the returned descriptor is built from the moved directory,
        // matched by its folder name.
        List<TownDescriptor> lat = Configuration.searchForTowns(replacedParent);

        TownDescriptor result = null;
        for (TownDescriptor td:lat) {
            if (td.getTownDirectory().getName().equals(newName)) {
                result = td;
                break;
            }
        }
        if (result == null) {
            throw new TownManipulationException(
                    TownManipulationFailReason.EXTRACTED_FILE_NOT_FOUND_FAIL
            );
        }
		return result;
	}
}
