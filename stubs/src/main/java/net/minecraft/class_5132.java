// Stand-in for Minecraft's DefaultAttributeContainer (net.minecraft.entity.attribute.DefaultAttributeContainer), intermediary class_5132.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_5132 {
    private final Map<class_6880<class_1320>, Double> baseValues;

    private class_5132(Map<class_6880<class_1320>, Double> baseValues) {
        this.baseValues = Map.copyOf(baseValues);
    }

    /** The base value given for the attribute, else the attribute's own default. */
    public double getBaseValue(class_6880<class_1320> attribute) {
        // An attribute with no given base value falls back to its default here, while Minecraft's
        // DefaultAttributeContainer throws for an attribute it does not hold.
        Double value = baseValues.get(attribute);
        return value != null ? value : attribute.comp_349().getDefaultValue();
    }

    /** DefaultAttributeContainer.Builder. */
    public static class class_5133 {
        private final Map<class_6880<class_1320>, Double> baseValues = new LinkedHashMap<>();

        public class_5133 method_26868(class_6880<class_1320> attribute, double baseValue) {
            baseValues.put(attribute, baseValue);
            return this;
        }

        /** build() */
        public class_5132 method_26866() {
            return new class_5132(baseValues);
        }
    }
}
