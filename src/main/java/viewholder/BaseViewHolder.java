/*
 * Epoxy holder that keeps the bound item view and hands out lazy view properties. bind(viewId)
 * returns a LazyView backed by a ViewFinder, which looks the id up in view on first read and keeps
 * the result. bindView must run before any bound property is read, since the lookup goes through
 * view.
 */
package viewholder;

import android.view.View;

import com.airbnb.epoxy.EpoxyHolder;

import kotlin.jvm.functions.Function2;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import java.util.Objects;

public abstract class BaseViewHolder extends EpoxyHolder {

    public View view;

    public final <V extends View> ReadOnlyProperty<BaseViewHolder, V> bind(int viewId) {
        return new LazyView<>(new ViewFinder<V>(viewId));
    }

    @Override
    public void bindView(View itemView) {
        view = itemView;
    }

    /**
     * Property delegate that runs its initializer on first access and keeps the result.
     */
    public static final class LazyView<V> implements ReadOnlyProperty<BaseViewHolder, V> {

        public final Function2<BaseViewHolder, KProperty<?>, V> initializer;
        public Object value;

        public LazyView(Function2<? super BaseViewHolder, ? super KProperty<?>, ? extends V> initializer) {
            this.initializer = (Function2<BaseViewHolder, KProperty<?>, V>) (Function2) initializer;
            // The Uninitialized sentinel marks the value as not yet computed, so the initializer
            // runs only on the first getValue.
            value = Uninitialized.INSTANCE;
        }

        @Override
        public V getValue(BaseViewHolder thisRef, KProperty<?> property) {
            if (Objects.equals(value, Uninitialized.INSTANCE)) {
                value = initializer.invoke(thisRef, property);
            }
            return (V) value;
        }

        /**
         * Marks a value that has not been computed yet.
         */
        public static final class Uninitialized {
            public static final Uninitialized INSTANCE = new Uninitialized();
        }
    }
}
