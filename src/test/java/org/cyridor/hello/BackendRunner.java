package org.cyridor.hello;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric with one backend replacement for the whole JVM, shared by every sandbox, a media
 * player that plays any address as a phone's does, and each test's app with its own event queue.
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
        sandbox.bootstrappedClass(FreshProcess.class).getMethod("start").invoke(null);
    }

    /**
     * Each test's app is a new process on a phone, and so gets a new event queue
     * (com.cyridor.library.yun.channel.Scheduler): where a screen of an earlier test crashed the
     * queue's thread, which would have ended that process, the queue stays marked busy. It also
     * starts in no channel (ChannelContainer, ChannelManager), as an earlier test's live room
     * would otherwise stay the current channel, and with no call for help on its map (QNManager),
     * where an earlier test's one, still valid, would be marked.
     */
    public static final class FreshProcess {
        public static void start() throws ClassNotFoundException {
            ReflectionHelpers.setStaticField(Class.forName("com.cyridor.library.yun.channel.Scheduler"), "instance", null);
            ReflectionHelpers.setStaticField(Class.forName("com.cyridor.library.yun.channel.ChannelContainer"), "instance", null);
            ReflectionHelpers.setStaticField(Class.forName("com.cyridor.library.yun.channel.ChannelManager"), "instance", null);
            ReflectionHelpers.setStaticField(Class.forName("com.cyridor.library.yun.channel.QNManager"), "instance", null);
        }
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
