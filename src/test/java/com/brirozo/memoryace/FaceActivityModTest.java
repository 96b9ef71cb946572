/*
 * Robolectric tests that start the game through the manifest's launcher intent and drive it only
 * with simulated main-looper time. Helpers advance the clock past the memorise and pause delays
 * and read the grid and answer buttons by the drawable resource each one was built from. They then
 * tap an answer and check the result dialog, the sounds, the score labels and the stored best
 * score. Within one test, later launches share the earlier ones' preferences, which is how the
 * best-score checks work.
 */
package com.brirozo.memoryace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceActivityModTest {

    /** Frames take no time, so time moves only by the delays the game sets. */
    @Before
    public void framesTakeNoTime() {
        // With no frame delay, the idleFor windows in advance line up exactly with the game's own
        // delays, which lets checks such as 3999 ms then 1 ms land on the boundary.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
    }

    /** Starts the activity that the manifest's launcher intent names, as the host does. */
    private static ActivityController<? extends Activity> launch(Bundle savedState) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no activity is declared as the launcher, and
        // the next line would then fail.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
        // setup drives the activity through create, start, resume and visible; the bundle overload
        // also hands savedState to the restore callbacks.
        return savedState == null ? controller.setup() : controller.setup(savedState);
    }

    private static void advance(long millis) {
        // Runs every main-looper task due within the window and moves the clock by millis, while
        // tasks due later stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int faceOf(ImageView view) {
        // Faces are compared by the resource id their drawable was created from, not by pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static List<Integer> gridFaces(Activity activity) {
        GridView grid = activity.findViewById(R.id.facegrid);
        List<Integer> faces = new ArrayList<>();
        // Reads laid-out cells in order, so index i matches adapter position i while every cell is
        // on screen.
        for (int i = 0; i < grid.getChildCount(); i++) faces.add(faceOf((ImageView) grid.getChildAt(i)));
        return faces;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Button order matters: tapChoice taps the first button in this order that qualifies.
     */
    private static final int[] CHOICES = {R.id.ans0, R.id.ans1, R.id.ans2, R.id.ans3};

    /** Waits out the memorise time and the pause; returns the face that became the help icon. */
    private static int waitForQuestion(Activity activity, long memoriseMillis) {
        List<Integer> before = gridFaces(activity);
        // The pause after the memorise time is 500 ms, so at level 1 the question is on screen
        // after 3000 + 500 = 3500 ms.
        advance(memoriseMillis + 500);
        // The help icon's index in the new grid picks the face at that index in the earlier
        // snapshot; with no help icon, indexOf gives -1 and get throws.
        return before.get(gridFaces(activity).indexOf(android.R.drawable.ic_menu_help));
    }

    /** Fires the sound pool's load-complete callback, the host's part, for one sample. */
    private static ShadowSoundPool soundsLoaded(Activity activity, int sample) {
        // The pool is read from the activity's private field named soundPool, so these tests
        // depend on that name.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(activity, "soundPool"));
        // Only the named sample is marked loaded, so each test readies just the sound it checks.
        pool.notifyResourceLoaded(sample, true);
        return pool;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.messagetext1)).getText().toString();
    }

    /** Plays level 1 right; the next level has started when this returns. */
    private static void winLevelOne(Activity activity) {
        // The 1100 ms wait covers the 1000 ms result dialog, after which level 2 has started.
        tapChoice(activity, waitForQuestion(activity, 3000), true);
        advance(1100);
    }

    private static void tapChoice(Activity activity, int hiddenFace, boolean right) {
        for (int id : CHOICES) {
            // Tests whether this button shows the hidden face against the wanted outcome: right
            // true taps the matching button, right false the first other one. If no button
            // qualifies, nothing is tapped.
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
        assertTrue(Arrays.asList(FaceActivityMod.faceDrawables).containsAll(gridFaces(activity)));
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
        // Exactly one cell turns into the help icon; its index gives the hidden face.
        assertEquals(1, asked.stream().filter(f -> f == android.R.drawable.ic_menu_help).count());
        int hidden = shown.get(asked.indexOf(android.R.drawable.ic_menu_help));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.missingfacetextview).getVisibility());
        List<Integer> choices = new ArrayList<>();
        for (int id : CHOICES) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
            choices.add(faceOf(activity.findViewById(id)));
        }
        // Four different options, one of which is the face that was hidden.
        assertEquals(4, choices.stream().distinct().count());
        assertTrue(choices.contains(hidden));
    }

    @Test
    public void rightAnswerCompletesTheLevel() throws Exception {
        Activity activity = launch(null).get();
        ShadowSoundPool sounds = soundsLoaded(activity, R.raw.success);
        int hidden = waitForQuestion(activity, 3000);

        tapChoice(activity, hidden, true);
        tapChoice(activity, hidden, true); // a quick second tap counts for nothing
        advance(100);
        // 100 ms after a right answer, the hidden face is back in its cell while the dialog shows.
        assertTrue(gridFaces(activity).contains(hidden));
        assertFalse(gridFaces(activity).contains(android.R.drawable.ic_menu_help));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Correct!!", shadowOf(dialog).getTitle());
        // Level 1 is worth 1000 points.
        assertEquals("Level 1 Completed.\n\nScore: 1000", message(dialog));
        assertTrue(sounds.wasResourcePlayed(R.raw.success));
        assertFalse(sounds.wasResourcePlayed(R.raw.beep));

        // The dialog lasts 1000 ms, after which the score label updates and level 2 starts with
        // the grid showing.
        advance(1000);
        assertFalse(dialog.isShowing());
        assertEquals("Score\n1000", text(activity, R.id.score));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.facegrid).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.options_layout).getVisibility());
        // Level 2 keeps its grid up for 4000 ms, against 3000 at level 1.
        advance(4000);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.facegrid).getVisibility());
    }

    @Test
    public void wrongAnswerEndsTheGameAndStoresTheBest() throws Exception {
        Activity activity = launch(null).get();
        ShadowSoundPool sounds = soundsLoaded(activity, R.raw.beep);

        tapChoice(activity, waitForQuestion(activity, 3000), false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Wrong", shadowOf(dialog).getTitle());
        // With no stored best, a score of 0 counts as new, and it is written under
        // FaceActivityMaximumScore.
        assertEquals("New High Score !\n0", message(dialog));
        assertTrue(sounds.wasResourcePlayed(R.raw.beep));
        assertFalse(sounds.wasResourcePlayed(R.raw.success));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt("FaceActivityMaximumScore", -1));
        // Game over finishes the activity only after the 1000 ms dialog closes.
        assertFalse(activity.isFinishing());
        advance(1000);
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());

        // A stored best of 0 is not beaten by another game that scores 0.
        Activity second = launch(null).get();
        tapChoice(second, waitForQuestion(second, 3000), false);
        // Equalling the stored best gives the plain message, not a new high score.
        assertEquals("Game Over!", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void bestScoreIsShownOnTheNextLaunch() throws Exception {
        Activity activity = launch(null).get();
        winLevelOne(activity);
        // Level 2's memorise time is 4000 ms.
        tapChoice(activity, waitForQuestion(activity, 4000), false);
        assertEquals("New High Score !\n1000", message(ShadowDialog.getLatestDialog()));

        // A fresh launch reads the best stored by the game before.
        assertEquals("High score \n1000", text(launch(null).get(), R.id.highscore));
    }

    @Test
    public void rotationKeepsScoreAndLevel() throws Exception {
        ActivityController<? extends Activity> controller = launch(null);
        winLevelOne(controller.get());
        View oldGrid = controller.get().findViewById(R.id.facegrid);

        // recreate saves the instance state, destroys the old activity and builds a new one from
        // that bundle.
        Activity recreated = controller.recreate().get();
        assertEquals("Score\n1000", text(recreated, R.id.score));
        // onCreate restores the saved level 2: its grid of 2 hides after 4000 ms.
        assertEquals(2, gridFaces(recreated).size());
        advance(3999);
        assertEquals(View.VISIBLE, recreated.findViewById(R.id.facegrid).getVisibility());
        advance(1);
        assertEquals(View.INVISIBLE, recreated.findViewById(R.id.facegrid).getVisibility());
        // The destroyed screen's own level timer has stopped.
        assertEquals(View.VISIBLE, oldGrid.getVisibility());
    }

    @Test
    public void rotationDuringTheResultDialogStopsTheOldScreen() throws Exception {
        ActivityController<? extends Activity> controller = launch(null);
        Activity old = controller.get();
        tapChoice(old, waitForQuestion(old, 3000), true);
        advance(100);
        Dialog dialog = ShadowDialog.getLatestDialog();

        controller.recreate();
        // Recreating the activity dismisses the old screen's result dialog.
        assertFalse(dialog.isShowing());
        // Running past the dialog's 1000 ms would be when the old screen moved on, if its timer
        // had survived.
        advance(1000);
        // advanceToNextLevel would show the grid again.
        assertEquals(View.INVISIBLE, old.findViewById(R.id.facegrid).getVisibility());
    }

    /** Starts at the given level through the activity's own saved-state restore. */
    private static Activity launchAtLevel(int level) throws Exception {
        Bundle saved = new Bundle();
        // "Level" and "Score" are the keys the activity reads back in onCreate, so these values
        // choose the starting level and score.
        saved.putInt("Level", level);
        saved.putInt("Score", 0);
        return launch(saved).get();
    }

    @Test
    public void gridGrowsEveryThreeLevelsUpToSix() throws Exception {
        // Levels 1 and 2 show 2 faces, level 3 shows 3, and levels 12 and 20 both show 6.
        assertEquals(3, gridFaces(launchAtLevel(3)).size());
        assertEquals(6, gridFaces(launchAtLevel(12)).size());
        assertEquals(6, gridFaces(launchAtLevel(20)).size());
    }

    @Test
    public void memoriseTimeGrowsUntilLevelFour() throws Exception {
        // Level 3 hides at 5000 ms and level 5 at 6000 ms, next to 3000 at level 1 and 4000 at
        // level 2 from the other tests.
        int[][] levelAndMillis = {{3, 5000}, {5, 6000}};
        for (int[] row : levelAndMillis) {
            View grid = launchAtLevel(row[0]).findViewById(R.id.facegrid);
            // Checking one millisecond before and then at the boundary pins the exact delay.
            advance(row[1] - 1);
            assertEquals(View.VISIBLE, grid.getVisibility());
            advance(1);
            assertEquals(View.INVISIBLE, grid.getVisibility());
        }
    }
}
