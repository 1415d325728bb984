package app.core;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Field;

public abstract class PackageInfoReflector {
    public static Field packageInfoField;

    /**
     * Obtém o valor do campo mPackageInfo do contexto base da aplicação usando reflexão.
     *
     * @param context o contexto da aplicação
     * @return o objeto mPackageInfo relacionado ao contexto base da aplicação
     * @throws IllegalAccessException se o acesso ao campo for negado
     * @throws NoSuchFieldException se o campo não existir
     * @see android.app.Application#getBaseContext()
     */
    public static Object getPackageInfo(Context context) throws IllegalAccessException, NoSuchFieldException {
        // Throws ClassCastException if the application context is not an Application.
        Application application = (Application) context.getApplicationContext();
        Context baseContext = application.getBaseContext();
        // The field is looked up once and reused. This assumes every later base context has the
        // same class as the first.
        if (packageInfoField == null) {
            packageInfoField = baseContext.getClass().getDeclaredField("mPackageInfo");
            packageInfoField.setAccessible(true);
        }
        return packageInfoField.get(baseContext);
    }
}
