// Stand-in for androidx lifecycle's ViewModelProvider.Factory.
package androidx.lifecycle;

public interface J_2 {
  ViewModel create(Class<?> modelClass);
}
