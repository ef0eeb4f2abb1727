package com.garlenix.tumblrfavs.dagger.key;

import androidx.lifecycle.ViewModel;

import dagger.MapKey;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * an annotation that registers any descendant of {@link ViewModel} in a Dagger map binding so it can be created on demand.
 */

@MapKey
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewModelKey {
    /**
     * The class given here becomes the map key. Binding two methods with the same class into one
     * map fails at build time.
     */
    Class<? extends ViewModel> value();
}
