package review;

/** What the store hands back for starting an in-app review. */
public abstract class ReviewInfo {
}
