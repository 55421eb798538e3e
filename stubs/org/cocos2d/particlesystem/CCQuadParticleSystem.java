// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.particlesystem;

import java.util.Random;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccBlendFunc;
import org.cocos2d.types.ccColor4F;

/**
 * Particle emitter without drawing: while on stage it emits emissionRate particles a second for
 * duration seconds (-1: endlessly), each living life +- lifeVar seconds, up to totalParticles.
 * It stays in place when done, so resetSystem() can replay it.
 */
public class CCQuadParticleSystem extends CCNode {
	public static final int kCCParticleModeGravity = 0;

	protected int totalParticles;
	protected float duration = 0.1f, emissionRate, life = 1, lifeVar, angle, angleVar, radialAccel, radialAccelVar,
			tangentialAccel, tangentialAccelVar;
	protected ccColor4F startColor = new ccColor4F(255, 255, 255, 1), startColorVar = new ccColor4F(0, 0, 0, 0),
			endColor = new ccColor4F(255, 255, 255, 1), endColorVar = new ccColor4F(0, 0, 0, 0);
	protected CCTexture2D texture;
	protected boolean blendAdditive;
	protected CGPoint posVar = CGPoint.zero();

	/**
	 * Emitter mode, gravity, speed and sizes are only stored and never read, unlike cocos2d, which
	 * uses them each frame to move, size and colour the particles it draws.
	 */
	private int emitterMode;
	private CGPoint gravity = CGPoint.zero();
	private float speed, speedVar, startSize, startSizeVar, endSize;
	private CGRect textureRect;
	private ccBlendFunc blendFunc;
	private boolean active = true;
	private float elapsed, emitCounter;
	private final float[] lives;
	private int particleCount;
	private final Random random = new Random();
	private final UpdateCallback ticker = new UpdateCallback() {
		public void update(float dt) {
			step(dt);
		}
	};

	protected CCQuadParticleSystem(int totalParticles) {
		this.totalParticles = totalParticles;
		lives = new float[totalParticles];
		emissionRate = totalParticles / duration;
	}

	/**
	 * Each particle here is only a remaining lifetime that is counted down, where cocos2d also
	 * updates the particle's position, colour and size.
	 */
	private void step(float dt) {
		for (int i = 0; i < particleCount;)
			if ((lives[i] -= dt) <= 0)
				lives[i] = lives[--particleCount];
			else
				i++;
		if (!active)
			return;
		emitCounter += dt;
		float rate = 1 / emissionRate;
		while (particleCount < Math.min(totalParticles, lives.length) && emitCounter > rate) {
			lives[particleCount++] = Math.max(0, life + lifeVar * (random.nextFloat() * 2 - 1));
			emitCounter -= rate;
		}
		elapsed += dt;
		if (duration != -1 && elapsed > duration)
			stopSystem();
	}

	public void onEnter() {
		super.onEnter();
		schedule(ticker);
	}

	public void onExit() {
		unschedule(ticker);
		super.onExit();
	}

	public void setEmitterMode(int mode) {
		emitterMode = mode;
	}

	public void setGravity(CGPoint g) {
		gravity = CGPoint.ccp(g.x, g.y);
	}

	public void setSpeed(float s) {
		speed = s;
	}

	public void setSpeedVar(float s) {
		speedVar = s;
	}

	public void setStartSize(float s) {
		startSize = s;
	}

	public void setStartSizeVar(float s) {
		startSizeVar = s;
	}

	/** -1: the particle keeps its start size. */
	public void setEndSize(float s) {
		endSize = s;
	}

	public void setLife(float l) {
		life = l;
	}

	public void setLifeVar(float l) {
		lifeVar = l;
	}

	public void setStartColor(ccColor4F c) {
		startColor = new ccColor4F(c.r, c.g, c.b, c.a);
	}

	public void setStartColorVar(ccColor4F c) {
		startColorVar = new ccColor4F(c.r, c.g, c.b, c.a);
	}

	public void setEndColor(ccColor4F c) {
		endColor = new ccColor4F(c.r, c.g, c.b, c.a);
	}

	public void setEndColorVar(ccColor4F c) {
		endColorVar = new ccColor4F(c.r, c.g, c.b, c.a);
	}

	public void setTexture(CCTexture2D tex, CGRect rect) {
		texture = tex;
		textureRect = CGRect.make(rect.origin.x, rect.origin.y, rect.size.width, rect.size.height);
	}

	public void resetSystem() {
		active = true;
		elapsed = 0;
		emitCounter = 0;
		particleCount = 0;
	}

	public void stopSystem() {
		active = false;
		elapsed = duration;
		emitCounter = 0;
	}

	public ccBlendFunc getBlendFunc() {
		return blendFunc;
	}

	public void setBlendFunc(ccBlendFunc blendFunc) {
		this.blendFunc = blendFunc;
	}
}
