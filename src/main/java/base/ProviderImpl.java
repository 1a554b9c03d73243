/*
 * One class with two separate uses, picked by the constructor. The one-argument form only stores
 * activity. The three-argument form supplies store, factory and extras, which get needs; with the
 * other form, store is null.
 */
package base;

import androidx.lifecycle.J_2;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelStore;

import extras.EmptyExtras;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

/** Provider; in a flight upload it carries the activity the upload reports to. */
public class ProviderImpl {
    public Object activity;

    public ProviderImpl(Object activity) {
        this.activity = activity;
    }

    // View-model role (androidx ViewModelProvider): models kept in store by key, made by factory when missing.
    public ViewModelStore store;
    public J_2 factory;
    public EmptyExtras extras;

    public ProviderImpl(ViewModelStore store, J_2 factory, EmptyExtras extras) {
        this.store = store;
        this.factory = factory;
        this.extras = extras;
    }

    /** The model stored under key when it is a modelClass, otherwise a new one from factory, stored under key. */
    public ViewModel get(KClass<?> modelClass, String key) {
        // store and factory work with Java classes, so the Kotlin class is converted first.
        Class<?> type = JvmClassMappingKt.getJavaClass(modelClass);
        ViewModel model = store.get(key);
        // isInstance is false for null, so both a missing key and a model of another type lead to
        // a new model, which replaces whatever was stored under that key.
        if (type.isInstance(model)) {
            return model;
        }
        model = factory.create(type);
        store.put(key, model);
        return model;
    }
}
