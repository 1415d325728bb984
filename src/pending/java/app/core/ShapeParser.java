/*
 * Reads one gradient fill shape from a Lottie JSON object into a GradientFillModel. The caller
 * must already be positioned inside that object, because parseShape loops over its names without
 * calling beginObject or endObject for it. It does open and close the nested "g" object itself.
 * Fields may come in any order, a repeated key overwrites the earlier value, and unknown keys are
 * skipped.
 */
package app.core;

import android.graphics.Path;

import com.airbnb.lottie.model.content.GradientType;
import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.EOFException;
import java.util.Collections;

public abstract class ShapeParser {

    /**
     * The order of these names fixes the index that selectName returns, so it must match the case
     * numbers in parseShape; for example, "r" sits at position 6 and reaches case 6.
     */
    public static final JsonReader.Options SHAPE_KEYS = JsonReader.Options.of("nm", "g", "o", "t", "s", "e", "r", "hd");

    /**
     * Indexes 0 and 1 match the inner switch cases for the point count and the color data.
     */
    public static final JsonReader.Options PATH_KEYS = JsonReader.Options.of("p", "k");

    public static GradientFillModel parseShape(JsonReader reader, AnimationComposition composition)
            throws EOFException {
        ShapeKeyframeAnimation color = null;// 渐变颜色
        IntegerAnimation opacity = null;// 图形透明度
        PointAnimation startPoint = null;// 渐变开始点
        PointAnimation endPoint = null;// 渐变结束点
        String name = null;// 图形名称
        boolean hidden = false;// 是否隐藏
        GradientType gradientType = null;// 渐变类型
        Path.FillType fillType = Path.FillType.WINDING;// 填充类型
        while (reader.hasNext()) {
            switch (reader.selectName(SHAPE_KEYS)) {
                case 0:/* nm: 图形名称 */
                    name = reader.nextString();
                    break;
                case 1:/* g: 渐变数据 */
                    reader.beginObject();
                    // Color parsing receives the point count read so far, so if "k" comes before
                    // "p" it gets -1.
                    int points = -1;
                    while (reader.hasNext()) {
                        switch (reader.selectName(PATH_KEYS)) {
                            case 0:// 渐变的点数
                                points = reader.nextInt();
                                break;
                            case 1:// 渐变的颜色分布数据
                                color = ValueParser.parseGradientColor(reader, composition, points);
                                break;
                            default:
                                reader.skipName();
                                reader.skipValue();
                        }
                    }
                    reader.endObject();
                    break;
                case 2:  /* o: 图形透明度 */
                    opacity = ValueParser.parseInteger(reader, composition);
                    break;
                case 3: /* t: 渐变类型:1-线性渐变；其他-圆形渐变 */
                    // Any value other than 1, such as 2, selects RADIAL; if the key is absent the
                    // type stays null.
                    gradientType = reader.nextInt() == 1 ? GradientType.LINEAR : GradientType.RADIAL;
                    break;
                case 4:/* s: 渐变开始点 */
                    startPoint = ValueParser.parsePoint(reader, composition);
                    break;
                case 5: /* e: 渐变结束点 */
                    endPoint = ValueParser.parsePoint(reader, composition);
                    break;
                case 6:/* r：填充规则
                        * 1: WINDING
                        * 其他: EVEN_ODD
                        * */
                    fillType = reader.nextInt() == 1 ? Path.FillType.WINDING : Path.FillType.EVEN_ODD;
                    break;
                case 7: /* hd: 是否隐藏 */
                    hidden = reader.nextBoolean();
                    break;
                // selectName does not consume a name it fails to match, so both the name and its
                // value are skipped here.
                default:
                    reader.skipName();
                    reader.skipValue();
            }
        }

        // 未给出透明度时默认为 100
        if (opacity == null) {
            opacity = new IntegerAnimation(Collections.singletonList(new ValueKeyframe(100)));
        }

        // The points, color and gradient type can still be null at this point; only opacity has
        // been given a fallback.
        return new GradientFillModel(name, gradientType, fillType, color, opacity, startPoint, endPoint,
                null, null, hidden);
    }
}
