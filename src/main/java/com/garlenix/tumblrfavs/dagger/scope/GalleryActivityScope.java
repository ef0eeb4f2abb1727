/*
 * Dagger scope marker, kept in class files but not readable at runtime.
 */
package com.garlenix.tumblrfavs.dagger.scope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.CLASS)
public @interface GalleryActivityScope {
}
