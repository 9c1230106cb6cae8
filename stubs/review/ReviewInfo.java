// Stand-in for Play's in-app review (Play Core), which needs the Play Store: the review flow ends at once.
package review;

/** What the store hands back for starting an in-app review. */
public abstract class ReviewInfo {
}
