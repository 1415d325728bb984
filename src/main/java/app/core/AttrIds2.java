/*
 * Holds groups of integer attribute ids in public static arrays, plus int fields that name
 * positions inside those arrays. A caller reads an id by pairing an array with an index, for
 * example attrIdsExtra[extraIndex2], which yields the third entry. Only the name prefix ties an
 * index to its array, and each index value is simply a position. Inserting or removing an id
 * therefore shifts every later position, and the matching index fields must be renumbered by hand.
 */
package app.core;

// Attribute id groups, each followed by the positions of the entries used within it.
public abstract class AttrIds2 {
    /**
     * Every array lists its ids in ascending numeric order. attrIdsMain has 21 entries, so valid
     * main positions run from 0 to 20, and mainIndex20 names the last one.
     */
    public static int[] attrIdsMain = {16842904, 2130968637, 2130968638, 2130968762, 2130968858, 2130968885, 2130969332, 2130969562, 2130969572, 2130969605, 2130969608, 2130969666, 2130969850, 2130969863, 2130970011, 2130970179, 2130970286, 2130970287, 2130970335, 2130970448, 2130970449};
    public static int[] attrIdsSecondary = {2130969257, 2130969793, 2130970709};
    public static int[] attrIdsTertiary = {2130969011, 2130969028, 2130969049};
    public static int[] attrIdsExtra = {16842906, 16843088, 2130968890, 2130968891, 2130968998, 2130969015, 2130969177, 2130969180, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969195, 2130969205, 2130969212, 2130969213, 2130969368, 2130969369, 2130970305, 2130970319};
    public static int[] attrIdsQuaternary = {2130969281, 2130969282};
    public static int[] attrIdsQuinary = {2130969017, 2130969207, 2130969208, 2130969331, 2130969503, 2130969854, 2130970398};
    public static int[] attrIdsSenary = {2130968713, 2130968714, 2130968716, 2130968860, 2130969834, 2130969835, 2130969836, 2130969837, 2130970010, 2130970218, 2130970219, 2130970220, 2130970221, 2130970222, 2130970223, 2130970610, 2130970611, 2130970612, 2130970613, 2130970614};
    /**
     * attrIdsSeptenary and attrIdsOctonary share the id 16843288, at position 0 in the first and
     * position 1 in the second, so septenaryIndex0 and octonaryIndex1 select the same value.
     */
    public static int[] attrIdsSeptenary = {16843288, 2130969991};
    public static int[] attrIdsOctonary = {16842804, 16843288};
    public static int[] attrIdsNonary = {2130969199, 2130969252, 2130969847, 2130969848, 2130970433, 2130970738, 2130970739};
    /**
     * Index fields from different groups are declared mixed together, and each value equals its
     * position. For example, extraIndex2 = 2 picks 2130968890 from attrIdsExtra.
     */
    public static int extraIndex2 = 2;
    public static int octonaryIndex1 = 1;
    public static int extraIndex3 = 3;
    public static int extraIndex4 = 4;
    public static int nonaryIndex2 = 2;
    public static int extraIndex5 = 5;
    public static int nonaryIndex3 = 3;
    public static int extraIndex6 = 6;
    public static int extraIndex7 = 7;
    public static int extraIndex8 = 8;
    public static int extraIndex9 = 9;
    public static int extraIndex10 = 10;
    public static int extraIndex11 = 11;
    public static int extraIndex12 = 12;
    public static int extraIndex13 = 13;
    public static int extraIndex14 = 14;
    public static int extraIndex15 = 15;
    public static int extraIndex16 = 16;
    public static int extraIndex17 = 17;
    public static int extraIndex18 = 18;
    public static int extraIndex19 = 19;
    public static int extraIndex20 = 20;
    /**
     * attrIdsQuaternary has two entries, and both positions are named here.
     */
    public static int quaternaryIndex0 = 0;
    public static int quaternaryIndex1 = 1;
    public static int quinaryIndex0 = 0;
    public static int quinaryIndex1 = 1;
    public static int quinaryIndex2 = 2;
    public static int quinaryIndex3 = 3;
    public static int mainIndex1 = 1;
    public static int quinaryIndex4 = 4;
    public static int mainIndex2 = 2;
    public static int mainIndex3 = 3;
    /**
     * attrIdsSenary holds 20 ids, so senaryIndex1 through senaryIndex19 cover every position
     * except 0.
     */
    public static int senaryIndex1 = 1;
    public static int mainIndex5 = 5;
    public static int senaryIndex2 = 2;
    public static int mainIndex6 = 6;
    public static int senaryIndex3 = 3;
    public static int mainIndex7 = 7;
    public static int senaryIndex4 = 4;
    public static int mainIndex8 = 8;
    public static int senaryIndex5 = 5;
    public static int mainIndex9 = 9;
    public static int senaryIndex6 = 6;
    public static int mainIndex10 = 10;
    public static int senaryIndex7 = 7;
    public static int mainIndex12 = 12;
    public static int senaryIndex8 = 8;
    public static int mainIndex13 = 13;
    public static int senaryIndex9 = 9;
    public static int mainIndex14 = 14;
    public static int senaryIndex10 = 10;
    public static int mainIndex15 = 15;
    public static int senaryIndex11 = 11;
    public static int mainIndex17 = 17;
    public static int senaryIndex12 = 12;
    public static int mainIndex18 = 18;
    public static int senaryIndex13 = 13;
    public static int mainIndex19 = 19;
    public static int senaryIndex14 = 14;
    public static int mainIndex20 = 20;
    public static int senaryIndex15 = 15;
    public static int senaryIndex16 = 16;
    public static int senaryIndex17 = 17;
    /**
     * tertiaryIndex0 to tertiaryIndex2 address all three entries of attrIdsTertiary.
     */
    public static int tertiaryIndex0 = 0;
    public static int senaryIndex18 = 18;
    public static int tertiaryIndex1 = 1;
    public static int senaryIndex19 = 19;
    public static int tertiaryIndex2 = 2;
    public static int septenaryIndex0 = 0;
    public static int extraIndex0 = 0;
    public static int extraIndex1 = 1;
    public static int octonaryIndex0 = 0;
}
