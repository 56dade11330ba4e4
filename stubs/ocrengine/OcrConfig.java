package ocrengine;

import com.baidu.paddle.fastdeploy.LitePowerMode;

/**
 * Stand-in for the offline OCR engine (FastDeploy / Paddle OCR wrapper, its engine configuration under the name the app imports). The stand-in engine loads no
 * models, so the settings are taken and not used.
 */
public class OcrConfig {

    public void setModelDir(String modelDir) {
    }

    public void setClsDir(String clsDir) {
    }

    public void setDetDir(String detDir) {
    }

    public void setRecDir(String recDir) {
    }

    public void setModelVersion(ConnectionBase modelVersion) {
    }

    public void setPrecisionLevel(PreferenceIdentity precisionLevel) {
    }

    public void setPowerMode(LitePowerMode powerMode) {
    }

    public void setUseDirectionCls(boolean useDirectionCls) {
    }

    public void setDetPrecision(EventDispatcher precision) {
    }

    public void setClsPrecision(EventDispatcher precision) {
    }

    public void setRecPrecision(EventDispatcher precision) {
    }
}
