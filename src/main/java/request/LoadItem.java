package request;

/**
 * One item a {@link loading.LoadRequest} loads: what to fetch (source) and where the result goes
 * (target, null when the loader keeps it).
 */
public class LoadItem {
    public final Object source;
    public final Object target;

    public LoadItem(Object source, Object target) {
        this.source = source;
        this.target = target;
    }
}
