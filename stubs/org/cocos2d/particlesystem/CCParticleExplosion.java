// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.particlesystem;

/** A short burst: all particles are emitted within 0.1 s and spread in every direction. */
public class CCParticleExplosion extends CCQuadParticleSystem {
	private CCParticleExplosion(int totalParticles) {
		super(totalParticles);
		duration = 0.1f;
		emissionRate = totalParticles / duration;
		angle = 90;
		angleVar = 360;
		setSpeed(70);
		setSpeedVar(40);
		setLife(5);
		setLifeVar(2);
		setStartSize(15);
		setStartSizeVar(10);
		setEndSize(-1);
	}

	public static CCParticleExplosion node(int totalParticles) {
		return new CCParticleExplosion(totalParticles);
	}
}
