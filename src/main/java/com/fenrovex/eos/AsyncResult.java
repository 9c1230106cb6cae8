/*
 * Holds the outcome of an asynchronous operation: a kind and flags fixed at construction, a
 * mutable result object, an integer state that starts at 0 and an optional item list. Every
 * accessor and setter is synchronized on the instance, so a thread reading the result sees values
 * written by setResult and setState on another thread.
 */
package com.fenrovex.eos;

import java.util.ArrayList;

public final class AsyncResult {
    public final int flags;
    public ArrayList items;
    public final int kind;
    public Object result;
    public int state;

    public AsyncResult(int kind, int flags) {
        this.state = 0;
        this.kind = kind;
        this.flags = flags;
    }

    public static AsyncResult create(int kind, int flags, Object data) {
        AsyncResult result = new AsyncResult(kind, flags);
        result.setResult(data);
        return result;
    }

    public final synchronized ArrayList getItems() {
        return this.items;
    }

    /**
     * Returns 0 when no item list has been assigned, so callers need not null-check items first.
     */
    public final synchronized int getItemCount() {
        ArrayList list = this.items;
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    public final synchronized Object getResult() {
        return this.result;
    }

    /**
     * The value, under the names the property callers use.
     */
    public final synchronized Object getValue() {
        return this.result;
    }

    public final synchronized Object getData() {
        return this.result;
    }

    public final synchronized int getState() {
        return this.state;
    }

    public final synchronized void setResult(Object result) {
        this.result = result;
    }

    public final synchronized void setState(int i) {
        this.state = i;
    }
}
