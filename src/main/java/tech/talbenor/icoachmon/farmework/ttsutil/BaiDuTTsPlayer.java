/*
 * Speaks text through the device's TextToSpeech engine. The constructor starts the engine, which
 * reports back asynchronously through onInit: on success it sets the language to Chinese, and
 * otherwise it logs the status.
 */
package tech.talbenor.icoachmon.farmework.ttsutil;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import tech.talbenor.icoachmon.farmework.utils.MyUtils;

/**
 * 语音播报：使用设备自带的 TextToSpeech 引擎
 */
public class BaiDuTTsPlayer {
    private TextToSpeech textToSpeech;

    public BaiDuTTsPlayer(Context context) {
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    textToSpeech.setLanguage(Locale.CHINA);
                } else {
                    MyUtils.print("语音引擎初始化失败：" + status);
                }
            }
        });
    }

    public void speak(String text) {
        // QUEUE_ADD appends to speech already playing instead of cutting it off, so messages that
        // come in quick succession are all heard.
        textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, "icoachmon");
    }
}
