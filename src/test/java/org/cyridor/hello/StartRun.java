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

import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.AppProfile;
import com.cyridor.library.yun.PersistenceProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.Backend;

import org.cyridor.hello.imchat.database.database.ImManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

    /**
     * The screens follow opened, oldest first, with whether each is resumed. Like the system,
     * follow pauses and stops the screen a new one covers, destroys finished screens and resumes
     * the one a finished screen uncovers.
     */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private static final Set<Activity> resumed = new HashSet<>();

    /** Runs the main looper and opens the screens the program starts until it rests (2 s). */
    static Activity follow(Activity from) throws Exception {
        Activity current = from;
        for (int quiet = 0; quiet < 20; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(current.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                System.out.println("Outside the app: " + next);
            } else if (next != null) {
                quiet = 0;
                if (!screens.isEmpty()) {
                    pause(screens.get(screens.size() - 1));
                }
                current = open(next);
            } else if (closeFinished()) {
                quiet = 0;
                current = screens.get(screens.size() - 1).get();
            } else {
                quiet++;
                Thread.sleep(100);
            }
        }
        return current;
    }

    /** Starts the screen the intent names, on top of the others. */
    static Activity open(Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        screens.add(screen);
        resumed.add(screen.get());
        return screen.get();
    }

    private static void pause(ActivityController<? extends Activity> screen) {
        if (resumed.remove(screen.get())) {
            screen.pause().stop();
        }
    }

    /** Destroys the finished screens; true when one was and the screen left on top is resumed. */
    private static boolean closeFinished() {
        boolean any = false;
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            if (screen.get().isFinishing()) {
                pause(screen);
                screen.destroy();
                screens.remove(screen);
                any = true;
            }
        }
        if (!any || screens.isEmpty()) {
            return false;
        }
        ActivityController<? extends Activity> top = screens.get(screens.size() - 1);
        if (resumed.add(top.get())) {
            top.restart().resume();
        }
        return true;
    }

    /** Closes every screen left open, also by an earlier test (its application is gone). */
    static void closeAll() {
        for (ActivityController<? extends Activity> screen : screens) {
            try {
                pause(screen);
                screen.destroy();
            } catch (RuntimeException e) {
                System.out.println("Left open: " + screen.get() + " " + e);
            }
        }
        screens.clear();
        resumed.clear();
    }

    /** The launcher's cold start, followed to the screen it rests on. */
    static Activity coldStart() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), AdActivity.class);
        return follow(open(launch));
    }

    /**
     * From a fresh install (no account held, no chat socket, no IM store open, the profile read
     * afresh from the preferences: singletons outlive a test, preferences don't), signs the
     * account in; returns the main screens reached.
     */
    static Activity signInFresh(String mobile, String password) throws Exception {
        closeAll();
        // the profile caches "not the first start" once the chat socket has synced
        Field profile = PersistenceProfile.class.getDeclaredField("instance");
        profile.setAccessible(true);
        profile.set(null, null);
        MtNetUtil.getInstance().setAccountID(null);
        MtNetUtil.getInstance().setAccessToken(null);
        AppProfile.getInstance().stopAlive();
        ImManager.getInstance().clear();
        return follow(signIn(coldStart(), mobile, password));
    }

    /**
     * Signs the account on the main screens out with the first tab's own button and signs the
     * other account in on the sign-in screen that follows; returns the main screens reached.
     */
    static Activity switchAccount(Activity main, String mobile, String password) throws Exception {
        main.findViewById(R.id.tv_logout).performClick();
        Activity signIn = follow(main);
        // a store reopened by work still running for the account that left
        ImManager.getInstance().clear();
        return follow(signIn(signIn, mobile, password));
    }

    /** Runs the main looper until the condition holds, for 15 s at most; returns whether it did. */
    static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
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
