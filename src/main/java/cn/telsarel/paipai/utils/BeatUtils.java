/*
 * Declares an empty public class with no fields or methods.
 */
package cn.telsarel.paipai.utils;

public class BeatUtils
{
}
