// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package app.component;

/** A component key: the type, told apart by a qualifier annotation (e.g. which executor). */
public final class CheckboxAction {
    public final Class qualifier;
    public final Class type;

    public CheckboxAction(Class qualifier, Class type) {
        this.qualifier = qualifier;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CheckboxAction && qualifier.equals(((CheckboxAction) o).qualifier) && type.equals(((CheckboxAction) o).type);
    }

    @Override
    public int hashCode() {
        return 31 * qualifier.hashCode() + type.hashCode();
    }
}
