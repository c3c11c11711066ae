package org.cyridor.hello;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import backend.Backend;

import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.PersistenceProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start run (README): the program in its host, from its launcher, with the backend
 * replacement started. It follows the screens the program opens, prints the one it reached and
 * writes its screenshot to target/start-screen.png. With -Dstart.mobile=... and
 * -Dstart.password=... it signs that account (created in the backend) in first.
 */
@RunWith(BackendRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = follow(Robolectric.buildActivity(AdActivity.class, launch).setup().get());
        String mobile = System.getProperty("start.mobile");
        if (mobile != null) {
            String password = System.getProperty("start.password", "start123");
            backend.addAccount(mobile, password);
            screen = follow(signIn(screen, mobile, password));
        }
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Runs the main looper and opens the screens the program starts until it rests (2 s). */
    static Activity follow(Activity from) throws Exception {
        Activity current = from;
        for (int quiet = 0; quiet < 20; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(current.getApplication()).getNextStartedActivity();
            if (next == null) {
                quiet++;
                Thread.sleep(100);
            } else if (next.getComponent() == null) {
                System.out.println("Outside the app: " + next);
            } else {
                quiet = 0;
                current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        return current;
    }

    /** Runs the main looper until the value is there (not null, not false; 10 s at most) and returns it. */
    static <T> T until(Callable<T> value) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("not reached in 10 s");
    }

    /**
     * Runs the main looper, its clock moving on, until what gives a value (non-null, not false)
     * while the app's background threads work; null after 10 s.
     */
    static <T> T await(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            T value = what.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** The launcher opened as the user opens it, followed until it rests. */
    static Activity coldStart() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return follow(Robolectric.buildActivity(AdActivity.class, launch).setup().get());
    }

    /**
     * Signs this account (made in the backend by the caller) in from a fresh install. Returns the
     * screen reached, the main screens when the server accepts it.
     */
    static Activity signedIn(String mobile, String password) throws Exception {
        noOneSignedIn();
        return follow(signIn(coldStart(), mobile, password));
    }

    /** A fresh install: no account held (singletons outlive a test, preferences don't). */
    static void noOneSignedIn() {
        PersistenceProfile.getInstance().clear(MtApplication.getInstance());
        MtNetUtil.getInstance().setAccountID(null);
        MtNetUtil.getInstance().setAccessToken(null);
    }

    /** Types the account into the sign-in screen and signs in by password. */
    static Activity signIn(Activity signIn, String mobile, String password) {
        ((EditText) signIn.findViewById(org.cyridor.oauth.R.id.input_phone)).setText(mobile);
        ((EditText) signIn.findViewById(org.cyridor.oauth.R.id.imput_password)).setText(password);
        signIn.findViewById(org.cyridor.oauth.R.id.login_register).performClick();
        return signIn;
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
