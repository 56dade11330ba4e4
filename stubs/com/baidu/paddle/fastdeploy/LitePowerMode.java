package com.baidu.paddle.fastdeploy;

/** Stand-in for the offline OCR engine (FastDeploy / Paddle OCR wrapper, com.baidu.paddle.fastdeploy): power modes. */
public enum LitePowerMode {
    LITE_POWER_FULL
}
