package app.core;

import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;

/**
 * Fornece métodos utilitários para realizar comparações.
 */
public abstract class ComparisonHelper {
    /**
     * Compara dois valores comparáveis.
     *
     * @param a o primeiro valor
     * @param b o segundo valor
     */
    public static int compare(Comparable a, Comparable b) {
        return ComparisonsKt.compareValues(a, b);
    }

    /**
     * Retorna um comparador de ordem natural.
     */
    public static Comparator naturalOrder() {
        return ComparisonsKt.naturalOrder();
    }

    /**
     * @param a        o primeiro número inteiro
     * @param elements números inteiros adicionais para comparação
     */
    public static int max(int a, int... elements) {
        // The first parameter guarantees at least one value, so calling with no extra elements
        // still has something to compare.
        return ComparisonsKt.maxOf(a, elements);
    }
}
