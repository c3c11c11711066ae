package org.cyridor.hello;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Robolectric with one backend replacement for the whole JVM, shared by every sandbox, and a
 * media player that plays any address as a phone's does.
 */
public class BackendRunner extends RobolectricTestRunner {
    public BackendRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend")
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        super.beforeTest(sandbox, method, bootstrappedMethod);
        sandbox.bootstrappedClass(AnyVoice.class).getMethod("plays").invoke(null);
    }

    /**
     * A phone's player takes any address and reports its errors through its listener, where
     * Robolectric's throws on an address it was not told of, which kills the app's event thread
     * (com.cyridor.library.yun.channel.Scheduler) for the rest of the JVM when a screen of an
     * earlier test plays a voice: here every voice plays for 2 s.
     */
    public static final class AnyVoice {
        public static void plays() {
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
    }
}
