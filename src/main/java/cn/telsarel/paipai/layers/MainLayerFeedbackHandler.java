/*
 * Implements IFeedback by hiding the main layer's feedback layer when submit is called.
 */
package cn.telsarel.paipai.layers;

class MainLayerFeedbackHandler implements IFeedback {

    final MainLayer layer;

    MainLayerFeedbackHandler(MainLayer layer) {
        this.layer = layer;
    }

    @Override
    public void submit() {
        layer.hideFeedbackLayer();
    }
}
