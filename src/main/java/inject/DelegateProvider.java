package inject;

/**
 * A javax.inject provider as the generated factories take it before they wrap it into a
 * dagger.internal.Provider (di.ProviderUtils).
 */
public interface DelegateProvider<T> extends javax.inject.Provider<T> {
}
