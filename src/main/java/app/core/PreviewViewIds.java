/*
 * Holds view ID resources as static ints that the preview layouts and card views look up. The
 * values must match the IDs in the app's compiled resources, so they change whenever those
 * resources are regenerated.
 */
package app.core;

public abstract class PreviewViewIds {
    /**
     * viewA to viewG take consecutive values, and so do viewH to viewK. The rest skip values, so
     * they cannot be derived from one another.
     */
    public static int viewA = 2131296306;
    public static int viewB = 2131296307;
    public static int viewC = 2131296308;
    public static int viewD = 2131296309;
    public static int viewE = 2131296310;
    public static int viewF = 2131296311;
    public static int viewG = 2131296312;
    public static int viewH = 2131297218;
    public static int viewI = 2131297219;
    public static int viewJ = 2131297220;
    public static int viewK = 2131297221;
    public static int viewL = 2131297225;
    public static int viewM = 2131297226;
    public static int viewN = 2131297229;
    public static int viewO = 2131297230;
    /**
     * id0 to id25 run in consecutive values that continue straight into viewA. This means adding
     * or removing one resource in that range shifts every later value.
     */
    public static int id0 = 2131296280;
    public static int id1 = 2131296281;
    public static int id2 = 2131296282;
    public static int id3 = 2131296283;
    public static int id4 = 2131296284;
    public static int id5 = 2131296285;
    public static int id6 = 2131296286;
    public static int id7 = 2131296287;
    public static int id8 = 2131296288;
    public static int id9 = 2131296289;
    public static int id10 = 2131296290;
    public static int id11 = 2131296291;
    public static int id12 = 2131296292;
    public static int id13 = 2131296293;
    public static int id14 = 2131296294;
    public static int id15 = 2131296295;
    public static int id16 = 2131296296;
    public static int id17 = 2131296297;
    public static int id18 = 2131296298;
    public static int id19 = 2131296299;
    public static int id20 = 2131296300;
    public static int id21 = 2131296301;
    public static int id22 = 2131296302;
    public static int id23 = 2131296303;
    public static int id24 = 2131296304;
    public static int id25 = 2131296305;
}
