/*
 * Delivers each HTTP response to one HtNetCallback. onSubscribe and onComplete forward to the
 * callback's start and complete hooks, and all of these methods do nothing when the callback is
 * null. onNext reads the body into a string once and parses that same string twice: first into
 * BaseNetResponse to check the code, then into the callback's own type argument. The nested
 * DataTypeAdaptor is a Gson adapter for PropertiesBean that reads through a generic tree, so the
 * free-form "value" field keeps whatever JSON shape it has.
 */
package com.heytap.smarthome.iot.net.subscriber;

import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.heytap.smarthome.api_iot.R;
import com.heytap.smarthome.iot.api.platform.bean.PropertiesBean;
import com.heytap.smarthome.iot.longconnect.bean.BaseNetResponse;
import com.heytap.smarthome.iot.net.HtNetCallback;
import com.heytap.smarthome.iot.net.NetErrorCodeParse;
import com.heytap.smarthome.iot.net.interceptor.RequestInterceptor;
import com.heytap.smarthome.iot.util.IotLogUtil;
import com.heytap.smarthome.iot.util.JsonUtil;
import com.heytap.smarthome.iot.util.UiUtil;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns each response body into HtNetCallback calls. A server code of 200 or 0 counts as success.
 * Code -2 marks body-parse failures and -1 marks stream errors that are not HtNetException.
 */
public class HtNetObserver implements Observer<ResponseBody> {
  private static final String TAG = "HtNetObserver";
  private HtNetCallback mHtNetCallback;

  public HtNetObserver(HtNetCallback callback) {
    this.mHtNetCallback = callback;
  }

  @Override
  public void onSubscribe(Disposable disposable) {
    if (mHtNetCallback != null) {
      mHtNetCallback.onStart();
    }
  }

  @Override
  public void onNext(ResponseBody baseEntry) {
    IotLogUtil.d(TAG, "onNext start1");
    if (mHtNetCallback != null) {
      IotLogUtil.d(TAG, "onNext start2");
      Gson gson = JsonUtil.buildGson();
      BaseNetResponse baseNetBean = null;
      String json = null;
      try {
        // The body is read into a string only once, because an OkHttp ResponseBody can only be
        // consumed once; the saved json string is reused for the typed parse below.
        json = baseEntry.string();
        baseNetBean = gson.fromJson(json, BaseNetResponse.class);
      } catch (Exception e) {
        IotLogUtil.e(TAG, "error msg1 =" + e.getMessage() + "  stackTrace=" + e.getStackTrace());
        mHtNetCallback.onError(-2,
            NetErrorCodeParse.getErrorMsg(-2,
                e.getMessage()));
        return;
      }

      if (baseNetBean != null) {
        IotLogUtil.d(TAG, "baseNetBean code= " + baseNetBean.getCode()+"  traceId="+baseNetBean.getTraceId());
        if (baseNetBean.getCode() == 200 || baseNetBean.getCode() == 0) {// 请求服务器成功
          // The callback's concrete class must list a parameterized interface first, because this
          // cast and index run outside any try. For example, a class implementing
          // HtNetCallback<DeviceBean> yields DeviceBean here.
          Type[] type = ((ParameterizedType) mHtNetCallback.getClass().getGenericInterfaces()[0])
              .getActualTypeArguments();
          if (type.length > 0) {
            try {
              Type t = type[0];
              // A String type argument receives the raw body text. Any other type gets the whole
              // body, not just a data field, deserialized into it.
              if (t == String.class) {
                mHtNetCallback.onSuccess(json);
              } else {
                mHtNetCallback.onSuccess(gson.fromJson(json, t));
              }
            } catch (Exception e) {
              IotLogUtil.e(TAG, "error msg2 =" + e.getMessage() + "  stackTrace=" + e.getStackTrace
                  ());
              // This -2 passes the raw exception message straight through, unlike the other -2
              // paths, which go through NetErrorCodeParse.
              mHtNetCallback.onError(-2,
                  e.getMessage());
            }
          } else {
            IotLogUtil.d(TAG, "onSuccess");
            mHtNetCallback.onSuccess(json);
          }
        } else {
          IotLogUtil.e(TAG, "error msg3 code = " + baseNetBean.getCode());
          // Any other server code is passed on as the error code, with its text resolved from the
          // code and the server's msg.
          mHtNetCallback.onError(baseNetBean.getCode(),
              NetErrorCodeParse.getErrorMsg(baseNetBean.getCode(), baseNetBean.getMsg()));
        }
      } else {
        IotLogUtil.e(TAG, "error msg4 baseNetBean=null");
        mHtNetCallback.onError(-2,
            NetErrorCodeParse.getErrorMsg(-2,
                UiUtil.getString(R.string.iot_device_sdk_error_parse_data)));
      }
    }
  }

  @Override
  public void onError(Throwable e) {
    if (mHtNetCallback != null) {
      // HtNetException already carries its own code and message, so both are forwarded unchanged.
      if (e instanceof RequestInterceptor.HtNetException) {
        IotLogUtil.d(TAG, "onError = no Network");
        RequestInterceptor.HtNetException htNetException =
            (RequestInterceptor.HtNetException) e;
        int errorCode = htNetException.getRetCd();
        String errorMsg = htNetException.getMsgDes();
        mHtNetCallback.onError(errorCode, errorMsg);
      } else {
        IotLogUtil.d(TAG, "onError =" + e.getMessage());
        mHtNetCallback
            .onError(-1, NetErrorCodeParse
                .getErrorMsg(-1, e.getMessage()));
      }
    }
  }

  @Override
  public void onComplete() {
    if (mHtNetCallback != null) {
      mHtNetCallback.onComplete();
    }
  }

  /**
   * Reads the object into a map first and then copies known keys, so missing keys get defaults
   * instead of failing.
   */
  public static class DataTypeAdaptor extends TypeAdapter<PropertiesBean> {

    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
      @Override
      public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Matches only the exact raw type PropertiesBean; returning null lets Gson fall back to
        // its other factories.
        if (type.getRawType() == PropertiesBean.class) {
          return (TypeAdapter<T>) new DataTypeAdaptor(gson);
        }
        return null;
      }
    };

    private final Gson gson;

    public DataTypeAdaptor(Gson gson) {
      this.gson = gson;
    }

    @Override
    public PropertiesBean read(JsonReader reader) throws IOException {
      IotLogUtil.d(TAG, "read start");
      PropertiesBean bean = new PropertiesBean();
      // The top-level JSON value must be an object, or this cast throws.
      Map data = (Map) readInternal(reader);
      Object code = data.get("code");
      // A missing string field becomes "" and a missing integer field becomes -1.
      bean.setCode(code != null ? (String) code : "");
      Object iid = data.get("iid");
      // readInternal gives a Long only for literals without '.', 'e' or 'E', so iid must be
      // written as a plain integer. Math.toIntExact throws ArithmeticException outside the int
      // range, for example on 3000000000.
      bean.setIid(iid != null ? Math.toIntExact((Long) iid) : -1);
      // Kept as the raw tree value: a Map, List, String, Long, Double, Boolean or null.
      bean.setValue(data.get("value"));
      Object desc = data.get("desc");
      bean.setDesc(desc != null ? (String) desc : "");
      Object position = data.get("position");
      bean.setPosition(position != null ? Math.toIntExact((Long) position) : -1);
      Object visible = data.get("visible");
      bean.setVisible(visible != null ? Math.toIntExact((Long) visible) : -1);
      IotLogUtil.d(TAG, "read end");
      return bean;
    }

    @Override
    public void write(JsonWriter out, PropertiesBean value) throws IOException {
      IotLogUtil.d(TAG, "write start");
      if (value == null) {
        out.nullValue();
        return;
      } else {
        // All six names are written even when a field is null, because Gson's String adapter
        // writes a JSON null for a null value.
        out.beginObject();

        out.name("code");
        gson.getAdapter(String.class).write(out, value.getCode());

        out.name("iid");
        gson.getAdapter(Integer.class).write(out, value.getIid());

        out.name("value");
        gson.getAdapter(Object.class).write(out, value.getValue());

        out.name("desc");
        gson.getAdapter(String.class).write(out, value.getDesc());

        out.name("position");
        gson.getAdapter(Integer.class).write(out, value.getPosition());

        out.name("visible");
        gson.getAdapter(Integer.class).write(out, value.getVisible());

      }
      out.endObject();
      IotLogUtil.d(TAG, "write end");
    }

    private Object readInternal(JsonReader in) throws IOException {
      IotLogUtil.d(TAG, "readInternal start");
      JsonToken token = in.peek();
      switch (token) {
        case BEGIN_ARRAY:
          List<Object> list = new ArrayList<>();
          in.beginArray();
          while (in.hasNext()) {
            list.add(readInternal(in));
          }
          in.endArray();
          return list;

        case BEGIN_OBJECT:
          // LinkedTreeMap keeps keys in document order.
          Map<String, Object> map = new LinkedTreeMap<>();
          in.beginObject();
          while (in.hasNext()) {
            map.put(in.nextName(), readInternal(in));
          }
          in.endObject();
          return map;

        case STRING:
          return in.nextString();

        case NUMBER:
          // Reading the literal as text keeps full long precision. For example, "12" becomes Long
          // 12, while "12.0" and "1e2" become Doubles 12.0 and 100.0.
          String numberStr = in.nextString();
          if (numberStr.contains(".") || numberStr.contains("e") || numberStr.contains("E")) {
            return Double.parseDouble(numberStr);
          }
          return Long.parseLong(numberStr);

        case BOOLEAN:
          return in.nextBoolean();

        case NULL:
          in.nextNull();
          return null;
        default:
          // Reached only for tokens that cannot start a value, such as END_ARRAY, NAME or
          // END_DOCUMENT.
          IotLogUtil.d(TAG, "error");
          throw new IllegalStateException();
      }
    }
  }
}
