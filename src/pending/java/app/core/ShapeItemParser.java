package app.core;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

/**
 * Classe responsável por analisar e converter dados de JSON em objetos da classe LayerConfig.
 * Lê o nome, dois valores animáveis e dois booleanos de configuração,
 * e os organiza em um objeto LayerConfig.
 */
public abstract class ShapeItemParser {
    /**
     * The order matters: selectName returns the index in this list, and the switch cases in
     * parseShapeItem rely on it.
     */
    public static JsonReader.Options propertyNames = JsonReader.Options.of("nm", "p", "s", "hd", "d");

    /**
     * Analisa um objeto JSON para extrair as configurações de uma camada de forma.
     *
     * @param reader o leitor de JSON que contém os dados.
     * @param ctx o contexto usado no processamento das configurações.
     * @param version valor que define o estado inicial da flag (verdadeira quando igual a 3).
     * @return um objeto LayerConfig com as configurações extraídas.
     * @throws EOFException se o leitor chegar ao fim do conteúdo inesperadamente.
     */
    public static LayerConfig parseShapeItem(JsonReader reader, ParseContext ctx, int version) throws IOException {
        // This is the default from the caller's version. A "d" field in the JSON overrides it, and
        // the last value read wins.
        boolean isNewVersion = version == 3;
        String layerName = null;
        TransformValue transform = null;
        boolean isHidden = false;

        StrokeValue stroke = null;

        while (reader.p()) {
            switch (reader.selectName(propertyNames)) {
                case 0 -> layerName = reader.U();
                case 1 -> transform = TransformParser.parseTransform(reader, ctx);
                case 2 -> stroke = StrokeParser.parseStroke(reader, ctx);
                case 3 -> isHidden = reader.u();
                case 4 -> isNewVersion = reader.I() == 3;
                // Any name not in propertyNames lands here.
                default -> {
                    reader.h0();
                    reader.j0();
                }
            }
        }

        // Fields absent from the JSON reach LayerConfig as a null name, transform and stroke, and
        // a false hidden flag.
        return new LayerConfig(
                layerName,
                transform,
                stroke,
                isNewVersion,
                isHidden
        );
    }
}
