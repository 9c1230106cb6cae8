package components;

/** A registered component: factory makes its instance. */
public final class Component {
    public final Provider factory;

    public Component(Provider factory) {
        this.factory = factory;
    }
}
