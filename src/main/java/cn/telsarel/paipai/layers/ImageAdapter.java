/*
 * Feeds an Android adapter view with song cards built from a list of MusicInfo records and tracks
 * which card is selected. getCount reports Integer.MAX_VALUE and getView maps each position back
 * into the list with a modulo, so the songs repeat endlessly. Each card is inflated fresh and
 * shows a cover picked by musicId, a difficulty icon and a 1-based number. The card carries its
 * record as the view tag. On selection the adapter hides the previous card's overlay, reloads the
 * new card's record and animates its overlay when there is a score; it may also start that song
 * playing.
 */
package cn.telsarel.paipai.layers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telsarel.paipai.R;
import cn.telsarel.paipai.engine.AppEngine;
import cn.telsarel.paipai.engine.musicmanager.MusicInfo;
import cn.telsarel.paipai.utils.Logger;

import java.util.List;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.sound.SoundEngine;

public class ImageAdapter extends BaseAdapter implements
		AdapterView.OnItemSelectedListener {

	/**
	 * Raw adapter position, which can lie far beyond the list size because positions are not
	 * wrapped here.
	 */
	private int selectedPosition;

	/**
	 * Last card passed to onItemSelected; its overlay is hidden on the next selection.
	 */
	private View selectedView;

	public int getSelectedPosition() {
		return this.selectedPosition;
	}

	/**
	 * Indexed by musicId - 1, so it needs one entry for every id starting at 1.
	 */
	private int[] imageResIds;

	private List musicList;

	private Context context;

	public ImageAdapter(Context context, List musicList, int[] imageResIds) {
		this.context = context;
		this.musicList = musicList;
		this.imageResIds = imageResIds;
	}

	/**
	 * Difficulties 1 to 10 each get their own icon; any other value falls back to the first rank
	 * icon.
	 */
	private int getDifficultyIcon(int rank) {
		switch (rank) {
		case 1:
			return R.drawable.level_list_rank01;

		case 2:
			return R.drawable.level_list_rank02;

		case 3:
			return R.drawable.level_list_rank03;

		case 4:
			return R.drawable.level_list_rank04;

		case 5:
			return R.drawable.level_list_rank05;

		case 6:
			return R.drawable.level_list_rank06;

		case 7:
			return R.drawable.level_list_rank07;

		case 8:
			return R.drawable.level_list_rank08;

		case 9:
			return R.drawable.level_list_rank09;

		case 10:
			return R.drawable.level_list_rank10;

		default:
			return R.drawable.level_list_rank01;
		}
	}

	// Endless list; positions wrap around the music list
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Logger.log("kal", "imageadapter.count:" + getCount() + "currentPosition:" + getSelectedPosition());
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View layout = layoutInflater.inflate(R.layout.level_list_item, null);
		// With 12 songs, position 25 gives 25 % 12 = 1, so the second song is shown and numbered
		// 2.
		MusicInfo item = (MusicInfo) musicList.get(position % musicList.size());
		ImageView image = (ImageView) layout.findViewById(R.id.level_cover);
		image.setImageResource(imageResIds[item.musicId - 1]);
		image = (ImageView) layout.findViewById(R.id.level_rank);
		image.setImageResource(this.getDifficultyIcon(item.difficulty));
		TextView text = (TextView) layout.findViewById(R.id.level_no);
		text.setText(String.valueOf(position % musicList.size() + 1));
		// When highScore is 0 or less the score text keeps whatever the layout defines.
		if (item.highScore > 0) {
			text = (TextView) layout.findViewById(R.id.level_score);
			text.setText(String.valueOf(item.highScore));
		}

		// showSelected reads this tag back to find the record behind the card.
		layout.setTag(item);

		return layout;
	}

	private void hideOverlay(View view) {
		View overlay = view
				.findViewById(R.id.overlay);
		overlay.setVisibility(View.INVISIBLE);
	}

	private void showSelected(View view) {
		MusicInfo info = (MusicInfo) view.getTag();
		// Reloads from the rainbow list when level 1 is selected and from the normal list
		// otherwise, so the overlay reflects the stored score.
		info.load(AppEngine.getInstance().getSelectedLevel() == 1);
		if (info != null && info.highScore > 0) {

			AbsoluteLayout overlay = (AbsoluteLayout) view
					.findViewById(R.id.overlay);
			overlay.setVisibility(AbsoluteLayout.VISIBLE);
			// Grows the overlay from nothing to full size around its centre over 300 ms; the
			// listener receives the adapter, the record and the card.
			ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(300);
			animation
					.setAnimationListener(new ImageAdapterAnimationListener(this, info,
							view));
			overlay.startAnimation(animation);
		}
		// A preview plays only when the scene manager's state is 1 and touch dispatch is on; all
		// sounds are released first so only this song plays, looping.
		if (info != null && SceneManager.getInstance().getState() == 1
				&& CCTouchDispatcher.sharedDispatcher().getDispatchEvents()) {
			SoundEngine.sharedEngine().realesAllSounds();
			SoundEngine.sharedEngine().playSound(CCDirector.theApp,
					AppEngine.getInstance().getResourceId(info.musicId), true);
		}
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		// A null view leaves the stored selection unchanged, but the previous overlay is still
		// hidden.
		if (selectedView != null) {
			hideOverlay(selectedView);
		}

		if (view != null) {
			showSelected(view);
			this.selectedView = view;
			this.selectedPosition = position;
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		// Shows the last selected card again.
		showSelected(selectedView);
	}
}
