/*
 * Turns each incoming amplitude value into one of four levels and writes it as the first layer's
 * dBm and amplitude for the visualization renderer. stop halts rendering and ignores any error.
 */
package com.quavovik.notepad.manager.audio;

import com.cleveroad.audiovisualization.DbmHandler;

public class VisualizerHandler extends DbmHandler<Float>{
    @Override
    protected void onDataReceivedImpl(Float x, int layersCount, float[] dBmArray, float[] ampsArray) {
        // Map the amplitude to a few discrete levels
        float temp = x/100;
        // For example, x = 65 gives 0.65, which falls in the (0.6, 0.7] band, so the layer is
        // drawn at 0.6.
        if (temp <= 0.5){
            temp = 0;
        }else if (temp > 0.5 && temp <= 0.6){
            temp = 0.2f;
        }else if (temp > 0.6 && temp <= 0.7){
            temp = 0.6f;
        }else if (temp > 0.7){
            temp = 1.0f;
        }
        try {
            dBmArray[0] = temp;
            ampsArray[0] = temp;

        } catch (Exception e) {
            // Do nothing
        }
    }

    public void stop(){
        try {
            calmDownAndStopRendering();
        } catch (Exception e) {
            // Do nothing
        }
    }
}
