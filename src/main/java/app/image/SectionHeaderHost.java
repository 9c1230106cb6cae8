package app.image;

/**
 * The grid that hosts the section headers of the image list (MultiImageView): a header keeps a
 * weak reference to it and hands its clicks and long presses on to it.
 */
public interface SectionHeaderHost {
}
