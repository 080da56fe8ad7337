/*
 * Immutable holder that pairs a geometry type byte with its paths.
 */
package ru.pellatec.impl.queries;

import ru.pellatec.stream.Path;

final class ParsedGeometryBlob {
    private final byte type;
    private final Path[] paths;

    ParsedGeometryBlob(byte type, Path[] paths) {
        this.type = type;
        this.paths = paths;
    }

    byte getType() {
        return type;
    }

    Path[] getPaths() {
        // Returns the stored array itself, not a copy.
        return paths;
    }
}
