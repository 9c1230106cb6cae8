package owner;

/**
 * Whatever owns a message controller's dialog (MessageController.owner); nothing is asked of it.
 */
public interface MessageOwner {
}
