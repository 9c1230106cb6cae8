package components;

import core.ComponentContainer;

/** Makes a component's instance, looking up what it depends on in the container. */
public interface Provider {
    Object create(ComponentContainer container);
}
