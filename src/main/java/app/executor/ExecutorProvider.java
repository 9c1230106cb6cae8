/*
 * Supplies a component by looking up an Executor in the container under one of four qualifier keys
 * and wrapping it in a FlagHolder. The kind field picks the key, and the four shared instances
 * cover kinds 0 to 3, so each instance yields its own executor.
 */
package app.executor;

import core.ComponentContainer;

import app.dispatch.FlagHolder;

import app.qualifier.CaptureClickListener;
import app.qualifier.ActivityRunnable;
import app.qualifier.ScrollViewListener;
import app.qualifier.WorkerExecutor;

import app.component.CheckboxAction;
import components.Provider;

import java.util.concurrent.Executor;

import kotlin.jvm.internal.Intrinsics;

public final class ExecutorProvider implements Provider {
    public static final ExecutorProvider DEFAULT = new ExecutorProvider(0);
    public static final ExecutorProvider SECONDARY = new ExecutorProvider(1);
    public static final ExecutorProvider TERTIARY = new ExecutorProvider(2);
    public static final ExecutorProvider WORKER = new ExecutorProvider(3);

    public final int kind;

    public ExecutorProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object create(ComponentContainer container) {
        // Each kind wraps the executor registered under its own qualifier.
        switch (this.kind) {
            case 0:
                Object obj = container.get(new CheckboxAction(ScrollViewListener.class, Executor.class));
                // The check throws if the container hands back null, so a FlagHolder is never
                // built around a null executor.
                Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
                return new FlagHolder((Executor) obj);
            case 1:
                Object obj2 = container.get(new CheckboxAction(CaptureClickListener.class, Executor.class));
                Intrinsics.checkNotNullExpressionValue(obj2, "get(...)");
                return new FlagHolder((Executor) obj2);
            case 2:
                Object obj3 = container.get(new CheckboxAction(ActivityRunnable.class, Executor.class));
                Intrinsics.checkNotNullExpressionValue(obj3, "get(...)");
                return new FlagHolder((Executor) obj3);
            // Reached by WORKER and by any kind outside 0 to 2, negative values included, so an
            // unexpected kind falls back to the worker executor.
            default:
                Object obj4 = container.get(new CheckboxAction(WorkerExecutor.class, Executor.class));
                Intrinsics.checkNotNullExpressionValue(obj4, "get(...)");
                return new FlagHolder((Executor) obj4);
        }
    }
}
