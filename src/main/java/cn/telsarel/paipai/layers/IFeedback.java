/*
 * Callback passed to the feedback panel's back and submit handlers.
 */
package cn.telsarel.paipai.layers;

public interface IFeedback {
void submit();
}
