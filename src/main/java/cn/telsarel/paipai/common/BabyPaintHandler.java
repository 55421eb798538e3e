/*
 * Declares a public class with no fields or methods.
 */
package cn.telsarel.paipai.common;

public class BabyPaintHandler {
}
