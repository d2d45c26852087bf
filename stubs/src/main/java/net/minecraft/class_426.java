// Stand-in for Minecraft's LanguageOptionsScreen (net.minecraft.client.gui.screen.option.LanguageOptionsScreen), intermediary class_426.
// A language is chosen with selectLanguage; Done (a button) applies it and returns to the parent.
package net.minecraft;

public class class_426 extends class_4667 {
    private final class_1076 languageManager;
    private String selected;

    public class_426(class_437 parent, class_1076 languageManager) {
        super(parent, class_2561.method_43470("Language"));
        this.languageManager = languageManager;
        this.selected = languageManager.method_4669();
    }

    public void selectLanguage(String code) {
        this.selected = code;
    }

    @Override
    protected void method_25426() {
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Done"), button -> this.method_52184())
                .method_46434(this.field_22789 / 2 - 75, this.field_22790 - 29, 150, 20).method_46431());
    }

    void method_52184() {
        this.languageManager.setLanguage(this.selected);
        this.method_25419();
    }
}
