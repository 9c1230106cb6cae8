/*
 * Interface with no methods; implementing it only adds a type.
 */
package com.fenrovex.eos;

public interface CommandMarker
{
}
