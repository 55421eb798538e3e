/*
 * Spawns one rising balloon sprite on the PaiPaiLayer each time update runs, with its texture
 * drawn from a pool chosen by layer.bonus2Unlocked. The balloon floats up from the bottom edge,
 * leaves past the top, and then asks the layer to remove it.
 */
package cn.telsarel.paipai.layers;

import cn.telsarel.paipai.engine.AppEngine;

import java.io.File;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

class BalloonSpawner implements UpdateCallback
{
	final PaiPaiLayer layer;

	BalloonSpawner(PaiPaiLayer layer){
		this.layer = layer;
	}
	
	@Override
	public void update(float deltaTime)
	{
		String[] textures = { "balloon_blue.png", "balloon_blue2.png",
				"balloon_green.png", "balloon_pur.png", "balloon_yellow.png",
				"achieveimages" + File.separator + "Award002.png",
				"achieveimages" + File.separator + "Award0021.png",
				"achieveimages" + File.separator + "Award0022.png",
				"achieveimages" + File.separator + "Award0023.png",
				"achieveimages" + File.separator + "Award0024.png" };
		CCSprite balloon = null;
		// Indices from 5 up pick the award images and indices below 5 pick the plain balloons;
		// only bonus2Unlocked decides which range is used.
		if (layer.bonus2Unlocked)
		{
			balloon = CCSprite.sprite(textures[AppEngine.randomInt(5, 10)]);
		}
		else
		{
			balloon = CCSprite.sprite(textures[AppEngine.randomInt(0, 5)]);
		}
		balloon.setPosition(AppEngine
				.randomBelow((int) PaiPaiLayer.designWidth), 0f);
		// Scale runs from 0.75 to just under 1.0; for example, Math.random() of 0.5 gives 3.5 / 4
		// = 0.875.
		balloon.setScale((float) (3.0D + Math.random()) / 4.0F);
		// Rising designHeight plus half its own height takes the centred sprite clear of the top
		// edge before removeObject drops it.
		balloon.runAction(CCSequence.actions(CCMoveBy.action(5.0f,
				CGPoint.ccp(0.0f, PaiPaiLayer.designHeight
						+ balloon.getContentSize().height / 2.0f)), CCCallFuncN.action(layer, "removeObject")));

		layer.addChild(balloon);
	}
}
