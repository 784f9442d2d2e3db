/* Stand-in for the offline map SDK (com.skobbler.ngx): voice advice settings, only kept. */
package com.skobbler.ngx.navigation;

/**
 * Each enum has one constant here; the SDK's also offer other languages and text-to-speech.
 */
public class SKAdvisorSettings {

    public enum SKAdvisorLanguage {
        LANGUAGE_EN
    }

    public enum SKAdvisorType {
        AUDIO_FILES
    }

    private String advisorConfigPath;
    private String resourcePath;
    private SKAdvisorLanguage language;
    private String advisorVoice;
    private SKAdvisorType advisorType;

    public void setAdvisorConfigPath(String advisorConfigPath) {
        this.advisorConfigPath = advisorConfigPath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public void setLanguage(SKAdvisorLanguage language) {
        this.language = language;
    }

    public void setAdvisorVoice(String advisorVoice) {
        this.advisorVoice = advisorVoice;
    }

    public void setAdvisorType(SKAdvisorType advisorType) {
        this.advisorType = advisorType;
    }
}
