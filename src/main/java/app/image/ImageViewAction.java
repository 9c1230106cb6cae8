/*
 * Image view actions: enter the image screen, save an image, preview a movie.
 */
package app.image;

public enum ImageViewAction {
    ENTER_IMAGE_ACTIVITY,
    SAVE_IMAGE_REQUEST,
    MOVIE_PREVIEW;

    ImageViewAction() {
    }
}
