/*
 * Holds public, non-final static int fields and int arrays and has no behaviour, so any code can
 * reassign a field or change an array's contents. The scalar fields are small values, and many
 * different names share the same value. Every non-empty array lists its values in ascending order,
 * and several arrays share entries.
 */
package app.core;

public abstract class ResourceIds {
    /**
     * These are plain statics, not compile-time constants, so the compiler does not inline them
     * and each read sees the value current at that moment.
     */
    public static int resIdA = 2;
    public static int resIdA0 = 1;
    public static int resIdA1 = 3;
    public static int resIdA2 = 22;
    public static int resIdA3 = 14;
    public static int resIdB = 3;
    public static int resIdB0 = 86;
    public static int resIdB1 = 4;
    public static int resIdB2 = 23;
    public static int resIdB3 = 15;
    public static int resIdC = 4;
    public static int resIdC0 = 116;
    public static int resIdC1 = 5;
    public static int resIdC2 = 25;
    public static int resIdC3 = 16;
    public static int resIdD = 5;
    public static int resIdD0 = 117;
    public static int resIdD2 = 26;
    public static int resIdD3 = 17;
    public static int resIdE0 = 118;
    public static int resIdE1 = 0;
    public static int resIdE2 = 28;
    public static int resIdE3 = 18;
    public static int resIdF0 = 119;
    public static int resIdF1 = 1;
    public static int resIdF3 = 19;
    public static int resIdG = 0;
    public static int resIdG0 = 120;
    public static int resIdG1 = 2;
    public static int resIdG2 = 0;
    public static int resIdG3 = 20;
    public static int resIdH = 1;
    public static int resIdH0 = 121;
    public static int resIdH1 = 3;
    public static int resIdH2 = 1;
    public static int resIdH3 = 21;
    public static int resIdI = 2;
    public static int resIdI0 = 122;
    public static int resIdI1 = 4;
    public static int resIdI2 = 2;
    public static int resIdI3 = 22;
    public static int resIdJ = 3;
    public static int resIdJ0 = 123;
    public static int resIdJ1 = 5;
    public static int resIdJ2 = 3;
    public static int resIdJ3 = 23;
    public static int resIdK = 4;
    public static int resIdK0 = 124;
    public static int resIdK1 = 6;
    public static int resIdK2 = 4;
    public static int resIdK3 = 24;
    public static int resIdL = 5;
    public static int resIdL0 = 125;
    public static int resIdL1 = 7;
    public static int resIdL3 = 25;
    public static int resIdM = 6;
    public static int resIdM0 = 126;
    public static int resIdM1 = 8;
    public static int resIdM2 = 0;
    public static int resIdM3 = 26;
    public static int resIdN = 7;
    public static int resIdN1 = 9;
    public static int resIdN2 = 1;
    public static int resIdN3 = 27;
    public static int resIdO0 = 0;
    public static int resIdO1 = 10;
    public static int resIdO2 = 2;
    public static int resIdO3 = 28;
    public static int resIdP1 = 11;
    public static int resIdP2 = 3;
    public static int resIdP3 = 29;
    public static int resIdQ = 1;
    public static int resIdQ0 = 0;
    public static int resIdQ1 = 12;
    public static int resIdQ2 = 4;
    public static int resIdR = 2;
    public static int resIdR0 = 1;
    public static int resIdR1 = 13;
    public static int resIdR2 = 5;
    public static int resIdR3 = 0;
    public static int resIdS = 3;
    public static int resIdS0 = 2;
    public static int resIdS1 = 14;
    public static int resIdS2 = 6;
    public static int resIdS3 = 4;
    public static int resIdT0 = 3;
    public static int resIdT1 = 15;
    public static int resIdT2 = 7;
    public static int resIdU = 0;
    public static int resIdU1 = 16;
    public static int resIdU2 = 8;
    public static int resIdU3 = 0;
    public static int resIdV = 1;
    public static int resIdV0 = 0;
    public static int resIdV1 = 17;
    public static int resIdV2 = 9;
    public static int resIdV3 = 1;
    public static int resIdW = 2;
    public static int resIdW0 = 1;
    public static int resIdW1 = 18;
    public static int resIdW2 = 10;
    public static int resIdW3 = 2;
    public static int resIdX = 3;
    public static int resIdX0 = 2;
    public static int resIdX1 = 19;
    public static int resIdX2 = 11;
    public static int resIdY0 = 3;
    public static int resIdY1 = 20;
    public static int resIdY2 = 12;
    public static int resIdY3 = 0;
    public static int resIdZ = 0;
    public static int resIdZ1 = 21;
    public static int resIdZ2 = 13;
    public static int resIdZ3 = 1;
    public static int resIda0 = 1;
    public static int resIda1 = 0;
    public static int resIda2 = 22;
    public static int resIda4 = 2;
    public static int resIdb = 0;
    public static int resIdb0 = 2;
    public static int resIdb1 = 1;
    public static int resIdb3 = 0;
    public static int resIdc = 1;
    public static int resIdc0 = 3;
    public static int resIdc1 = 2;
    public static int resIdc2 = 1;
    public static int resIdc3 = 1;
    public static int resIdd = 2;
    public static int resIdd0 = 4;
    public static int resIdd1 = 3;
    public static int resIdd2 = 5;
    public static int resIdd3 = 2;
    public static int resIde = 3;
    public static int resIde0 = 5;
    public static int resIde1 = 4;
    public static int resIde2 = 7;
    public static int resIde3 = 3;
    public static int resIdf = 7;
    public static int resIdf0 = 6;
    public static int resIdf1 = 5;
    public static int resIdf2 = 8;
    public static int resIdf3 = 10;
    public static int resIdg = 9;
    public static int resIdg1 = 6;
    public static int resIdg3 = 11;
    public static int resIdh = 10;
    public static int resIdh0 = 1;
    public static int resIdh1 = 7;
    public static int resIdh2 = 0;
    public static int resIdh3 = 12;
    public static int resIdi = 12;
    public static int resIdi0 = 2;
    public static int resIdi2 = 2;
    public static int resIdi3 = 13;
    public static int resIdj = 13;
    public static int resIdj0 = 3;
    public static int resIdj1 = 0;
    public static int resIdj3 = 14;
    public static int resIdk = 14;
    public static int resIdk0 = 4;
    public static int resIdk1 = 1;
    public static int resIdk3 = 15;
    public static int resIdl = 15;
    public static int resIdl0 = 5;
    public static int resIdl1 = 2;
    public static int resIdl2 = 0;
    public static int resIdm = 17;
    public static int resIdm0 = 6;
    public static int resIdm1 = 3;
    public static int resIdm2 = 1;
    public static int resIdm3 = 0;
    public static int resIdn = 20;
    public static int resIdn0 = 7;
    public static int resIdn1 = 4;
    public static int resIdn3 = 1;
    public static int resIdo = 22;
    public static int resIdo0 = 8;
    public static int resIdo1 = 5;
    public static int resIdo2 = 1;
    public static int resIdo3 = 2;
    public static int resIdp = 25;
    public static int resIdp0 = 9;
    public static int resIdp1 = 6;
    public static int resIdp2 = 2;
    public static int resIdp3 = 3;
    public static int resIdq = 26;
    public static int resIdq0 = 10;
    public static int resIdq1 = 7;
    public static int resIdq2 = 5;
    public static int resIdq3 = 4;
    public static int resIdr = 27;
    public static int resIdr0 = 11;
    public static int resIdr1 = 8;
    public static int resIdr2 = 6;
    public static int resIdr3 = 5;
    public static int resIds = 28;
    public static int resIds0 = 12;
    public static int resIds2 = 12;
    public static int resIds3 = 6;
    public static int resIdt0 = 13;
    public static int resIdt2 = 13;
    public static int resIdt3 = 7;
    public static int resIdu = 0;
    public static int resIdu0 = 14;
    public static int resIdu1 = 0;
    public static int resIdu2 = 14;
    public static int resIdu3 = 8;
    public static int resIdv0 = 15;
    public static int resIdv1 = 1;
    public static int resIdv2 = 15;
    public static int resIdv3 = 9;
    public static int resIdw = 0;
    public static int resIdw0 = 18;
    public static int resIdw2 = 18;
    public static int resIdw3 = 10;
    public static int resIdx0 = 19;
    public static int resIdx1 = 0;
    public static int resIdx2 = 19;
    public static int resIdx3 = 11;
    public static int resIdy1 = 1;
    public static int resIdy2 = 20;
    public static int resIdy3 = 12;
    public static int resIdz = 0;
    public static int resIdz0 = 0;
    public static int resIdz1 = 2;
    public static int resIdz2 = 21;
    public static int resIdz3 = 13;

    /**
     * Has 29 entries. 2130968973 through 2130968978 also appear in wideStyleableIdsAlt.
     */
    public static int[] primaryStyleableIds = {2130968685, 2130968692, 2130968693, 2130968973, 2130968974,
            2130968975, 2130968976, 2130968977, 2130968978, 2130969541, 2130969574, 2130969576, 2130969629,
            2130969777, 2130969785, 2130969791, 2130969792, 2130969797, 2130969826, 2130969877, 2130970013,
            2130970176, 2130970269, 2130970293, 2130970294, 2130970456, 2130970461, 2130970641, 2130970656};
    /**
     * Its single value also opens commonStyleableIds.
     */
    public static int[] singleAndroidAttrIds = {16842931};
    public static int[] singleAndroidAttrIdsAlt = {16843071};
    /**
     * A zero-length array. emptyIdsAlt is a separate instance, so a reference comparison between
     * the two is false.
     */
    public static int[] emptyIds = new int[0];
    public static int[] secondaryStyleableIds = {2130968685, 2130968692, 2130968884, 2130969777, 2130970461,
            2130970656};
    public static int[] pairStyleableIds = {2130969665, 2130969832};
    public static int[] tertiaryStyleableIds = {16842994, 2130968778, 2130968781, 2130969998, 2130969999,
            2130970171, 2130970384, 2130970392};
    public static int[] emptyIdsAlt = new int[0];
    public static int[] quadStyleableIds = {16843033, 2130970422, 2130970637, 2130970639};
    public static int[] quinaryStyleableIds = {16843074, 2130970631, 2130970632, 2130970633};
    public static int[] senaryStyleableIds = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666,
            16843667};
    /**
     * Shares its last four entries with sixteenStyleableIds and its first entry with
     * senaryStyleableIds and largeStyleableIdsAlt.
     */
    public static int[] largeStyleableIds = {16842804, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682,
            2130969604, 2130969606, 2130969607, 2130969609, 2130969611, 2130969612, 2130969613, 2130969614,
            2130969633, 2130969703, 2130969740, 2130969749, 2130969906, 2130969989, 2130970541, 2130970596};
    public static int[] hugeStyleableIds = {16842839, 16842926, 2130968581, 2130968582, 2130968583, 2130968584,
            2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968592,
            2130968593, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601,
            2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609,
            2130968610, 2130968611, 2130968612, 2130968613, 2130968619, 2130968623, 2130968624, 2130968625,
            2130968626, 2130968676, 2130968739, 2130968767, 2130968769, 2130968770, 2130968771, 2130968773,
            2130968782, 2130968783, 2130968820, 2130968831, 2130968901, 2130968902, 2130968903, 2130968905,
            2130968906, 2130968907, 2130968908, 2130968933, 2130968935, 2130968956, 2130968990, 2130969563,
            2130969568, 2130969569, 2130969580, 2130969587, 2130969619, 2130969620, 2130969624, 2130969625,
            2130969627, 2130969791, 2130969820, 2130969993, 2130969994, 2130969995, 2130969996, 2130970000,
            2130970001, 2130970002, 2130970003, 2130970004, 2130970005, 2130970006, 2130970007, 2130970008,
            2130970237, 2130970241, 2130970242, 2130970268, 2130970270, 2130970306, 2130970309, 2130970310,
            2130970311, 2130970348, 2130970353, 2130970356, 2130970357, 2130970407, 2130970408, 2130970503,
            2130970564, 2130970566, 2130970567, 2130970568, 2130970570, 2130970571, 2130970572, 2130970573,
            2130970584, 2130970585, 2130970663, 2130970664, 2130970666, 2130970667, 2130970712, 2130970727,
            2130970728, 2130970729, 2130970731, 2130970732, 2130970733, 2130970734, 2130970735, 2130970736,
            2130970737};
    public static int[] singleStyleableId = {2130968630};
    public static int[] shortStyleableIds = {16843016, 2130968817, 2130968818, 2130968819};
    public static int[] shortStyleableIdsAlt = {16843015, 2130968774, 2130968787, 2130968788};
    public static int[] mediumStyleableIds = {2130968667, 2130968668, 2130968715, 2130968900, 2130969610,
            2130969759, 2130970406, 2130970615};
    public static int[] mediumStyleableIdsAlt = {16842927, 16842948, 16843046, 16843047, 16843048, 2130969576,
            2130969583, 2130970100, 2130970378};
    public static int[] commonStyleableIds = {16842931, 16842996, 16842997, 16843137};
    public static int[] pairAndroidIds = {16843436, 16843437};
    public static int[] sixStyleableIds = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static int[] wideStyleableIds = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230,
            16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968594, 2130968614,
            2130968616, 2130968632, 2130968972, 2130969806, 2130969807, 2130970187, 2130970376, 2130970669};
    public static int[] nineStyleableIds = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
            2130970285, 2130970450};
    public static int[] tripleStyleableIds = {16843126, 16843465, 2130970224};
    public static int[] singleStyleableIdAlt = {2130970434};
    public static int[] pairStyleableIdsAlt = {2130970226, 2130970234};
    public static int[] largeStyleableIdsAlt = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296,
            16843364, 2130968659, 2130968660, 2130968677, 2130968684, 2130968694, 2130968877, 2130968961,
            2130969551, 2130969761, 2130969776, 2130969784, 2130969813, 2130969909, 2130970302, 2130970303,
            2130970345, 2130970346, 2130970347, 2130970455, 2130970465, 2130970704, 2130970718};
    public static int[] fiveStyleableIds = {16842930, 16843126, 16843131, 16843362, 2130970269};
    public static int[] fourteenStyleableIds = {16843044, 16843045, 16843074, 2130970383, 2130970416, 2130970499,
            2130970500, 2130970504, 2130970625, 2130970626, 2130970627, 2130970676, 2130970686, 2130970687};
    public static int[] sixteenStyleableIds = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
            16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969740, 2130969749, 2130970541,
            2130970596};
    public static int[] wideStyleableIdsAlt = {16842927, 16843072, 2130968776, 2130968887, 2130968888,
            2130968973, 2130968974, 2130968975, 2130968976, 2130968977, 2130968978, 2130970013, 2130970015,
            2130970088, 2130970101, 2130970173, 2130970174, 2130970269, 2130970456, 2130970459, 2130970460,
            2130970641, 2130970646, 2130970647, 2130970648, 2130970649, 2130970650, 2130970651, 2130970653,
            2130970654};
    public static int[] fiveStyleableIdsAlt = {16842752, 16842970, 2130970228, 2130970232, 2130970609};
    public static int[] tripleStyleableIdsAlt = {16842964, 2130968694, 2130968695};
    public static int[] tripleStyleableIdsB = {16842960, 16842994, 16842995};
}
