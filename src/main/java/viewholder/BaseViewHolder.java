package viewholder;

import android.view.View;

import e.a.a.q;

import i.c0.d.p;
import i.e0.c_2;
import i.h0.l_2;

import java.util.Objects;

public abstract class BaseViewHolder extends q {

    public View view;

    /**
     * The view is looked up on first access, not here, so bindView must have set view before the
     * property is read.
     */
    public final <V extends View> c_2<BaseViewHolder, V> bind(int viewId) {
        return new LazyView<>(new ViewFinder<V>(viewId));
    }

    @Override
    public void bindView(View itemView) {
        view = itemView;
    }

    /**
     * Property delegate that runs its initializer on first access and keeps the result.
     */
    public static final class LazyView<V> implements c_2<BaseViewHolder, V> {

        public final p<BaseViewHolder, l_2<?>, V> initializer;
        public Object value;

        public LazyView(p<? super BaseViewHolder, ? super l_2<?>, ? extends V> initializer) {
            this.initializer = (p<BaseViewHolder, l_2<?>, V>) (p) initializer;
            // The sentinel, not null, marks the empty state, so a computed null is kept rather
            // than recomputed.
            value = Uninitialized.INSTANCE;
        }

        @Override
        public V a(BaseViewHolder thisRef, l_2<?> property) {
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
