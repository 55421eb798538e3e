/*
 * Declares three queries for implementers: completion state, a description string and a point
 * count.
 */
package cn.telsarel.paipai.engine.achievement;

public interface IAchieve {
	boolean isCompleted();

	String getDescription();

    int getPoint();
}
