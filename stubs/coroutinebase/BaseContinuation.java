// Stand-in for kotlinx.coroutines' continuation and flow types, which the app's compiled flow steps (app.camera.ui) hold under invented names.
package coroutinebase;

import coroutine.Continuation;

/**
 * One suspended step of a coroutine (its saved fields live in the subclass): continueWith runs
 * the step again with the value it waited for. completion is the continuation of the caller that
 * gets the step's final result.
 */
public abstract class BaseContinuation implements Continuation {
    public final Continuation completion;

    public BaseContinuation(Continuation completion) {
        this.completion = completion;
    }

    public abstract Object continueWith(Object result);
}
