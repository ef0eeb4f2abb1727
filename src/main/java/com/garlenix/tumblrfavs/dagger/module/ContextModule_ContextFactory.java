/*
 * Exposes the Context stored in a ContextModule to Dagger. get and provideInstance both end in
 * proxyContext, which reads the module's context and throws NullPointerException if it is null.
 * Only the module is held, so every call returns the same stored object.
 */
package com.garlenix.tumblrfavs.dagger.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger generated class.  Creates a new factory whenever one is necessary.
 * This is used internally by Dagger.
 */
public final class ContextModule_ContextFactory
        implements Factory<Context> {
    private final ContextModule module;

    public ContextModule_ContextFactory(ContextModule module) {
        this.module = module;
    }

    @SuppressWarnings("RedundantTypeArguments")
    @Override
    public Context get() {
        return provideInstance(module);
    }

    public static ContextModule_ContextFactory create(ContextModule module) {
        return new ContextModule_ContextFactory(module);
    }

    public static Context provideInstance(ContextModule module) {
        return proxyContext(module);
    }

    public static Context proxyContext(ContextModule instance) {
        // ContextModule stores its Context without checking it, so a null Context is caught here
        // on the first request rather than when the module is built.
        return Preconditions.checkNotNull(
                instance.context(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
