package com.brirozo.memoryace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceActivityModTest {

    /** Starts the activity that the manifest's launcher intent names, as the host does. */
    private static ActivityController<? extends Activity> launch(Bundle savedState) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
        return savedState == null ? controller.setup() : controller.setup(savedState);
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int faceOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static List<Integer> gridFaces(Activity activity) {
        GridView grid = activity.findViewById(R.id.facegrid);
        List<Integer> faces = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) faces.add(faceOf((ImageView) grid.getChildAt(i)));
        return faces;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static final int[] CHOICES = {R.id.ans0, R.id.ans1, R.id.ans2, R.id.ans3};

    /** Memorises level 1 and waits for the question; returns the face that became the help icon. */
    private static int waitForQuestion(Activity activity, long memoriseMillis) {
        List<Integer> before = gridFaces(activity);
        advance(memoriseMillis + 500);
        List<Integer> after = gridFaces(activity);
        int hidden = before.get(after.indexOf(android.R.drawable.ic_menu_help));
        return hidden;
    }

    private static void tapChoice(Activity activity, int hiddenFace, boolean right) {
        for (int id : CHOICES) {
            if ((faceOf(activity.findViewById(id)) == hiddenFace) == right) {
                activity.findViewById(id).performClick();
                return;
            }
        }
    }

    @Test
    public void launchesLevelOneFromLauncherIntent() throws Exception {
        Activity activity = launch(null).get();

        assertEquals(2, gridFaces(activity).size());
        assertEquals("Score\n0", text(activity, R.id.score));
        assertEquals("High score \n0", text(activity, R.id.highscore));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.missingfacetextview).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.options_layout).getVisibility());
    }

    @Test
    public void hidesOneFaceAndAsksWhichIsMissing() throws Exception {
        Activity activity = launch(null).get();
        View grid = activity.findViewById(R.id.facegrid);
        List<Integer> shown = gridFaces(activity);

        advance(3000);
        assertEquals(View.INVISIBLE, grid.getVisibility());
        advance(500);
        assertEquals(View.VISIBLE, grid.getVisibility());
        List<Integer> asked = gridFaces(activity);
        assertEquals(1, asked.stream().filter(f -> f == android.R.drawable.ic_menu_help).count());
        int hidden = shown.get(asked.indexOf(android.R.drawable.ic_menu_help));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.missingfacetextview).getVisibility());
        List<Integer> choices = new ArrayList<>();
        for (int id : CHOICES) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
            choices.add(faceOf(activity.findViewById(id)));
        }
        assertEquals(4, choices.stream().distinct().count());
        assertTrue(choices.contains(hidden));
    }
}
