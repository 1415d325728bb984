package app.core;

import java.util.Comparator;

/**
 * Fornece métodos utilitários para realizar comparações.
 */
public abstract class ComparisonHelper extends ComparisonsBase {
    /**
     * Compara dois valores comparáveis.
     *
     * @param a o primeiro valor
     * @param b o segundo valor
     */
    public static int compare(Comparable a, Comparable b) {
        return ComparableSupport.compareValues(a, b);
    }

    /**
     * Retorna um comparador de ordem natural.
     */
    public static Comparator naturalOrder() {
        return ComparableSupport.naturalOrder();
    }

    /**
     * @param a        o primeiro número inteiro
     * @param elements números inteiros adicionais para comparação
     */
    public static int max(int a, int... elements) {
        // The first parameter guarantees at least one value, so calling with no extra elements
        // still has something to compare.
        return IntComparisons.maxOf(a, elements);
    }
}
