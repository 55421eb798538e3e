/*
 * An interface that declares no methods.
 */
package cn.telsarel.paipai.db;

public interface DataChangedListener {
}
