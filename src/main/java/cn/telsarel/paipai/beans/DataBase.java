/*
 * Abstract base type with no members, extended by the feedback request beans.
 */
package cn.telsarel.paipai.beans;

public abstract class DataBase {

}
