/*
 * Runs after an item's entry animation finishes and shows or hides the item's full-combo badge
 * from the flag in its MusicInfo. When the flag is set, the badge pops in with its own scale
 * animation.
 */
package cn.telsarel.paipai.layers;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import cn.telsarel.paipai.engine.musicmanager.MusicInfo;
import cn.telsarel.paipaiadb.R;

class ImageAdapterAnimationListener implements Animation.AnimationListener
	{

		final ImageAdapter imageAdapter;
		final MusicInfo musicInfo;
		final View view;

		ImageAdapterAnimationListener(ImageAdapter imageAdapter, MusicInfo musicInfo, View view)
		{
			this.imageAdapter = imageAdapter;
			this.musicInfo = musicInfo;
			this.view = view;
		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			if (musicInfo.allCombo) {
				view.findViewById(R.id.full_combo).setVisibility(View.VISIBLE);

				// Scales from 0 to 1 on both axes about the view's own centre (0.5, 0.5 relative
				// to self), so the badge grows outward from its middle over 500 ms.
				Animation fullComboAnimation = new ScaleAnimation(0.0f, 1.0f,
						0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				fullComboAnimation.setDuration(500);

				view.findViewById(R.id.full_combo).startAnimation(
						fullComboAnimation);
			} else {
				// Hiding the badge explicitly means it follows this item's flag, whatever
				// visibility the view had before.
				view.findViewById(R.id.full_combo).setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{

		}

		@Override
		public void onAnimationStart(Animation animation)
		{

		}
	}
