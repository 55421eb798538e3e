/*
 * Per-frame check of whether the last touch lies over the sun sprite inside the rainbow ball. A
 * hit adds 510 to pendingScore, shows the selected texture and may play a sound; a miss restores
 * the plain texture.
 */
package cn.telsarel.paipai.layers;

import cn.telsarel.paipai.utils.Logger;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.util.CGPointUtil;

class RainbowBallUpdater implements UpdateCallback {
    final PaiPaiLayer layer;

    RainbowBallUpdater(PaiPaiLayer layer) {
        this.layer = layer;
    }

    public void update(float deltaTime) {
        float sunX = layer.rainbowSun.getPosition().x;
        float sunY = layer.rainbowSun.getPosition().y;
        Logger.log("test3", (new StringBuilder("position:")).append(layer.rainbowSun.getPosition()).append("  anchorpositon:").append(layer.rainbowSun.getAnchorPointInPixels()).toString());
        // The sun's position is in the ball's node space, so it is converted with the ball's
        // transform before it is compared with the touch.
        CGPoint sunPoint = layer.rainbowBall.convertToWorldSpace(sunX, sunY);
        // convertToGL flips the screen y axis so both points are in one space.
        CGPoint touch = CCDirector.sharedDirector().convertToGL(layer.touchPoint);
        Logger.log("test2", (new StringBuilder("rainbow_sun:")).append(layer.rainbowSun.getPosition()).append("  rainbow_ball.rect:").append(layer.rainbowBall.getContentSize()).toString());
        Logger.log("test", (new StringBuilder("=====================GL (x:")).append(sunPoint.x).append(" ,y:").append(sunPoint.y).append(")  screen: (").append(touch.x).append(" ,").append(touch.y).append(")").toString());
        float distance = CGPointUtil.distance(touch.x, touch.y, sunPoint.x, sunPoint.y);
        Logger.log("test", (new StringBuilder("-----------------------distance:")).append(distance).toString());
        // Example: a sun 60 wide gives a limit of 40, so a touch 39 away counts as a hit.
        if (distance < (layer.rainbowSun.getContentSize().width * 2F) / 3F) {
            Logger.log("test", "+++++++++++++++++++++++++510");
            // The 510 is added on every update call while the touch stays in range, not once per
            // touch.
            layer.pendingScore = (510 + layer.pendingScore);
            layer.rainbowBall.setTexture(CCTextureCache.sharedTextureCache().addImage("rainbow_ball_sel.png"));
            int soundId = layer.ballResId(layer.pendingScore);
            // rainbowSoundId holds the last effect played, so a sound is only started when
            // ballResId returns a different one.
            if (layer.rainbowSoundId != soundId) {
                layer.rainbowSoundId = soundId;
                SoundEngine.sharedEngine().playEffect(CCDirector.theApp, soundId);
            }
        } else {
            layer.rainbowBall.setTexture(CCTextureCache.sharedTextureCache().addImage("rainbow_ball.png"));
        }
    }
}
