// Stand-in for dagger-android-support's HasSupportFragmentInjector, typed for the AndroidX
// Fragment (every served build is typed for the old support-library Fragment).
package dagger.android.support;

import androidx.fragment.app.Fragment;

import dagger.android.AndroidInjector;

public interface HasSupportFragmentInjector {
    AndroidInjector<Fragment> supportFragmentInjector();
}
