package app.startup;

import android.content.Context;

import androidx.profileinstaller.ProfileInstallerInitializer;

import java.util.List;

/**
 * A startup component: dependencies lists the classes that must be created before create is
 * called.
 */
public interface Initializer<T> {
    ProfileInstallerInitializer.c_2 create(Context context);

    List<Class<? extends Initializer<?>>> dependencies();
}
