/*
 * One row of the language filter: code, display title and checked state, which stays false unless
 * the three-argument constructor sets it.
 */
package app.login;

public final class LanguageItem {
    public String languageCode;
    public String title;
    public boolean selected;
    public LanguageItem(String langCode, String langTitle){
        this.languageCode = langCode;
        this.title = langTitle;
    }
    public LanguageItem(String langCode, String langTitle, boolean isSelected){
        this(langCode, langTitle);
        this.selected = isSelected;
    }
}
