// Stand-in for the tracking SDK's recorded event: its upload mode and kind (codes of UploadType
// and DataType); e() writes it as JSON.
package com.oplus.nearx.track.internal.record

import org.json.JSONObject

class TrackBean(
    @JvmField var upload_type: Int = 0,
    @JvmField var data_type: Int = 0
) {
    override fun toString(): String = "TrackBean(upload_type=$upload_type, data_type=$data_type)"

    companion object {
        @JvmStatic
        fun e(bean: TrackBean): JSONObject =
            JSONObject().put("upload_type", bean.upload_type).put("data_type", bean.data_type)
    }
}
