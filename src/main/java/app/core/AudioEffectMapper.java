/*
 * Holds two fixed tables that map mode names to integers, one for noise reduction and one for
 * sound effects, and finds a name from its number. findNameByValue picks a table from the type
 * string, parses the value as an int, and scans that table's entries for the first equal integer.
 * The getters return the same shared maps that the lookup reads.
 */
package app.core;

import kotlin.text.StringsKt;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

/**
 * Mapeador central para todos os modos de áudio
 */
public final class AudioEffectMapper {
    public static final AudioEffectMapper instance = new AudioEffectMapper();

    /**
     * Mapeamento de nomes descritivos para valores de redução de ruído.
     */
    public static final Map noiseReductionModes = MapsKt.mapOf(
            TuplesKt.to("NOISE_REDUCTION_CLOSE", 1),
            TuplesKt.to("NOISE_REDUCTION_TRANSPARENT", 2),
            TuplesKt.to("NOISE_REDUCTION_OPEN", 5),
            TuplesKt.to("NOISE_REDUCTION_WEAK", 3),
            TuplesKt.to("NOISE_REDUCTION_STRONG", 4),
            TuplesKt.to("NOISE_REDUCTION_NORMAL", 9)
    );

    /**
     * Mapeamento de nomes descritivos para valores de modos de efeito de som.
     */
    public static final Map soundEffectModes = MapsKt.mapOf(
            TuplesKt.to("SOUND_EFFECT_PURE_VOICE", 4),
            TuplesKt.to("SOUND_EFFECT_PURE_RAW", 5),
            TuplesKt.to("SOUND_EFFECT_BASS_PURE", 6),
            TuplesKt.to("SOUND_EFFECT_BASS_FAT", 7),
            TuplesKt.to("SOUND_EFFECT_LOW_SOUND_ENHANCE", 1),
            TuplesKt.to("SOUND_EFFECT_BALANCE", 2),
            TuplesKt.to("SOUND_EFFECT_BRIGHTNESS", 3)
    );

    public final String findNameByValue(String type, String value) {
        Intrinsics.checkNotNullParameter(type, "type");
        // Only "noise_reduction" and "sound_effect" select a table. Any other type returns null at
        // the next step.
        Map modes = Intrinsics.areEqual(type, "noise_reduction") ? noiseReductionModes :
                Intrinsics.areEqual(type, "sound_effect") ? soundEffectModes : null;
        if (modes == null) return null;
        for (Object obj : modes.entrySet()) {
            Map.Entry entry = (Map.Entry) obj;
            if (value != null) {
                // The value is parsed again for each entry. A null or non-numeric value such as
                // "abc" never matches, so the method returns null. For example,
                // ("noise_reduction", "5") returns NOISE_REDUCTION_OPEN.
                Integer parsed = StringsKt.toIntOrNull(value);
                // Within each table the integers are distinct, so at most one key can match.
                if (parsed != null && ((Number) entry.getValue()).intValue() == parsed.intValue())
                    return (String) entry.getKey();
            }
        }
        return null;
    }

    public final Map getNoiseReductionModes() {
        return noiseReductionModes;
    }

    public final Map getSoundEffectModes() {
        return soundEffectModes;
    }
}
