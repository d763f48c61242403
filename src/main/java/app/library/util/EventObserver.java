package app.library.util;

import app.livedata.d0;

import i.u;
import i.c0.d.l_2;

public final class EventObserver<T> implements d0<OnceValue<? extends T>> {
    public final l_2<T, u> unhandledHandler;

    public EventObserver(l_2<? super T, u> onEventUnhandledContent) {
        this.unhandledHandler = (l_2<T, u>) onEventUnhandledContent;
    }

    @Override
    public void onChanged(OnceValue<? extends T> event) {
        // A null event or a null taken value is ignored, so the handler only ever sees non-null
        // content.
        if (event != null) {
            T value = event.take();
            if (value != null) {
                this.unhandledHandler.invoke(value);
            }
        }
    }
}
