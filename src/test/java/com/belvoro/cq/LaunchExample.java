/*
 * Walks the start-up chain as the platform would. It builds FirstActivity and runs the main
 * looper, and while the current activity has queued a start it builds the named class with that
 * Intent. It then prints the last screen's class name and, if the latest dialog is up, its title,
 * message and visible buttons.
 */
package com.belvoro.cq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part, as Android would. It launches the manifest's launcher activity,
 * starts each activity that an Intent names, and prints the screen that is up.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
    @Test
    public void launch() throws Exception {
        Activity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next;
        // Follows each queued start until an activity queues none.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            // Loads the Intent's component class by name; a class that is not an Activity fails
            // with ClassCastException.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        // The cast expects the latest dialog to be an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            ShadowAlertDialog shadow = shadowOf(dialog);
            System.out.println("Dialog: " + shadow.getTitle());
            System.out.println("  " + shadow.getMessage());
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
                TextView button = dialog.getButton(which);
                if (button != null && button.getVisibility() == android.view.View.VISIBLE) {
                    System.out.println("  [" + button.getText() + "]");
                }
            }
        }
    }
}
