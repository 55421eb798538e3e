/*
 * Score label that counts its shown number toward a target. setScore records the new target and
 * schedules per-frame updates. update closes a tenth of the gap each frame, or the whole gap once
 * it is 10 or less, and unschedules itself when the values match.
 */
package cn.telsarel.paipai.nodes;

import cn.telsarel.paipai.utils.Logger;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.nodes.CCLabelAtlas;

public class MyScoresLabelAtlas extends CCLabelAtlas implements
		UpdateCallback {

	public static final String TAG = MyScoresLabelAtlas.class.getSimpleName();
	public int displayedScore;
	public int targetScore;
	/**
	 * Kept in step by the schedule and unschedule overrides, so setScore never schedules the
	 * callback twice.
	 */
	public boolean scheduled = false;

	private MyScoresLabelAtlas(CharSequence label, String textureFile, int itemWidth, int itemHeight, char startCharMap) {
		super(label,textureFile,itemWidth,itemHeight,startCharMap);
	}
	
	public static MyScoresLabelAtlas create(CharSequence label, String textureFile, int itemWidth, int itemHeight, char startCharMap){
		return new MyScoresLabelAtlas(label, textureFile, itemWidth, itemHeight, startCharMap);
	}
	
	public void reset(){
		displayedScore = 0;
		targetScore = 0;
		setString("0");
	}
	
	public void setScore(int score){
		// The shown value first jumps to the previous target, which cuts short any count still in
		// progress.
		displayedScore = targetScore;
		targetScore = score;
		Logger.log(TAG,"____________________________mScores-preScores:"+(targetScore-displayedScore));
		if(!scheduled)
			schedule(this);
	}

	@Override
	public void schedule(UpdateCallback selector) {
		super.schedule(selector);
		scheduled = true;
	}

	@Override
	public void unschedule(UpdateCallback selector) {
		super.unschedule(selector);
		scheduled = false;
	}

	@Override
	public void update(float dt) {
		// Example counting from 0 to 100: steps of 10, 9, 8 and 7 show 10, 19, 27 and 34,
		// shrinking until the final gap of 10 or less is closed in one step.
		if(displayedScore>targetScore){
			int diff = displayedScore - targetScore;
			if(diff>10)
				displayedScore -= diff/10;
			else
				displayedScore -= diff;
		}else if(displayedScore<targetScore){
			int diff = targetScore - displayedScore;
			if(diff>10)
				displayedScore += diff/10;
			else
				displayedScore += diff;
		}else{
			Logger.log(TAG,"____________________________scores:"+targetScore);
			scheduled = false;
			unschedule(this);
		}
		// Runs on the last frame too, so the final value is written before the callback stops.
		setString(String.valueOf(displayedScore));
	}

}
