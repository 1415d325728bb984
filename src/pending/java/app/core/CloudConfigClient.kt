package app.core

import com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigRequest
import com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigResponse
import com.oplus.nearx.cloudconfig.bean.SystemCondition
import com.oplus.nearx.net.ICloudHttpClient
import java.io.IOException
import java.util.concurrent.TimeoutException

internal class CloudConfigClient(private val httpClient: ICloudHttpClient, private val logger: CloudLog, private val productId: String, private val matchConditions: CustomParams) {
	private fun logDebug(msg: Any?, tag: String = "Request") {
		logger.debug(tag, msg.toString())
	}

	internal fun logInfo(msg: Any?, tag: String = "Request") {
		logger.info(tag, msg.toString())
	}

	/**
	 * Match conditions are resolved per country before the request is built.
	 */
	fun requestUpdateConfig(checkUpdateUrl: String, configCodeList: List<String>, country: Int): CheckUpdateConfigResponse {
		val cond = matchConditions.forCountry(country)
		val proto = CheckUpdateConfigRequest(
				config_code = configCodeList,
				product_id = productId,
				system_condition = SystemCondition(
						appVersion = cond.appVersion(),
						androidRom = cond.androidRom(),
						colorVersion = cond.colorVersion(),
						a16Version = cond.a16Version(),
						androidVersion = cond.androidVersion(),
						oplusRomName = cond.oplusRomName(),
						sdkInt = cond.sdkInt(),
						feature = cond.feature(),
						countryCode = cond.countryCode(),
						cloudConfigCtrlVersion = cond.cloudConfigCtrlVersion(),
						safeModel = cond.safeModel()), system_code = cond.customParams())
		return this.postRequest(checkUpdateUrl, proto)
	}

	/**
	 * Encoding order is proto, then gzip, then URL Base64. The result travels as a query
	 * parameter, not as a request body.
	 */
	private fun postRequest(requestUrl: String, request: CheckUpdateConfigRequest): CheckUpdateConfigResponse {
		val encoder = Base64Util.urlEncoder()
		val adapter = CheckUpdateConfigRequest.ADAPTER
		val encoded = adapter.encode(request)
		val gzipped = ByteUtils.gzip(encoded)
		val body = encoder.encodeToString(gzipped)
		val buildUrl: String = this.buildUrl(requestUrl, body)
		val build = HttpRequest.Builder().url(buildUrl).header("cloud_conf_product_id", request.product_id ?: "").timeout(10000, 10000, -1).build()
		var response: HttpResponse? = null

		try {
			response = httpClient.a(build)
			// Only a success with a body is parsed. Any other response falls through to logging
			// and an error result.
			if (response.isSuccess() && response.body() != null) {
				val resp = CheckUpdateConfigResponse.ADAPTER.e(if (response.body() != null) ByteUtils.ungzip(response.body()!!) else null) as CheckUpdateConfigResponse
				this.logInfo("url: " + build.url() + " \n request: " + request + " \n response: " + resp)
				return resp
			}

			this.logDebug("url: " + build.url() + " , request: " + request + " \n error response: code[" + response.code() + "], reason: " + response.message() + ", " + '\n' + " header[" + response.headers() + ']' + "," + '\n' + " body:[" + (if (response.body() != null) String(response.body()!!, Charsets.UTF_8) else null) + "] ")
		} catch (e: IOException) {
			this.logDebug("url: " + build.url() + " , request: " + request + " " + '\n' + " error :" + e + " ")
		} catch (e: TimeoutException) {
			this.logDebug("url: " + build.url() + " , request: " + request + " \n" + " error :" + e + " " + "" + " ")
		}

		// A failed request returns a response holding the HTTP code, or -1 when no response
		// arrived.
		return CheckUpdateConfigResponse(response?.code() ?: -1)
	}

	/**
	 * "h/p" becomes "h/p?body=<b>&cloudConfigVersion=3.2.1", and "h/p?a=1" becomes
	 * "h/p?a=1&body=<b>&cloudConfigVersion=3.2.1".
	 */
	private fun buildUrl(url: String, body: String): String {
		// url 已含 ? 时用 & 追加参数，否则以 ? 开始
		return buildString {
			append(if (url.contains("?")) "$url&" else "$url?")
			append("body=")
			append(body)
			append("&cloudConfigVersion=3.2.1")
		}
	}
}
