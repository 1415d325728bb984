/*
 * Turns a caught throwable into an ExceptionEntity for the tracking library. shouldFilter must run
 * first: it stores the throwable's stack trace text and asks the processor whether to filter.
 * toExceptionEntity later reads that stored trace for the exception text and its hash, and adds
 * the module id, the processor's module version, its key-value properties and the current time.
 */
package app.core;

import android.text.TextUtils;
import android.util.Log;

import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper;
import com.heytap.nearx.track.IExceptionProcess;
import com.heytap.nearx.track.internal.db.ExceptionEntity;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionRecorder {
    public long moduleId;
    public IExceptionProcess processor;
    public String stackTrace;

    public ExceptionRecorder(long moduleId, IExceptionProcess processor) {
        this.moduleId = moduleId;
        this.processor = processor;
    }

    /**
     * Records the stack trace before delegating, even when the processor then filters the
     * throwable, so a later toExceptionEntity call reports the most recent throwable passed here.
     */
    public boolean shouldFilter(Thread thread, Throwable throwable) {
        this.stackTrace = Log.getStackTraceString(throwable);
        return this.processor.filter(thread, throwable);
    }

    /**
     * Walks the runtime class and each superclass up to, but not including, Object, and puts every
     * field annotated with Label as a string value. An empty label value falls back to the field
     * name. Subclass fields are written first, so a superclass field with the same key overwrites
     * them. A null field value becomes the string null. Returns null for null input.
     */
    public final JSONObject toProperties(Reportable reportable) throws IllegalAccessException, JSONException {
        if (reportable == null) {
            return null;
        }
        Class<?> cls = reportable.getClass();
        JSONObject jSONObject = new JSONObject();
        do {
            for (Field field : cls.getDeclaredFields()) {
                Label reportField = (Label) field.getAnnotation(Label.class);
                if (reportField != null) {
                    String value = reportField.value();
                    if (TextUtils.isEmpty(value)) {
                        value = field.getName();
                    }
                    // Needed to read private fields, since the loop takes every declared field
                    // whatever its visibility.
                    field.setAccessible(true);
                    jSONObject.put(value, String.valueOf(field.get(reportable)));
                }
            }
            cls = cls.getSuperclass();
        } while (cls != null && cls != Object.class);
        return jSONObject;
    }

    public ExceptionEntity toExceptionEntity() {
        ExceptionEntity exceptionEntity = new ExceptionEntity();
        exceptionEntity.moduleId = this.moduleId;
        try {
            // A null properties object makes toString throw, and a reflection or JSON failure
            // throws too. Either way the catch leaves kvProperties unset and the entity is still
            // built.
            exceptionEntity.kvProperties = toProperties(this.processor.getKvProperties()).toString();
        } catch (Exception unused) {
        }
        exceptionEntity.moduleVersion = this.processor.getModuleVersion();
        String stackTrace = this.stackTrace;
        exceptionEntity.exception = stackTrace;
        exceptionEntity.md5 = OplusBluetoothAdapterWrapper.INSTANCE.md5Hash(stackTrace);
        exceptionEntity.eventTime = System.currentTimeMillis();
        return exceptionEntity;
    }
}
