/*
 * Holds the views of one device row in a RecyclerView list and fills them from a Device. The
 * constructor looks up the name, icon, add button and divider views once. bind then sets the text
 * and icon, installs a click listener on the add button and shows the divider on every row except
 * the last. A click calls onAddClick, which compares the size of the view model's current
 * selection with its maximum. It then either shows a short toast with a limit message or asks the
 * view model to select the device.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.heytap.mydevices.common.BaseApplication;
import com.heytap.mydevices.common.utils.ToastUtils;
import com.oplus.mydevices.quickapp.devicepreview.DevicePreviewViewModel;

import java.util.List;

public final class DevicePreviewViewHolder extends RecyclerView.ViewHolder {
    public final ImageView addButton;
    public final View divider;
    public final ImageView deviceIcon;
    public final TextView deviceName;
    public final DevicePreviewViewModel viewModel;

    public DevicePreviewViewHolder(View itemView, DevicePreviewViewModel viewModel) {
        super(itemView);
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        this.viewModel = viewModel;
        this.deviceName = (TextView) itemView.findViewById(ViewIds.device_name);
        this.deviceIcon = (ImageView) itemView.findViewById(ViewIds.device_icon);
        this.addButton = (ImageView) itemView.findViewById(ViewIds.add_button);
        View dividerView = itemView.findViewById(ViewIds.divider);
        // Only the divider lookup is null-checked, so a layout missing it fails here at
        // construction.
        Intrinsics.checkNotNullExpressionValue(dividerView, "findViewById(...)");
        this.divider = dividerView;
    }

    public final void bind(final Device deviceInfo, boolean isLast) {
        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        this.deviceName.setText(deviceInfo.getDeviceName());
        this.deviceIcon.setImageResource(DeviceIcons.getDeviceIconRes(deviceInfo));
        // Rows are recycled, so each bind replaces the listener so that it captures the device now
        // shown.
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                DevicePreviewViewHolder.onAddClick(DevicePreviewViewHolder.this, deviceInfo, view);
            }
        });
        // 0 and 8 are View.VISIBLE and View.GONE, so the last row drops its divider.
        this.divider.setVisibility(!isLast ? 0 : 8);
    }

    /**
     * The listener passes the holder in explicitly, which lets this static method reach the shared
     * view model.
     */
    public static final void onAddClick(DevicePreviewViewHolder holder, Device deviceInfo, View it) {
        Intrinsics.checkNotNullParameter(holder, "this$0");
        Intrinsics.checkNotNullParameter(deviceInfo, "$deviceInfo");
        List list = (List) holder.viewModel.getSelectedDevices().getValue();
        // A null selection counts as empty; with a maximum of 3 and 3 devices already selected,
        // the toast is shown and nothing is added.
        if ((list != null ? list.size() : 0) >= holder.viewModel.getMaxSelectCount()) {
            String string = BaseApplication.INSTANCE.getContext().getResources().getString(StringRes.selection_limit_reached);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            ToastUtils.showShortToast(string);
        } else {
            holder.viewModel.selectDevice(deviceInfo, true);
        }
    }
}
