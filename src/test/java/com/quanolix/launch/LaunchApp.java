/*
 * Starts the app through the same launch intent the package manager reports for it, then prints
 * the title, the date and the quote on the pager's current page. When Robolectric runs with native
 * graphics, it draws the window's decor view into a bitmap and writes it as PNG. Otherwise it
 * reports that there is no screenshot and returns before any drawing.
 */
package com.quanolix.launch;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quanolix.R;
import com.quanolix.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.FileOutputStream;

/**
 * Starts the app the way its launcher does and prints what the screen shows, saving a screenshot
 * to target/screen.png. Not one of the tests: run it with `mvn -B test -Dtest=LaunchApp`. The
 * screenshot needs Robolectric's native graphics, which the build turns on where it has them
 * (robolectric.properties beside this class).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The launch intent names its component only as a class-name string, so the class is
        // loaded by name and checked to be an Activity before it is built with that same intent.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Screens.settle();

        // text_item is looked up inside the page Screens.currentPage returns, so the printed quote
        // comes from that page and not from elsewhere in the pager.
        View page = Screens.currentPage((ViewPager) activity.findViewById(R.id.viewPager));
        System.out.println("Title: " + Screens.text(activity, R.id.top_title));
        System.out.println("Date:  " + Screens.text(activity, R.id.date));
        System.out.println("Quote: " + Screens.text(page, R.id.text_item));

        // Only native mode draws real pixels, so the check comes before any bitmap is created, and
        // other modes leave no file behind.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("Screenshot: none, Robolectric has no native graphics on this machine");
            return;
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the view must have been measured by
        // setup and settle first.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so target/ must already exist.
        // Try-with-resources closes the stream even if compress throws, and PNG ignores the
        // quality value of 100.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
