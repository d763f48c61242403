/*
 * Adapts an Observer of OnceValue events to a plain callback. onChanged calls take() on the event
 * and hands a non-null result to the handler. A null event or a null taken value triggers no call.
 */
package app.library.util;

import androidx.lifecycle.Observer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class EventObserver<T> implements Observer<OnceValue<? extends T>> {
    public final Function1<T, Unit> unhandledHandler;

    public EventObserver(Function1<? super T, Unit> onEventUnhandledContent) {
        // The unchecked cast narrows the wildcard type so the handler can be stored and invoked
        // with T.
        this.unhandledHandler = (Function1<T, Unit>) onEventUnhandledContent;
    }

    @Override
    public void onChanged(OnceValue<? extends T> event) {
        if (event != null) {
            T value = event.take();
            if (value != null) {
                this.unhandledHandler.invoke(value);
            }
        }
    }
}
