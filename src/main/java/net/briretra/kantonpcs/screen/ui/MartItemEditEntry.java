/*
 * One editable row in a list of mart items, holding three textured text fields for an item id, a
 * price and a description. The constructor creates the fields at 0,0, and each render moves them
 * into fixed columns relative to the row's x and y before drawing them. Their positions are
 * therefore valid only after the row has been rendered. Both child lists return the same three
 * fields in id, price, description order for focus, input and narration. Getters read the fields'
 * current text, and getPrice parses the price to an int.
 */
package net.briretra.kantonpcs.screen.ui;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4265;
import net.minecraft.class_6379;

@Environment(EnvType.CLIENT)
public class MartItemEditEntry extends class_4265.class_4266<MartItemEditEntry> {

    /**
     * Static and mutable: one assignment shifts the columns of every row at its next render.
     */
    public static int COLUMNS_X_OFFSET = 0; // deslocamento horizontal global

    // Ajuste vertical fino: positivo desce, negativo sobe.
    private static final int CONTENT_TOP_OFFSET = 2;

    // Campos de texto
    private final TexturedTextFieldWidget idField;
    private final TexturedTextFieldWidget priceField;
    private final TexturedTextFieldWidget descField;

    public MartItemEditEntry(String id, String priceText, String desc) {
        this.idField = new TexturedTextFieldWidget(
                class_310.method_1551().field_1772, 0, 0, 180, 18,
                class_2561.method_43470("id"));
        // The id accepts up to 2048 characters; the description below is capped at 64.
        this.idField.method_1880(2048);
        this.idField.method_1852(id == null ? "" : id);
        this.idField.setPlaceholderYOffset(-1);

        this.priceField = new TexturedTextFieldWidget(
                class_310.method_1551().field_1772, 0, 0, 44, 18,
                class_2561.method_43470("price"));
        this.priceField.method_1880(2048);
        String pt = (priceText == null ? "" : priceText);
        // Null, empty or whitespace-only price text becomes "0", so the price field never starts
        // empty.
        if (pt.trim().isEmpty()) pt = "0";
        this.priceField.method_1852(pt);
        this.priceField.setSelectAllOnFocusIfDefaultZero(true);
        this.priceField.setPlaceholderYOffset(-1);

        this.descField = new TexturedTextFieldWidget(
                class_310.method_1551().field_1772, 0, 0, 86, 18,
                class_2561.method_43470("desc"));
        this.descField.method_1880(64);
        this.descField.method_1852(desc == null ? "" : desc);
        this.descField.setPlaceholderYOffset(-1);
    }

    @Override
    public void method_25343(class_332 context, int index, int y, int x, int width, int height, int mouseX, int mouseY, boolean hovered, float delta) {
        int baseY = y + CONTENT_TOP_OFFSET;

        int idX    = x + 18  + COLUMNS_X_OFFSET;
        int priceX = x + 208 + COLUMNS_X_OFFSET;
        // Columns: id spans 18..198, price 208..252 and desc 264..350, leaving 10 px and 12 px
        // gaps between them.
        int descX  = x + 264 + COLUMNS_X_OFFSET;

        // Position and width are set again each frame because the row's x and y arrive fresh with
        // every render call.
        idField.method_46421(idX);   idField.method_46419(baseY);   idField.method_25358(180); idField.method_25394(context, mouseX, mouseY, delta);
        priceField.method_46421(priceX); priceField.method_46419(baseY); priceField.method_25358(44);  priceField.method_25394(context, mouseX, mouseY, delta);
        descField.method_46421(descX);  descField.method_46419(baseY);  descField.method_25358(86);  descField.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25395(class_364 focused) {
        super.method_25395(focused);
        // When the row loses focus, all three fields are unfocused so no caret stays active in a
        // row the list has left.
        if (focused == null) {
            idField.method_25365(false);
            priceField.method_25365(false);
            descField.method_25365(false);
        }
    }

    public String getItemId() { return idField.method_1882(); }

    /** retorna o campo de preço "cru" (como digitado) */
    public String getPriceText() { return priceField.method_1882(); }

    /** converte preço para int, com fallback 0 */
    public int getPrice() {
        try {
            String t = priceField.method_1882().trim();
            // Surrounding spaces are trimmed. Any parse failure, such as empty text, letters or a
            // value past int range like 3000000000, yields 0.
            return Integer.parseInt(t);
        } catch (Exception ignored) { return 0; }
    }

    public String getDescription() { return descField.method_1882(); }

    @Override
    public List<? extends class_6379> method_37025() {
        // A new list is built on each call, holding the three fields in tab order.
        List<class_6379> all = new ArrayList<>();
        all.add(idField);
        all.add(priceField);
        all.add(descField);
        return all;
    }

    @Override
    public List<? extends class_364> method_25396() {
        List<class_364> all = new ArrayList<>();
        all.add(idField);
        all.add(priceField);
        all.add(descField);
        return all;
    }
}
