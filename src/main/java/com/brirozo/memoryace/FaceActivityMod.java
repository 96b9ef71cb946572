/*
 * Runs a face-memory game. Each level shows a grid of distinct faces drawn from the 18 in
 * faceDrawables, hides the grid, then brings it back with one face replaced by a help icon, and
 * the player must pick the missing face from four buttons. Control moves through a chain of
 * CountDownTimers, each stored in pendingTimer: startLevel schedules scheduleGridHide, which leads
 * to scheduleTargetPick and then pickTargetFace. A button tap in onClick leads either to
 * onAnswerPicked and onLevelCompleted, or to onGameFinished, and both paths end in showMessage,
 * whose timer calls onRoundResult to start the next level or close the activity. The
 * questionActive flag lets only one answer per question count; level and score survive a recreate
 * through the saved-instance bundle, while the high score lives in default SharedPreferences.
 */
package com.brirozo.memoryace;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Acts as the click listener for the four answer buttons; onCreate registers it on each one.
 */
public class FaceActivityMod extends AppCompatActivity implements View.OnClickListener {
    private GridView faceGrid;
    private Typeface titleFont;
    private Typeface slapstickFont;
    /**
     * Faces shown in the grid, in adapter order; pickTargetFace and onAnswerPicked change one
     * entry in place and then notify the adapter so the grid redraws.
     */
    private ArrayList<Integer> gridFaces;
    /**
     * Starts at 1 and rises by one per solved level; startLevel derives both the grid size and the
     * memorising delay from it.
     */
    private int level = 1;
    private int score = 0;
    static final Integer[] faceDrawables;
    private TextView scoreView;
    private TextView highScoreView;
    private int successSoundId;
    private int beepSoundId;
    private SoundPool soundPool;
    private boolean soundLoaded = false;
    private boolean restoredState = false;
    /**
     * True only while the player may answer: pickTargetFace sets it, and onClick clears it on the
     * first tap, as does advanceToNextLevel.
     */
    private boolean questionActive = false;
    private ImageButton[] choiceButtons;
    /**
     * Index 0 to 3 of the button showing the answer, set by showChoices and compared in onClick.
     */
    private int correctChoice;
    /**
     * Grid position that gets the help icon, kept with the face it held so a correct answer can
     * put that face back.
     */
    private int targetIndex;
    private int targetFace;
    /**
     * Timer for the single pending step of the round; each step overwrites it, so onDestroy can
     * cancel whatever is next.
     */
    private CountDownTimer pendingTimer;
    private Dialog messageDialog;

    static {
        // Every grid and every set of four choices is drawn from fresh copies of this array made
        // by buildFaceList.
        final Integer[] faces = new Integer[18];
        faces[0] = R.drawable.apu;
        faces[1] = R.drawable.bart;
        faces[2] = R.drawable.homer;
        faces[3] = R.drawable.lisa;
        faces[4] = R.drawable.maggie;
        faces[5] = R.drawable.lenny;
        faces[6] = R.drawable.ralph;
        faces[7] = R.drawable.flanders;
        faces[8] = R.drawable.kent;
        faces[9] = R.drawable.marge;
        faces[10] = R.drawable.pastor;
        faces[11] = R.drawable.quimbay;
        faces[12] = R.drawable.wiggum;
        faces[13] = R.drawable.carl;
        faces[14] = R.drawable.milhouse;
        faces[15] = R.drawable.moe;
        faces[16] = R.drawable.mrburns;
        faces[17] = R.drawable.smithers;
        faceDrawables = faces;
    }

    /*<-faces, picked, face to ignore*/
    private ArrayList<Integer> pickRandomFaces(List<Integer> faces, int count, int exclude) {
        // Mutates the given list: it removes exclude by value, then removes each pick by index, so
        // no face is returned twice; count must not exceed the faces left, or nextInt(0) throws.
        ArrayList<Integer> result = new ArrayList<>();
        Random rand =  new Random(Calendar.getInstance().getTimeInMillis());
        int pos;

        // Integer.valueOf makes this remove by value rather than by position; an exclude of 0
        // means nothing is excluded.
        if (exclude!=0) faces.remove(Integer.valueOf(exclude));
        
        for (pos=0; pos<count; pos++) {
            int rval=rand.nextInt(faces.size());
            result.add(faces.get(rval));
            // Dropping the picked entry shrinks the range for the next draw, e.g. 18 faces give an
            // index from 0-17, then 0-16.
            faces.remove(rval);
        }
        return result;
    }
    
    /**
     * Shows a full-screen dialog for one second, then dismisses it and passes requestCode to
     * onRoundResult: 2 titles it Correct and leads to the next level, while 3 titles it Wrong and
     * ends the activity.
     */
    private void showMessage(String message, int requestCode) {
        final Dialog dialog = new Dialog(this,R.style.AppTheme);
        messageDialog = dialog;
        String title="";
        dialog.setContentView(R.layout.messagedialog);

        if (requestCode==2) {
            title="Correct!!";
            dialog.setTitle(title);
        }
        else if (requestCode==3){
            title="Wrong";
            dialog.setTitle(title);
        }

        TextView messageText=dialog.findViewById(R.id.messagetext1);
        messageText.setText(message);
        messageText.setTextSize(24);
        messageText.setTypeface(titleFont);

        TextView messageText2=dialog.findViewById(R.id.messagetext2);
        messageText2.setVisibility(View.GONE);

        dialog.show();
        pendingTimer= new CountDownTimer(1000, 1000) {
            @Override
            public void onFinish() {

                dialog.dismiss();
                onRoundResult(requestCode);
            }
            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    private void setQuestionHidden(boolean hidden) {
        LinearLayout optionsLayout=findViewById(R.id.options_layout);
        optionsLayout.setVisibility(hidden?View.INVISIBLE:View.VISIBLE);

        TextView missingFaceText=findViewById(R.id.missingfacetextview);
        missingFaceText.setVisibility(hidden?View.INVISIBLE:View.VISIBLE);
    }

    private void showChoices(int answerFace) {
        int pos;
        for (pos=0; pos<4; pos++) {
            choiceButtons[pos].setVisibility(View.VISIBLE);
        }
        int index=new Random(Calendar.getInstance().getTimeInMillis()).nextInt(4);
        // The four fillers exclude the answer, so once the answer overwrites one randomly chosen
        // button, it appears on exactly one button.
        ArrayList<Integer> choices=pickRandomFaces(buildFaceList(),4,answerFace);
        for (pos=0; pos<4; pos++) {
            choiceButtons[pos].setImageDrawable(getResources().getDrawable(choices.get(pos)));
        }
        choiceButtons[index].setImageDrawable(getResources().getDrawable(answerFace));
        correctChoice=index;
    }

    private void onRoundResult(int requestCode){
        if (requestCode == 2) {
            this.advanceToNextLevel();
        } else if (requestCode == 3) {
            this.finish();
        }
    }

    private void playFeedbackSound(int code) {
        AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        assert audio != null;
        // Casting before dividing keeps this a float ratio, e.g. a music volume of 6 out of 15
        // gives 0.4 for both channels.
        float volume = (float) audio.getStreamVolume(AudioManager.STREAM_MUSIC) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Set once any sample finishes loading; until then, no sound plays.
        if (this.soundLoaded) {
            if (code == 1) {
                this.soundPool.play(this.successSoundId, volume, volume, 1, 0, 1.0F);
            } else if (code == 2) {
                this.soundPool.play(this.beepSoundId, volume, volume, 1, 0, 1.0F);
            }
        }
    }

    private void onAnswerPicked(int pickedIndex) {
        // Puts the real face back where the help icon was, so the player sees it before the
        // level-completed step runs 100 ms later.
        gridFaces.set(targetIndex, targetFace);
        ((BaseAdapter) faceGrid.getAdapter()).notifyDataSetChanged();
        pendingTimer = new CountDownTimer(100, 100) {
            @Override
            public void onFinish() {
                onLevelCompleted();
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    private int getSavedHighScore() {
        SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads 0 when no high score is stored yet; the value only feeds the label in onCreate.
        int maximumScore = data.getInt("FaceActivityMaximumScore", 0);

        return maximumScore;
    }

    private int getFaceImageWidth() {
        return ((BitmapDrawable)getResources().getDrawable(faceDrawables[0].intValue())).getIntrinsicWidth();
    }

    private void onLevelCompleted() {
        faceGrid = this.findViewById(R.id.facegrid);
        faceGrid.setVisibility(View.INVISIBLE);

        // Each completed level adds 1000, so clearing three levels gives 3000.
        score += 1000;
        playFeedbackSound(1);
        showMessage("Level " + level + " Completed.\n\nScore: " + score, 2);
    }

    private void onGameFinished(){
        String message = "Game Over!";
        boolean hasNewHighScore = saveHighScoreIfBeaten();
        if (hasNewHighScore) {
            message = "New High Score !\n" + score;
        }
        playFeedbackSound(2);
        showMessage(message, 3);
    }

    /**
     * A default of -10 means the first finished game, even with a score of 0, is stored as the
     * high score; commit writes synchronously, and the return value says whether a new score was
     * written.
     */
    private boolean saveHighScoreIfBeaten() {
        SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = data.edit();
        int maximumScore = data.getInt("FaceActivityMaximumScore", -10);
        if (score > maximumScore) {
            editor.putInt("FaceActivityMaximumScore", score);
            editor.commit();
            return true;
        }
        return false;
    }

    private void startLevel() {
        // The grid grows by one face every three levels and stops at 6: level 1 gives 2 faces,
        // level 3 gives 3, and level 12 or above gives 6.
        int gridSize=(level/3)+2;
        if (gridSize>6)   gridSize=6;
        List<Integer> faces = buildFaceList();
        gridFaces=pickRandomFaces(faces,gridSize,0);

        FaceGridAdapter faceAdapter =new FaceGridAdapter(this,gridFaces);
        faceGrid.setAdapter(faceAdapter);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        boolean landscape=(w>h);

        int nColumns=(landscape?6:3);
        int colWidth=w/nColumns;
        int buttonWidth=w/4;
        if (landscape) buttonWidth=w/6;
        // Both widths lose 34 pixels; e.g. a portrait screen 1080 px wide gives columns of 360-34
        // = 326 and buttons of 270-34 = 236.
        buttonWidth=buttonWidth-(int)(17.0f*2.0f);
        colWidth=colWidth-(int)(17.0f*2.0f);
        // One LayoutParams object is set on all four buttons, so they share the same square size.
        ViewGroup.LayoutParams params=choiceButtons[0].getLayoutParams();
        params.width=buttonWidth;
        params.height=buttonWidth;
        for (int i=0; i<4; i++) {
            choiceButtons[i].setLayoutParams(params);
        }
        faceGrid.setColumnWidth(colWidth);

        // Memorising time: level 1 gives 3000 ms, level 3 gives 5000, and level 4 or above gives
        // 6000.
        int initialDelay=(level<4?level*1000:4000)+2000;
        // Starts the hide timer only when no question is being answered.
        if (!questionActive)
            scheduleGridHide(initialDelay);

        faceGrid.setClickable(false);

        // Buttons and question stay hidden until pickTargetFace shows them.
        for (int pos=0; pos<4; pos++) {
            choiceButtons[pos].setVisibility(View.INVISIBLE);
        }
        setQuestionHidden(true);

        scoreView.setText("Score"+"\n"+score);
    }

    /**
     * Returns a new mutable list on each call, because pickRandomFaces removes entries from
     * whatever it receives.
     */
    private List<Integer> buildFaceList() {
        List<Integer> faces=new ArrayList<Integer>();
        for(Integer face : faceDrawables) faces.add(face);
        return faces;
    }

    private void pickTargetFace() {
        Random rand =  new Random(Calendar.getInstance().getTimeInMillis());
        targetIndex = rand.nextInt(gridFaces.size());
        targetFace=gridFaces.get(targetIndex);

        // Any grid position may be chosen; it shows the framework help icon until the question is
        // answered.
        gridFaces.set(targetIndex,android.R.drawable.ic_menu_help);
        setQuestionHidden(false);
        showChoices(targetFace);
        ((BaseAdapter) faceGrid.getAdapter()).notifyDataSetChanged();
        faceGrid.setVisibility(View.VISIBLE);
        questionActive=true;
    }

    private void scheduleTargetPick() {
        // The grid stays blank for 500 ms between the memorise phase and the question.
        this.faceGrid.setVisibility(View.INVISIBLE);
        pendingTimer = new CountDownTimer(500, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                pickTargetFace();
            }
        }.start();

    }
    /**
     * Clears questionActive so startLevel schedules the hide timer, and makes visible again the
     * grid that onLevelCompleted hid.
     */
    private void advanceToNextLevel() {
        restoredState=false;
        level++;
        faceGrid.setVisibility(View.VISIBLE);
        questionActive=false;
        startLevel();
    }

    /**
     * Keeps the full grid on screen for msecs, then begins the blank interval.
     */
    void scheduleGridHide(int msecs) {
        pendingTimer = new CountDownTimer(msecs, msecs) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                scheduleTargetPick();
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        // One answer a question: a second quick tap is ignored.
        if (!questionActive) return;
        questionActive=false;
        // The button matching correctChoice wins; any other button, or any unknown view, ends the
        // game.
        switch(v.getId()){
            case R.id.ans0:
                if (correctChoice==0) onAnswerPicked(0);
                else onGameFinished();
                break;
            case R.id.ans1:
                if (correctChoice==1) onAnswerPicked(1);
                else onGameFinished();
                break;
            case R.id.ans2:
                if (correctChoice==2) onAnswerPicked(2);
                else onGameFinished();
                break;
            case R.id.ans3:
                if (correctChoice==3) onAnswerPicked(3);
                else onGameFinished();
                break;
            default:
                onGameFinished();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faceactvtmod);
        this.faceGrid = this.findViewById(R.id.facegrid);

        int faceWidth = getFaceImageWidth();
        titleFont = Typeface.createFromAsset(getAssets(), "evildead.ttf");

        TextView missingFaceText=findViewById(R.id.missingfacetextview);
        missingFaceText.setTypeface(titleFont);
        // NO_STRETCH keeps the columns at the width startLevel computes.
        faceGrid.setStretchMode(GridView.NO_STRETCH);

        choiceButtons=new ImageButton[4];
        choiceButtons[0]=findViewById(R.id.ans0);
        choiceButtons[1]=findViewById(R.id.ans1);
        choiceButtons[2]=findViewById(R.id.ans2);
        choiceButtons[3]=findViewById(R.id.ans3);
        for (int i=0; i<4; i++) choiceButtons[i].setOnClickListener(this);

        slapstickFont = Typeface.createFromAsset(getAssets(), "slapstick.ttf");

        // Allows up to 10 streams at once on the music stream; both samples load asynchronously
        // after this.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(
                new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                        soundLoaded = true;
                    }
                }
        );
        successSoundId = this.soundPool.load(this,R.raw.success,1);
        beepSoundId = this.soundPool.load(this,R.raw.beep,1);
        // Hardware volume keys then adjust the music stream that the sounds use.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        scoreView = findViewById(R.id.score);
        highScoreView = findViewById(R.id.highscore);
        scoreView.setTypeface(titleFont);
        highScoreView.setTypeface(titleFont);

        int highScore = getSavedHighScore();
        highScoreView.setText("High score \n" + highScore);

        // After a recreate, only level and score are read back; startLevel then deals a new grid
        // for that level.
        if (savedInstanceState!=null) {
            this.restoredState=true;
            level= savedInstanceState.getInt("Level");
            score = savedInstanceState.getInt("Score");
        }
        this.startLevel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pending timer and closes its dialog, so no level logic runs after destroy.
        if (pendingTimer!=null) pendingTimer.cancel();
        if (messageDialog!=null) messageDialog.dismiss();
        if (soundPool!=null) soundPool.release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntegerArrayList("GridList",gridFaces);
        outState.putInt("Level",level);
        outState.putInt("Score",score);
    }
}
