// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.types;

/** A GL blend function pair; the stand-in draws nothing, so it only travels as a value. */
public class ccBlendFunc {
}
