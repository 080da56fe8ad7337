package ru.pellatec.stream;

/**
 * Class for wrapping a path with its geometry type
 *
 */
public final class PathWithType
{
    /**
     * The type holds the code read from the stream, for example 0, 2 or 3.
     */
    private final Path path;
    private final byte type;

    public PathWithType(Path path, byte type)
    {
        this.path = path;
        this.type = type;
    }

    public Path getPath()
    {
        return path;
    }

    public byte getType()
    {
        return type;
    }
}
