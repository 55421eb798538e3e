/*
 * Sets up a cocos2d gravity-mode quad particle system as a short burst from the screen centre.
 * Particles use the fire.png texture, move outward at speed 500 ± 100, stay white at a constant
 * size and live about 0.2 seconds. All settings are fixed in the constructor, and create builds an
 * instance with a chosen particle count.
 */
package cn.telsarel.paipai.particles;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.particlesystem.CCQuadParticleSystem;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccBlendFunc;

public class MyExploreParticle extends CCQuadParticleSystem{
	
	
	protected MyExploreParticle () {
		this(250);
	}
	protected MyExploreParticle(int numParticles) {
		super(numParticles);	
		setEmitterMode(kCCParticleModeGravity);
		
		
		setGravity(CGPoint.ccp(0,0));//重力默认为0
		
		// Speed of particles
		setSpeed(500);//粒子向外运动的速度，为正值向远离，为负值向中心收缩
		setSpeedVar(100);
		
		// Size, in pixels
		setStartSize(60.0f);
		setStartSizeVar(10.0f);
		// In cocos2d, an end size of -1 means each particle keeps its start size.
		setEndSize(-1.0f);
		
		// Emits per second
		emissionRate =totalParticles/duration;//粒子总数量/发射器持续时间
		
		// Color of particles
		startColor.r = 255;
		startColor.g = 255;
		startColor.b = 255;
		startColor.a = 1.0f;
		startColorVar.r = 0;
		startColorVar.g = 0;
		startColorVar.b = 0;
		startColorVar.a = 0;
		endColor.r = 255;
		endColor.g = 255;
		endColor.b = 255;
		endColor.a = 1.0f;
		endColorVar.r = 0;
		endColorVar.g = 0;
		endColorVar.b = 0;
		endColorVar.a = 0;
		
		// Particle Texture
		texture = CCTextureCache.sharedTextureCache().addImage("fire.png");
		// additive
		blendAdditive = false;
		
		radialAccel = 0;
		radialAccelVar = 0;
		tangentialAccel = 0;
		tangentialAccelVar = 0;
		angle = 90;
		// A 360-degree spread around the 90-degree base angle sends particles in all directions,
		// which gives the burst its round shape.
		angleVar = 360;
		
		CGSize screenSize = CCDirector.sharedDirector().winSize();//获取屏幕中心为发射器位置，默认发射器在左下角
		setPosition(CGPoint.ccp(screenSize.width / 2, screenSize.height / 2));
				
		posVar = CGPoint.zero();
		
		// life of particles
		life = 0.2f;
		lifeVar = 0.1f;
	}
	public static MyExploreParticle create(int numParticles)
	{
		return new MyExploreParticle(numParticles);
	}
	@Override
	public ccBlendFunc getBlendFunc() {		
		return null;
	}
	@Override
	public void setBlendFunc(ccBlendFunc blendFunc) {
		
		
	}
	
}
