// Stand-in for the data binding compiler's output (Gradle-only, not run here): the component interface it generates per app.
package androidx.databinding;

/**
 * Lists the binding adapters that need an instance. The app's only adapter, loadIBOImage, is
 * static, so there are none.
 */
public interface DataBindingComponent {
}
