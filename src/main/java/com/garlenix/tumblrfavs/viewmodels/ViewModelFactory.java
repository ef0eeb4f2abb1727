/*
 * Serves as the ViewModelProvider factory, creating view models from an injected map of view model
 * class to Provider. It looks up the requested class first and falls back to a registered
 * subclass. An unknown class is rejected, and any failure inside a provider is rethrown as a
 * RuntimeException.
 */
package com.garlenix.tumblrfavs.viewmodels;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

public class ViewModelFactory implements ViewModelProvider.Factory {

    private final Map<Class<? extends ViewModel>, Provider<ViewModel>> creators;

    @Inject
    public ViewModelFactory(Map<Class<? extends ViewModel>, Provider<ViewModel>> creators) {
        this.creators = creators;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // An exact match on the requested class takes precedence over any subclass entry.
        Provider<? extends ViewModel> creator = creators.get(modelClass);

        if (creator == null) {
            // Fall back to the first registered subclass of the requested type
            for (Map.Entry<Class<? extends ViewModel>, Provider<ViewModel>> entry : creators.entrySet()) {
                // Matches entries whose class is the requested type or a subtype of it. With
                // several matches, the one chosen depends on the map's iteration order.
                if (modelClass.isAssignableFrom(entry.getKey())) {
                    creator = entry.getValue();
                    break;
                }
            }
        }

        if (creator == null) {
            throw new IllegalArgumentException("unknown model class " + modelClass);
        }

        try {
            // The cast is unchecked. It holds because the entry was matched on the requested class
            // or one of its subclasses.
            return (T) creator.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
