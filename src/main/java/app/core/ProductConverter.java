/*
 * Derives a type name and a product id string from a device model. Both fall back to an empty
 * string when the model lacks the data.
 */
package app.core;

import com.oplus.mydevices.domain.entities.compat.DeviceModel;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import com.oplus.mydevices.domain.entities.device.DeviceType;

import java.util.List;

public final class ProductConverter implements KoinComponent {
    public static final ProductConverter INSTANCE = new ProductConverter();

    public final String getDeviceTypeName(DeviceModel deviceModel) {
        Intrinsics.checkNotNullParameter(deviceModel, "deviceModel");
        String typeName;
        DeviceType type = deviceModel.getType();
        // Yields "" when the model has no type or its type has no name.
        return (type == null || (typeName = type.getTypeName()) == null) ? "" : typeName;
    }

    public final String getProductId(DeviceModel deviceModel) {
        List list;
        Intrinsics.checkNotNullParameter(deviceModel, "deviceModel");
        String modelId = deviceModel.getModelId();
        String modelPrefix = null;
        // The product id is the part of modelId before the first "&". For example, "abc&1" gives
        // "abc", and an id without "&" is kept whole.
        if (modelId != null && (list = StringsKt.split(modelId, new String[]{"&"}, false, 0)) != null) {
            modelPrefix = (String) list.get(0);
        }
        String productId = modelPrefix == null ? "" : modelPrefix;
        // Car devices always get the fixed id "CarLink", whatever their model id holds.
        if (deviceModel.getType() == DeviceType.CAR) {
            productId = "CarLink";
        }
        // The log shows the prefix from before the car override next to the id actually returned.
        Logger2.forest.log("ProductConverter", "getProductId modelId=" + modelPrefix + ",pid=" + productId);
        return productId;
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
