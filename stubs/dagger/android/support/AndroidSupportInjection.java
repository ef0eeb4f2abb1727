// Stand-in for dagger-android-support's AndroidSupportInjection, typed for the AndroidX Fragment
// (every served build is typed for the old support-library Fragment): the fragment is injected by
// the nearest parent fragment, activity or application that has a fragment injector.
package dagger.android.support;

import androidx.fragment.app.Fragment;

public final class AndroidSupportInjection {
    private AndroidSupportInjection() {
    }

    public static void inject(Fragment fragment) {
        Object host = fragment.getParentFragment();
        while (host != null && !(host instanceof HasSupportFragmentInjector)) {
            host = ((Fragment) host).getParentFragment();
        }
        if (host == null) {
            host = fragment.getActivity();
        }
        if (!(host instanceof HasSupportFragmentInjector) && fragment.getActivity() != null) {
            host = fragment.getActivity().getApplication();
        }
        if (!(host instanceof HasSupportFragmentInjector)) {
            throw new IllegalArgumentException("No injector was found for " + fragment.getClass().getCanonicalName());
        }
        ((HasSupportFragmentInjector) host).supportFragmentInjector().inject(fragment);
    }
}
