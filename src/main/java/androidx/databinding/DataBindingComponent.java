package androidx.databinding;

/** The app's binding component (written by hand, as the data-binding compiler would): no instance adapters. */
public interface DataBindingComponent {
}
