// Stand-in for Minecraft's LanguageManager (net.minecraft.client.resource.language.LanguageManager), intermediary class_1076.
package net.minecraft;

public class class_1076 {
    private String language = "en_us";

    public String method_4669() {
        return this.language;
    }

    public void setLanguage(String code) {
        this.language = code;
    }
}
