package com.talrivan.action.interfaces;

/**
 * Description: 录音完成后发送语音
 */
public interface VoiceSend {

    /**
     * @param filePath 录音文件
     * @param seconds  录音时长(秒)
     */
    void sendVoiceMessage(String filePath, int seconds);
}
