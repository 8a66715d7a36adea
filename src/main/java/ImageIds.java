/**
 * Indices of the images in meteo.pak.
 */
public final class ImageIds {
    public static final int icon = 0;
    /**
     * GameWorld draws it only when ImageArchive returns an image.
     */
    public static final int decoration = 1;
    public static final int panel = 2;
}
