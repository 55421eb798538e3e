/*
 * Declares a public class with no fields or methods.
 */
package cn.telsarel.paipai.command;

public class UrlsUtils {
}
