/*
 * Declares two empty nested classes, REQ and RSP, under one outer class.
 */
package cn.telsarel.paipai.net;

public class HttpHeader {
    public static final class REQ {
    }

    public static final class RSP {
    }
}
