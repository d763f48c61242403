package androidx.databinding;

/**
 * The component interface the data-binding runtime takes (the build tools normally generate it).
 * The app's binding adapters are all static, so it declares no getters.
 */
public interface DataBindingComponent {
}
