// Stand-in for the Microblink barcode SDK: makes a quad overlay and adds it to a camera view.
package com.microblink.view.viewfinder.quadview;

import com.microblink.view.recognition.RecognizerView;

public final class QuadViewManagerFactory {
    private QuadViewManagerFactory() {
    }

    public static QuadViewManager createQuadViewFromPreset(RecognizerView recognizerView, QuadViewPreset preset) {
        QuadViewManager manager = new QuadViewManager(recognizerView.getContext(), preset);
        recognizerView.addChildView(manager.view, false);
        return manager;
    }
}
